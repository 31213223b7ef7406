/*
 * Shows an array of strings as rows of text with a check box, ticking each row whose string is in
 * the given set. The set is held by reference and read on every getView call, so changes the
 * caller makes to it show once the list redraws.
 */
package com.obbeto.tnguide.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obbeto.tnguide.R;

import java.util.HashSet;

/**
 *	List adapter that shows each item with a check box, checked for the selected items.
 * 
 */
public class ListCheckBoxAdapter extends ArrayAdapter<String> {

	private String[] items;
	HashSet<String> selectedItems;
	SharedPreferences settings;
	
	public ListCheckBoxAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}
	
	/**
	 * Both the array and the set have to be non-null for getView; the array supplies the row text
	 * by position.
	 */
	public ListCheckBoxAdapter(Context context, int textViewResourceId, String[] items, HashSet<String> hashSet) {
			
		super(context, textViewResourceId, items);
		settings = PreferenceManager.getDefaultSharedPreferences(context);
		this.items = items;
		this.selectedItems = hashSet;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
    	View v = convertView;
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.include_text_check_item, null);
        }
        TextView textView = (TextView) v.findViewById(R.id.text);
        CheckBox check = (CheckBox) v.findViewById(R.id.checkbox);
        
        // The check state is set in both branches because a recycled row still carries the
        // previous row's tick.
        if (selectedItems.contains(items[position]))
        	check.setChecked(true);
        else 
        	check.setChecked(false);
        
    	textView.setText(items[position]);
    	
    	return v;
	}
}
