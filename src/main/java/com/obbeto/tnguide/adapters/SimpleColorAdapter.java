/*
 * Supplies the content rows for an AdapterWithDynamicSection list of strings, each drawn as a
 * coloured text field. getContentView reuses or inflates the row, sets the string with the shared
 * typeface and, when a colour scheme exists, picks colours by app type. No headers are produced,
 * and every content row is enabled.
 */
package com.obbeto.tnguide.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.GuideActivity;
import com.obbeto.tnguide.entities.ColorScheme;
import com.obbeto.tnguide.entities.DynamicMenuItem;
import com.obbeto.tnguide.helpers.Constants;

import java.util.ArrayList;

/**
 * This class is for GuideActivity to display a simple list with colored fields.
 *
 * 
 */

public class SimpleColorAdapter extends AdapterWithDynamicSection<String> {

	public SimpleColorAdapter(GuideActivity guideActivity, ArrayList<String> items, ArrayList<DynamicMenuItem> dynamicItems, 
			ArrayList<ColorScheme> colorScheme, Typeface typeface) {
		super(items, dynamicItems, colorScheme, typeface, guideActivity);
	}

	@Override
	public View getContentView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		
		if (v == null) {
			v = inflater.inflate(R.layout.include_category_color_item, parent, false);
		}

		String elem = getContentItem(position);
		
		if (v != null && elem != null) {
			TextView text = (TextView)v.findViewById(R.id.category_color_text);
			
			if (text != null) {
				text.setText(elem);
				text.setTypeface(typeface);
				
				// A non-empty scheme has to hold at least two entries, since indexes 0 and 1 are
				// both read; MESSEGUIDE_APP uses entry 0 behind and entry 1 for the text, other
				// app types use entry 1 behind with white text on a transparent row.
				if (! colorScheme.isEmpty()) {
					if (GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP) {
						text.setBackgroundColor(colorScheme.get(0).colorInt);
						text.setTextColor(colorScheme.get(1).colorInt);
					} else {
						text.setBackgroundColor(colorScheme.get(1).colorInt);
						text.setTextColor(Color.WHITE);
						v.setBackgroundColor(Color.TRANSPARENT);
					}
				}
			}
		}
		
		return v;
	}

	@Override
	protected String getContentHeaderId(int position) {
		return null;
	}

	@Override
	protected View getContentHeaderView(int position, View convertView,
			ViewGroup parent) {
		return null;
	}

	@Override
	protected boolean isContentEnabled(int position) {
		return true;
	}
}
