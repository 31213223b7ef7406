/*
 * Fills a menu list where each DynamicMenuItem becomes either a remote image or a coloured text
 * label. getView reuses a ViewHolder kept in the row tag; for items with an image URL it hides the
 * text and hands the holder to Picasso as the load target, whose success and error callbacks then
 * switch between image and text. Items without an image get a text label whose background and text
 * colours come from the item, falling back to the first colour scheme and to white.
 */
package com.obbeto.tnguide.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.entities.ColorScheme;
import com.obbeto.tnguide.entities.DynamicMenuItem;

import java.util.ArrayList;
import java.util.Collection;

public class MainMenuAdapter extends ArrayAdapter<DynamicMenuItem> {
	
	private static final String TAG = MainMenuAdapter.class.getName();
	
	/**
	 * Serves as the Picasso target for its own row, so the load result lands in the same image and
	 * text views the holder found.
	 */
	class ViewHolder implements Target {
		TextView text;
		ImageView image;
		
		@Override
		public void onSuccess(Bitmap bitmap) {
			Log.d(TAG, "MainMenuAdapter.onSuccess: Loaded image into menu.");
			image.setVisibility(View.VISIBLE);
			image.setImageBitmap(bitmap);
			// Needs at least one entry in colorSchemeList; the first entry fills the area behind
			// the loaded image.
			image.setBackgroundColor(colorSchemeList.get(0).colorInt);
			text.setVisibility(View.GONE);
		}

		@Override
		public void onError() {
			Log.e(TAG, "MainMenuAdapter.onError: Failed to load image for item.");
			// On failure the row falls back to showing its label.
			image.setVisibility(View.GONE);
			text.setVisibility(View.VISIBLE);
		}
		
		@Override
		public boolean equals(Object o) {
			// Equality and hash follow the wrapped image view rather than the holder itself.
			return image.equals(o);
		}
		
		@Override
		public int hashCode() {
			return image.hashCode();
		}
	}
	
	private ArrayList<ColorScheme> colorSchemeList;
	private int defaultTextColor;

	public MainMenuAdapter(Context context, int textViewResourceId, ArrayList<DynamicMenuItem> dynamicItems, ArrayList<ColorScheme> colorSchemeList) {
		super(context, textViewResourceId, dynamicItems);
		
		this.colorSchemeList = colorSchemeList;
		// Resolved once here and used for every text row whose item has no text colour of its own.
		defaultTextColor = context.getResources().getColor(android.R.color.white);
	}
	
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
	    	convertView = LayoutInflater.from(getContext()).inflate(R.layout.include_simple_item, parent, false);
	        if (convertView == null) return null;
	        
	        holder.text = (TextView) convertView.findViewById(R.id.text);
	        holder.image = (ImageView) convertView.findViewById(R.id.image);
	        
	        convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        
    	DynamicMenuItem item = getItem(position);
    	
    	if (holder.text != null) holder.text.setText(item.label);
    	
    	if (item.hasImageUrl()) {
    		holder.image.setVisibility(View.VISIBLE);
    		holder.text.setVisibility(View.GONE);
        	Picasso picasso = Picasso.with(convertView.getContext());
    		picasso.setDebugging(false);
            picasso.load(item.imageUrl).into(holder);
            
    	} else {
    		holder.image.setVisibility(View.GONE);
    		holder.text.setVisibility(View.VISIBLE);
        	
    		holder.text.setTypeface(item.typeface);
    		
    		// A null or zero colour counts as unset; an item with colorInt 0, for example, gets
    		// the first scheme's colour.
    		if (item.colorInt == null || item.colorInt == 0) {
    			holder.text.setBackgroundColor(colorSchemeList.get(0).colorInt);
    		} else {
    			holder.text.setBackgroundColor(item.colorInt);
    		}

			if (item.textColorInt == null || item.textColorInt == 0) {
				holder.text.setTextColor(defaultTextColor);
			} else {
				holder.text.setTextColor(item.textColorInt);
			}
        }
    	
    	return convertView;
	}
	
	/** wraps ArrayAdapter#addAll(Collection), which is only available since API-Level 11 */
	@SuppressLint("NewApi")
	@Override
	public void addAll(Collection<? extends DynamicMenuItem> collection) {
		// Both branches append the items in collection order.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // Honeycomb
			super.addAll(collection);
		} else { // before
			for (DynamicMenuItem item : collection) {
				add(item);
			}
		}
	}
}
