/*
 * Lists fair names with the stock ArrayAdapter behaviour, each string going into the named text
 * view of the row layout.
 */
package com.obbeto.tnguide.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Adapter for a list of fair names, each shown in the given text view of the row layout.
 */
public class FairNameAdapter extends ArrayAdapter<String> {

    /**
     * resource is the row layout and textViewResourceId the TextView inside it that receives each
     * string.
     */
    public FairNameAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
        super(context, resource, textViewResourceId, objects);
    }
}
