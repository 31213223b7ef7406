/*
 * Lists news items with title and date, dropping entries that are null or have no title as they
 * are added. The base ArrayAdapter inflates the row from the resource given to the constructor;
 * getView then sets the title, in a fixed blue at size 16, and the date into whichever of the two
 * text views the row layout has.
 */
package com.obbeto.tnguide.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.entities.News;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for News entities.
 */
public class NewsAdapter extends ArrayAdapter<News> {

	public NewsAdapter(Context context, int resource, int textViewResourceId, List<News> objects) {
		super(context, resource, textViewResourceId);		
		
		addAllChecked(objects);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		
		News elem = getItem(position);
		
		if (elem != null) {
			TextView text = null;
			TextView subtext = null;
			
			if ( (text = (TextView)v.findViewById(R.id.text)) != null) {
				text.setText(elem.getTitle());
				text.setTextColor(Color.rgb(106, 145, 206));
				text.setTextSize(16);
			}
			
			if ( (subtext = (TextView)v.findViewById(R.id.subtext)) != null) {
				subtext.setText(elem.getDate());
			}
		}
		
		return v;
	}
	
	public void addAllChecked(List<News> news) {
		for (News item : news) {
			if (item != null && item.getTitle() != null && item.getTitle().length() > 0) {
				this.add(item);
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Clears first, so the adapter ends up holding only the accepted items of the new list.
	 */
	public void replaceList(ArrayList<News> news) {
		this.clear();
		addAllChecked(news);
	}
}
