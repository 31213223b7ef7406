/*
 * Shows the POIs of one category, taken from the fragment arguments, in a sticky-header list
 * ordered by PoiComparators.DISTRICT_NAME_COMPARATOR, and opens detail screens or a map from it.
 * onCreateView reads the category and optional filter id and wires the scroll and header
 * listeners. onResume reloads the POIs, sorts them, binds a new HeaderAdapter and restores the
 * scroll row held in firstVisible. onScroll keeps that row current, onSaveInstanceState stores it
 * and onCreateView reads it back. Item clicks set isFullScreenEvent, which onStop and onDetach
 * check before removing the fragment.
 */
package com.obbeto.tnguide.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.CCPoiDetailActivity;
import com.obbeto.tnguide.activities.MapViewActivity;
import com.obbeto.tnguide.adapters.HeaderAdapter;
import com.obbeto.tnguide.entities.Category;
import com.obbeto.tnguide.entities.Poi;
import com.obbeto.tnguide.events.NextScreenEvent;
import com.obbeto.tnguide.helpers.Constants;
import com.obbeto.tnguide.helpers.PoiComparators;
import com.obbeto.tnguide.widget.PoiMapMarker;
import com.obbeto.tnguide.widget.StickyListHeadersListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MesseGuideStickyListFragment extends GuideFragment implements AbsListView.OnScrollListener, StickyListHeadersListView.OnHeaderClickListener, View.OnClickListener, AdapterView.OnItemClickListener{

	private View contentView;

	/**
	 * Index of the first visible row, updated on every scroll callback; it is saved under
	 * KEY_LIST_POSITION and reapplied with setSelection once onResume has rebuilt the adapter.
	 */
	private int firstVisible;
	
	private static final String KEY_LIST_POSITION = "KEY_LIST_POSITION";

	/**
	 * Rebuilt on each resume; onItemClick and the map menu index into this list, so their
	 * positions match the sorted order handed to the adapter.
	 */
	private List<Poi> listItems = null;

	StickyListHeadersListView stickyList;
	
	String items[];
	
	SharedPreferences settings;
	
	/**
	 * Optional filter passed unchanged to Category.getMesseGuidePois; stays null when the argument
	 * is absent.
	 */
	private Integer filterId = null;
	
	
	Category category = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.activity_sticky_list, container, false);
		
		setHasOptionsMenu(true);

		Bundle args = getArguments();
        // A missing arguments bundle makes args.get throw a NullPointerException, which is
        // swallowed so that category stays null and the check below handles it.
        try{
	        category = (Category)args.get("KEY_CATEGORY");
			filterId = (Integer)args.get("KEY_FILTER_ID");
        }
        catch(NullPointerException e){}
        
        if (category != null)
        {
            setHeadline(category.localizedName);
        }

		settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		// With no category there is nothing to list, so the host activity is finished.
		if (category == null) {
			Log.e(TAG, "Category could not be retrieved from intent data");
			getActivity().finish();
		}
		
		stickyList = (StickyListHeadersListView) contentView.findViewById(android.R.id.list);
		stickyList.setOnScrollListener(this);
		stickyList.setOnHeaderClickListener(this);

		// The restored row is only applied in onResume, after the adapter exists.
		if (savedInstanceState != null) {
			firstVisible = savedInstanceState.getInt(KEY_LIST_POSITION);
		}
		
		return contentView;
	}
	

	@Override
	public void onResume() {
		super.onResume();
		getGuideActivity().invalidateOptionsMenu();

		// The POIs are fetched again on every resume, so returning from a detail screen shows
		// current data.
		listItems = category.getMesseGuidePois(getGuideApplication(), filterId, true);


		// the button bar is only used by hotel and restaurant categories
		if (!category.isHotelCategory && !category.isRestaurantCategory) {
			final LinearLayout buttonList = (LinearLayout) contentView.findViewById(R.id.buttonFrame);
			buttonList.setVisibility(View.GONE);
		}
		

		// Sorting must come before the adapter is built, because the adapter receives this same
		// list and click positions are looked up in it.
		Collections.sort(listItems,PoiComparators.DISTRICT_NAME_COMPARATOR);

		stickyList.setAdapter(new HeaderAdapter(getActivity(),listItems, category, getGuideApplication().getDistanceUnit(), getGuideApplication().getMainAppFont()));
		// Reapplies the remembered first row, e.g. row 12 if the user had scrolled there before
		// leaving.
		stickyList.setSelection(firstVisible);
		
		stickyList.setOnItemClickListener(this);
		
		items = new String[5];
		items[0] = getString(R.string.LOC_SORT_MODE_BY_DISTRICT);
		items[1] = getString(R.string.LOC_MESSEGUIDE_SORT_MODE_ALPHABETIC);
		items[2] = getString(R.string.LOC_MESSEGUIDE_SORT_MODE_COOL_TIPS);
		items[3] = getString(R.string.LOC_MESSEGUIDE_SORT_MODE_BY_PRICES);
		items[4] = getString(R.string.LOC_MESSEGUIDE_SORT_MODE_FAIR_DISTANCE);
		
		

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_LIST_POSITION, firstVisible);
	}

	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstVisible = firstVisibleItem;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, boolean currentlySticky) {
	}
	
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A position at or past the list size is logged and ignored instead of throwing.
		if (position >= listItems.size()) {
			Log.e(TAG, "Could not open entry. Out of bounds");
		} else {
			Log.d(TAG, "Click on item received.");
			
			Poi poi = listItems.get(position);

			if (poi == null) {
				Log.e(TAG, "POI=null. Why?");
			} else {
				// Both branches set isFullScreenEvent so that onStop and onDetach keep this
				// fragment; cc_poi entries open an activity, and the others are posted as a
				// NonCCPoiDetailFragment for the right-hand position.
				if (poi.cc_poi) 
				{
					isFullScreenEvent = true;
					Bundle bundle = new Bundle();
					bundle.putInt("KEY_POI_ID", poi.id);
					bundle.putBoolean("from_tour_view", false);
					Intent intent = new Intent(getActivity(),CCPoiDetailActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} 
				else 
				{
					isFullScreenEvent = true;
					Bundle bundle = new Bundle();
					bundle.putInt("KEY_POI_ID", poi.id);
					bundle.putBoolean("from_tour_view", false);
					EventBus.getDefault().post( new NextScreenEvent(NonCCPoiDetailFragment.class, bundle, Constants.FRAGMENT_POSITION.RIGHT));
				}
			}
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Only the visible fragment inflates the POI list menu; the menu is cleared in both
		// branches, so a hidden fragment contributes no items.
		if (isVisible()) {
			menu.clear();
			MenuInflater menuInflater = getGuideActivity().getSupportMenuInflater();
			menuInflater.inflate(R.menu.actionbar_poi_list, menu);			
		} else {
			menu.clear();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false while hidden lets another handler take the item; when visible, any id
		// other than the map is still consumed with true.
		if (!isVisible()) {
			return false;
		} else if (item.getItemId() == R.id.menu_map) {
			// show the map with all the markers.
			ArrayList<PoiMapMarker> markers = new ArrayList<PoiMapMarker>(
					listItems.size());
			Bundle bundle = new Bundle();

			// One marker per POI, in the current sort order.
			for (Poi poi : listItems) {
				markers.add(new PoiMapMarker(poi));
			}

			bundle.putParcelableArrayList("KEY_MAP_MARKERS", markers);
			// The map screen reuses the action bar's current title.
			bundle.putString("KEY_TITLE", getGuideActivity()
					.getSupportActionBar().getTitle().toString());

			Intent intent = new Intent(getActivity(), MapViewActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);

			return true;
		} else {
			return true;
		}

	}

	@Override
	public void onStop() {

		super.onStop();
		
		// Only in the MESSEGUIDE app type, and only when no full-screen navigation is pending,
		// does stopping hide the view and remove the fragment.
		if (GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP && !isFullScreenEvent) {
			contentView.setVisibility(View.GONE);
			removeFragment();
		}
	}

	@Override
	public void onDetach() {

		super.onDetach();

		// On detach the same removal runs whatever the app type.
		if (!isFullScreenEvent) {
			contentView.setVisibility(View.GONE);
			removeFragment();
		}

	}
}
