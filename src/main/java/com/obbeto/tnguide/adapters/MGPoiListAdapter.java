/*
 * Binds a list of POIs to rows showing title, distances, short description, optional hotel stars,
 * cuisine, minimum price, a logo flag and a thumbnail. getView reuses a ViewHolder kept in the
 * row's tag and fills the text fields at once, using the shared typeface and the category's flags.
 * It then starts an AsyncTask that reads the thumbnail from storage and shows it, or a
 * placeholder, when done. Each holder keeps its running loader, so a recycled row can cancel it
 * before starting the next one.
 */
package com.obbeto.tnguide.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.GuideActivity;
import com.obbeto.tnguide.entities.Category;
import com.obbeto.tnguide.entities.Poi;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for displaying a list of POIs with title, distances, description and thumbnail.
 * 
 *
 */
public class MGPoiListAdapter extends BaseAdapter {

	/**
	 * Per-row cache of the found child views plus the thumbnail task currently bound to that row.
	 */
	class ViewHolder {
		TextView title;

		TextView distances;
		
		// If it is used for a Hotels, Restaurants Category
		TextView stars;
		TextView cuisine;

		TextView description;

		ImageView thumbnail;
		
		ImageView coolcitiesLogo;
		
		TextView minPrice;
		
		AsyncTask<String, Void, BitmapDrawable> thumbLoader;
	}

	private List<Poi> listItems = new ArrayList<Poi>();
	private LayoutInflater inflater;
	
	Category category;
	/** unit of the displayed distances */
	String distanceUnit;
	private Typeface typeface;

	public MGPoiListAdapter(Context context, List<Poi> listItems, Category category, String distanceUnit,
			 Typeface typeface) {
		inflater = LayoutInflater.from(context);
		this.typeface = typeface; 
		this.listItems = listItems;
		this.category = category;
		this.distanceUnit = distanceUnit;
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
			convertView = inflater.inflate(R.layout.include_poi_list_item, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.distances = (TextView) convertView.findViewById(R.id.distances);
			holder.description = (TextView) convertView.findViewById(R.id.description);
			holder.coolcitiesLogo = (ImageView) convertView.findViewById(R.id.cool_cities_logo);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
			holder.stars = (TextView) convertView.findViewById(R.id.stars);
			holder.cuisine = (TextView) convertView.findViewById(R.id.cuisine);
			holder.minPrice = (TextView) convertView.findViewById(R.id.min_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Poi poi = listItems.get(position);

		holder.title.setText(poi.title);
		holder.title.setTypeface(typeface);
		
		// INVISIBLE rather than GONE keeps the field's space in the layout, so hidden stars do not
		// shift neighbouring views.
		if (category.isHotelCategory) {
			holder.stars.setVisibility(View.VISIBLE);
			holder.stars.setText(poi.starString);
			holder.stars.setTypeface(typeface);
		} else {
			holder.stars.setVisibility(View.INVISIBLE);
		}
		
		if (category.isRestaurantCategory) {
			holder.cuisine.setVisibility(View.VISIBLE);
			// Cuisine falls back in order: the localized cuisine if non-empty, else the first
			// additional cuisine, else an empty string.
			String text = "";
			if (poi.cuisine_loc != null && !poi.cuisine_loc.equals("")) 
				text = poi.cuisine_loc;
			else if (poi.localizedAdditionalCuisines.size() > 0) 
				text = poi.localizedAdditionalCuisines.iterator().next();
			holder.cuisine.setText(text);
			holder.cuisine.setTypeface(typeface);
		} else {
			holder.cuisine.setVisibility(View.INVISIBLE);
		}

		// category distance 
		holder.distances.setText(poi.getMainFairDistances(distanceUnit));
		holder.distances.setTypeface(typeface);

		// description in slim version. brief info
		holder.description.setText(poi.getDesc());
		holder.description.setTypeface(typeface);
		
		if (poi.cc_poi) 
			holder.coolcitiesLogo.setVisibility(View.VISIBLE);
		else
			holder.coolcitiesLogo.setVisibility(View.INVISIBLE);
		
		// Only positive prices are shown, cut to whole units by the int cast: 12.9 gives "12 €".
		if (poi.min_price > 0) {
			holder.minPrice.setVisibility(View.VISIBLE);
			holder.minPrice.setText((int) poi.min_price + " \u20ac");
			holder.minPrice.setTypeface(typeface);
		} else {
			holder.minPrice.setVisibility(View.INVISIBLE);
		}

		// Hidden until the loader finishes, so a recycled row does not show the previous POI's
		// thumbnail meanwhile.
		holder.thumbnail.setVisibility(View.INVISIBLE);

		final ViewHolder thumbHolder = holder;
		// Cancelling the earlier task on a reused row keeps its onPostExecute from running, which
		// would otherwise put an older POI's image into this row.
		if (holder.thumbLoader != null) holder.thumbLoader.cancel(true);
		holder.thumbLoader = new AsyncTask<String, Void, BitmapDrawable>() {

			@Override
			protected BitmapDrawable doInBackground(String... imageName) {
				// check for null
				if (imageName[0] == null)
					return null;
				
				return GuideActivity.getBitmapDrawableFromStorage(inflater.getContext(), imageName[0]);
			}

			@Override
			protected void onPostExecute(BitmapDrawable thumb) {
				thumbHolder.thumbnail.setVisibility(View.VISIBLE);
				if (thumb == null) {
					thumbHolder.thumbnail.setImageResource(R.drawable.mg_tn_placeholder);
				} else {
					thumbHolder.thumbnail.setImageDrawable(thumb);
				}
			}
		};
		// The path is resolved on the UI thread and passed as the task's only parameter; a null
		// path makes doInBackground return null at once, which shows the placeholder.
		String thumbPath = GuideActivity.getThumbnail(inflater.getContext(), poi.getThumbnailName());
		holder.thumbLoader.execute(thumbPath);

		return convertView;
	}
}
