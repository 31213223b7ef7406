/*
 * Lists nearby points of interest with sticky headers that group them by category. Each row shows
 * a title, a subtype, the distance in the user's chosen unit and a thumbnail loaded off the main
 * thread. The unit is read once from the default shared preferences when the adapter is built.
 * Header ids are category names, so neighbouring points of the same category share one header
 * drawn by getHeaderView. The MESSEGUIDE_APP type recolors each row after it is filled and blanks
 * its subtype.
 */
package com.obbeto.tnguide.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.GuideActivity;
import com.obbeto.tnguide.entities.ColorScheme;
import com.obbeto.tnguide.entities.Poi;
import com.obbeto.tnguide.helpers.Constants;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AroundMeHeaderAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private List<Poi> listItems = new ArrayList<>();
	private ColorScheme colorScheme = null;
	private LayoutInflater inflater;
	private Typeface typeface;
	private String unit;

	public AroundMeHeaderAdapter(Context context, List<Poi> poisList, ColorScheme cs, Typeface tf) {
		super();
		inflater = LayoutInflater.from(context);
		colorScheme = cs;
		listItems = poisList;
		typeface = tf;

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// The unit is read only here, so a later preference change is seen only by a new adapter.
		unit = settings.getString(context.getString(R.string.PREF_MEASURE_UNIT_USER_CHOICE_KEY), context.getString(R.string.PREF_MEASURE_UNIT_DEFAULT));

	}

	@Override
	public boolean areAllItemsEnabled()	{
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Entries flagged as districts cannot be clicked.
		return !listItems.get(position).isDistrict;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.include_coolcities_poi_list_item, parent, false);
			if (convertView == null) {
				return null;
			}
			holder.poiLayout = (RelativeLayout)convertView.findViewById(R.id.poi_item);
			holder.headerLayout = (LinearLayout)convertView.findViewById(R.id.header_item);
			holder.headerText =	(TextView) convertView.findViewById(R.id.header_description);

			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.thumbnail = (ImageView)convertView.findViewById(R.id.thumbnail);
			holder.about = (TextView)convertView.findViewById(R.id.about_poi);
			holder.minPrice = (TextView)convertView.findViewById(R.id.min_price);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Poi item = listItems.get(position);

		holder.poiLayout.setVisibility(View.VISIBLE);
		// The row's built-in header part stays hidden; section headers come from getHeaderView
		// instead.
		holder.headerLayout.setVisibility(View.GONE);

		holder.title.setText(item.title);
		holder.title.setTypeface(typeface);
		holder.poiLayout.setBackgroundColor(colorScheme.colorInt);

		holder.about.setText(item.getSubtype());
		holder.about.setTypeface(typeface);

		// The distance is divided by 1000 and, for "mi", by 1.61 more. For example, 3220 gives
		// 3.22, then about 2 for "mi", which "0.##" formats as "2 mi".
		double distance = item.poiDistance / 1000.0;

		// Any unit other than "mi" (case-insensitively) leaves the value unchanged, and the stored
		// unit text is printed after it.
		if (unit.equalsIgnoreCase("mi")) {
			distance = distance / 1.61;
		}

		holder.minPrice.setText(new DecimalFormat("0.##").format(distance) + " " + unit);
		holder.minPrice.setTypeface(typeface);

		// hide while loading
		holder.thumbnail.setVisibility(View.INVISIBLE);
		// Cancelling the recycled row's earlier load means its onPostExecute does not run, so an
		// old image cannot land on the reused row.
		if (holder.thumbLoader != null)
		{
			holder.thumbLoader.cancel(true);			
		}
		// A final copy lets the anonymous task reach the holder.
		final ViewHolder thumbHolder = holder;
		holder.thumbLoader = new AsyncTask<String, Void, BitmapDrawable>() {

			@Override
			protected BitmapDrawable doInBackground(String... params) {
				// Storage is read on a background thread; params[0] is the path passed to execute.
				return GuideActivity.getBitmapDrawableFromStorage(inflater.getContext(), params[0]);
			}

			@Override
			protected void onPostExecute(BitmapDrawable thumb) {
				thumbHolder.thumbnail.setVisibility(View.VISIBLE);
				// A missing thumbnail shows the placeholder image instead.
				if (thumb == null)
					thumbHolder.thumbnail.setImageResource(R.drawable.mg_tn_placeholder);
				else
					thumbHolder.thumbnail.setImageDrawable(thumb);
			}
		};

		holder.thumbLoader.execute(GuideActivity.getThumbnail(inflater.getContext(), item.getThumbnailName()));

		// Runs after the normal styling and overrides it: a white background, scheme-colored title
		// and distance, and no subtype text.
		if (GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP) {
			holder.poiLayout.setBackgroundColor(Color.WHITE);
			holder.title.setTextColor(colorScheme.colorInt);
			holder.minPrice.setTextColor(colorScheme.colorInt);
			holder.about.setText(null);
		}

		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// A new header is inflated on every call; convertView is not reused.
		HeaderViewHolder holder = new HeaderViewHolder();

		View rowView = inflater.inflate(R.layout.header, parent, false);
		if (rowView == null) {
			rowView = null;
		} else {
			holder.text = (TextView) rowView.findViewById(R.id.headline);
			holder.text.setVisibility(View.VISIBLE);
			holder.text.setTextColor(listItems.get(position).category.textColor);
			holder.text.setBackgroundColor(listItems.get(position).category.backgroundColor);
			holder.text.setText(listItems.get(position).category.localizedName);
			holder.text.setTypeface(typeface);
		}
		return rowView;
	}

	@Override
	public String getHeaderId(int position) {
		// Neighbouring points with the same category name share one sticky header.
		return listItems.get(position).category.localizedName;
	}

	class ViewHolder {
		TextView about;
		RelativeLayout poiLayout;
		LinearLayout headerLayout;
		TextView headerText;
		TextView title;
		ImageView thumbnail;
		TextView minPrice;
		AsyncTask<String, Void, BitmapDrawable> thumbLoader;
	}

	class HeaderViewHolder {
		TextView text;
	}
}
