/*
 * Shows a single-line list whose items are categories, string resource ids or plain strings, the
 * branch chosen by the Class passed in. getView lets ArrayAdapter inflate the simplerow layout,
 * resets the text view's colour, background and padding, then styles and fills it for that class.
 * A colour scheme, given only through the second constructor, switches categories and strings to
 * white text on coloured backgrounds.
 */
package com.obbeto.tnguide.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.entities.Category;
import com.obbeto.tnguide.entities.ColorScheme;

import java.util.List;

/**
 *	Adapter for a one line list of categories, string resource ids or strings.
 * 
 *
 * @param <T> type of the list items.
 * 
 */
public class OneLineAdapter<T> extends ArrayAdapter<T> {

	/**
	 * Compared with equals in prepareViewByType; any other class leaves the row with
	 * ArrayAdapter's default text.
	 */
	Class<T> clazz;
	private Typeface typeface;
	ColorScheme colorScheme = null;
	
	public OneLineAdapter(Context context, List<T> typedList, Class<T> clazz, Typeface typeface) {

		super(context, R.layout.simplerow, R.id.text, typedList);
		this.typeface = typeface; 
		this.clazz = clazz;
	}
	
	public OneLineAdapter(Context context, List<T> typedList, Class<T> clazz, ColorScheme colorScheme, Typeface typeface) {
		
		super(context, R.layout.simplerow, R.id.text, typedList);
		this.typeface = typeface; 
		this.clazz = clazz;
		this.colorScheme = colorScheme;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = super.getView(position, convertView, parent);
		TextView tv;
		
		if (view == null) {  
			return null;
		} else {	
			tv = (TextView) view.findViewById(R.id.text);
			// Defaults are reapplied on every call because a recycled row may still carry colours
			// or padding set for another item.
			tv.setTextColor(getContext().getResources().getColor(R.color.font_list_default));
			tv.setBackgroundResource(R.drawable.selectable_background_messeguidetheme_white);
			tv.setPadding(20, 0, 20, 0);
			
			prepareViewByType(tv, position);
		}
		
		return view;
	}

	private void prepareViewByType(TextView tv, int position) {

		if (clazz.equals(Category.class)) {
			Category category = (Category) getItem(position);
			
			if (category.backgroundColor_noAlpha != 0)
				tv.setTextColor(category.backgroundColor_noAlpha);
			tv.setText(category.localizedName);
			tv.setTypeface(typeface);
			
			if (colorScheme != null) {
				// White overrides the category colour set above; a category with backgroundColor 0
				// still gets white text on the default background.
				tv.setTextColor(Color.WHITE);
				
				if (clazz.equals(Category.class) && category.backgroundColor != 0) {
					tv.setBackgroundColor(category.backgroundColor);
					tv.setPadding(30, 0, 0, 0);
				}
			} 
		} else if (clazz.equals(Integer.class)) {
			String text = getContext().getString( (Integer) getItem(position));
			
			// Only these two prefixes get the localized city name appended before upper-casing.
			if (getItem(position).equals(R.string.LOC_MESSEGUIDE_GEOGRAPHICAL_CAT_THREE_PREFIX) || 
					getItem(position).equals(R.string.LOC_MESSEGUIDE_GEOGRAPHICAL_CAT_FIVE_PREFIX))
				text = text + " " + getContext().getString(R.string.city_name_localized);
			
			tv.setText(text.toUpperCase());
			tv.setTypeface(typeface);
		} else if (clazz.equals(String.class)) {
			String elem = (String) getItem(position);

			tv.setTextColor(Color.WHITE);
			
			if (colorScheme != null) {
				tv.setBackgroundColor(colorScheme.colorInt);
				tv.setPadding(30, 0, 0, 0);
			} 
			
			tv.setText(elem.toUpperCase());
			tv.setTypeface(typeface);
		}
	}

}
