/*
 * Concrete dynamic-section adapter whose content rows are categories, each showing its localized
 * name. A row is colored either from the first two scheme entries or from the category's own
 * background color, depending on the app type. Content rows have no headers, since both the view
 * and the id are null, and every content row is enabled.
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
import com.obbeto.tnguide.entities.Category;
import com.obbeto.tnguide.entities.ColorScheme;
import com.obbeto.tnguide.entities.DynamicMenuItem;
import com.obbeto.tnguide.helpers.Constants;

import java.util.ArrayList;

public class CategoryColorAdapter extends AdapterWithDynamicSection<Category> {

	public CategoryColorAdapter(GuideActivity activity, ArrayList<Category> items, ArrayList<DynamicMenuItem> dynItems, ArrayList<ColorScheme> colorScheme, Typeface font) {
		super(items, dynItems, colorScheme, font, activity);
	}

	@Override
	public View getContentView(int position, View convertView,
			ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			v = inflater.inflate(R.layout.include_category_color_item, parent, false);
			if (v == null)
				return null;
		}

		// The position is already a content index, shifted by the base class.
		Category item = getContentItem(position);
		if (item != null) {
			TextView tt = (TextView) v.findViewById(R.id.category_color_text);
			if (tt != null) {
				tt.setText(item.localizedName);
				tt.setTypeface(typeface);
				// MESSEGUIDE_APP with a non-empty scheme uses entry 0 as the background and entry
				// 1 as the text color.
				if (GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP && !colorScheme.isEmpty()) {
					tt.setBackgroundColor(colorScheme.get(0).colorInt);
					tt.setTextColor(colorScheme.get(1).colorInt);

				} else {
					// Other app types color each row by its category, with white text on a
					// transparent row background.
					tt.setBackgroundColor(item.backgroundColor);
					tt.setTextColor(Color.WHITE);
					v.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		}
		return v;
	}

	@Override
	protected boolean isContentEnabled(int position) {
		return true;
	}

	@Override
	protected View getContentHeaderView(int position, View convertView,
			ViewGroup parent) {
		// Content rows get no header view and, below, no header id.
		return null;
	}

	@Override
	protected String getContentHeaderId(int position) {
		return null;
	}
}
