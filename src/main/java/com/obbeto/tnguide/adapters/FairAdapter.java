/*
 * Lists Fair entries using ArrayAdapter's own row inflation and recycling. Afterwards it
 * overwrites the row's text view with the fair title at 16 sp, and its subtext view with the
 * country.
 */
package com.obbeto.tnguide.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.entities.Fair;

import java.util.List;

public class FairAdapter extends ArrayAdapter<Fair> {

    public FairAdapter(Context context, int resource, int textViewResourceId, List<Fair> objects) {
        super(context, resource, textViewResourceId, objects);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View v = super.getView(position, convertView, parent);
    	
    	Fair fair = getItem(position);
    	TextView tt;
    	// Every lookup is null-checked, so a row layout lacking either view, or a null item, still
    	// yields the inflated row.
    	if (v != null && fair != null) {
    		tt = (TextView) v.findViewById(R.id.text);
	    	TextView subtextView = (TextView) v.findViewById(R.id.subtext);
	    	
	    	if (tt != null) {
	    		tt.setText(fair.title);
    			tt.setTextSize(16.0f);
	    	}
	    	if (subtextView != null)
	    		subtextView.setText(fair.country);
    	}
    	return v;
    }
}
