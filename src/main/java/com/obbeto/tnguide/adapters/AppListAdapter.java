/*
 * Lists other apps as rows, each showing the app's small icon and an upper-cased action label. The
 * label depends on whether the app is installed, free or paid. Row colors come from the color
 * scheme and are laid out differently for the MESSEGUIDE_APP type.
 */
package com.obbeto.tnguide.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.entities.AppDescription;
import com.obbeto.tnguide.entities.ColorScheme;
import com.obbeto.tnguide.helpers.Constants;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends ArrayAdapter<AppDescription> {

	private Typeface typeface;
	private List<ColorScheme> colorScheme;
	
	public AppListAdapter(Context context, int textViewResourceId,	ArrayList<AppDescription> items, ArrayList<ColorScheme> colorScheme, Typeface typeface) {
		super(context, textViewResourceId, items);
		this.typeface = typeface;
		this.colorScheme = colorScheme;

	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			LayoutInflater vi = LayoutInflater.from(getContext());
			// A recycled view is reused as is, and a new one is inflated without a parent.
			v = vi.inflate(R.layout.include_app_list_item, null);
		}

		AppDescription item = getItem(position);

		RelativeLayout relativeLayout = (RelativeLayout) v.findViewById(R.id.app_item);
		TextView textView = (TextView) v.findViewById(R.id.app_name);
		ImageView iconView = (ImageView) v.findViewById(R.id.app_icon);
		
		iconView.setImageDrawable(item.getSmallAppIcon(getContext()));
		String baseText;
		// The installed check comes first, so an installed free app still shows the switch text.
		if (item.isInstalledOnDevice(getContext()))
			baseText  = getContext().getString(R.string.LOC_OTHER_APP_SWITCH);
		else if (item.isAvailableForFree)
			baseText = getContext().getString(R.string.LOC_OTHER_APP_LOAD_FREE);
		else
			baseText = getContext().getString(R.string.LOC_OTHER_APP_LOAD);

		// The app name is put into the localized format string, then the whole text is
		// upper-cased.
		textView.setText(String.format(baseText, item.name).toUpperCase());
		textView.setTypeface(typeface);

		// Entries 0 and 1 are read below, so colors apply only when the scheme has at least two
		// entries. With a shorter scheme the row keeps whatever colors it already has.
		if (colorScheme.size() > 1) 
		{
			// MESSEGUIDE_APP uses scheme entry 0 as the background and entry 1 as the text color.
			// Other types use entry 1 as the background with white text on a transparent row.
			if (GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP) {
				relativeLayout.setBackgroundColor(colorScheme.get(0).colorInt);
				textView.setTextColor(colorScheme.get(1).colorInt);			
			} else {
				relativeLayout.setBackgroundColor(colorScheme.get(1).colorInt);
				textView.setTextColor(Color.WHITE);
				v.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		
		return v;
	}
}
