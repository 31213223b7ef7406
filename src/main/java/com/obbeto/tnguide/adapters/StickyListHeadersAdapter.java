package com.obbeto.tnguide.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A ListAdapter that additionally supplies header ids and header views
 * for its list items.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

    /**
     * @param position the position of the item for which to load the header id.
     * @return the header id of the item at the given position.
     */
    String getHeaderId(int position);

    /**
     * @param position the position for which to load the header view.
     * @return the header view for the item at the given position.
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);
}
