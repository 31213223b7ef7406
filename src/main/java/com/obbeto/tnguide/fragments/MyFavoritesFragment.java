/*
 * Lists the POIs whose ids are in the cached favorites list in a sticky-header list, and opens a
 * detail activity or a map from it. onCreateView resolves the ids into poiList, hides the empty
 * placeholder when at least one POI was found, binds a FavoriteHeaderAdapter and restores the
 * scroll row. onScroll keeps firstVisible current and onSaveInstanceState stores it for the next
 * onCreateView. Item clicks and the map menu both read poiList, so its order is the order on
 * screen.
 */
package com.obbeto.tnguide.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.CCPoiDetailActivity;
import com.obbeto.tnguide.activities.MapViewActivity;
import com.obbeto.tnguide.activities.NonCCPoiDetailActivity;
import com.obbeto.tnguide.adapters.FavoriteHeaderAdapter;
import com.obbeto.tnguide.data.PersistentStorageHandler;
import com.obbeto.tnguide.entities.Poi;
import com.obbeto.tnguide.widget.PoiMapMarker;
import com.obbeto.tnguide.widget.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to show the favorites.
 */
public class MyFavoritesFragment extends GuideFragment implements AbsListView.OnScrollListener, StickyListHeadersListView.OnHeaderClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Shared with the adapter and refilled in onCreateView; click positions index directly into
	 * it.
	 */
	ArrayList<Poi> poiList = new ArrayList<Poi>();
	
	
	private int firstVisible;
	private static final String KEY_LIST_POSITION = "KEY_LIST_POSITION";
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		
		View contentView = inflater.inflate(R.layout.activity_my_favorites, container, false);
		
		// Without an inflated view there is nothing to set up, so the fragment returns no view.
		if (contentView == null) {
			return null;
		}
		
		setHeadline(R.string.LOC_MY_FAVORITES);
		setHasOptionsMenu(true);
		
		
		StickyListHeadersListView stickyList = (StickyListHeadersListView)contentView.findViewById(android.R.id.list);
		stickyList.setDividerHeight(2);
		stickyList.setOnScrollListener(this);
		stickyList.setOnHeaderClickListener(this);
		stickyList.setOnItemClickListener(this);

		
		TextView headline = (TextView)contentView.findViewById(R.id.fragment_headline);
		if (headline != null) {
			// The headline takes the first scheme color, while the adapter below receives the
			// second entry, get(1).
			headline.setBackgroundColor(getGuideApplication().getColorScheme().get(0).colorInt);
		}
		
		
		
		// Each cached id is resolved through getPoi; an id with no loaded POI is skipped. A
		// recreated view starts from the cached list again.
		List<Integer> favList = PersistentStorageHandler.getCachedFavoriteList(getActivity());
		
		// Clearing first keeps POIs from a previous view creation from being added twice.
		poiList.clear();
		for (int i : favList)
		{
			Poi poi = getGuideApplication().getPoi(i);
			if (poi != null) poiList.add(poi);
		}
		
		// The placeholder stays visible when no cached id resolved; e.g. three cached ids whose
		// POIs are all no longer loaded give an empty list and the placeholder.
		if (poiList.size()>0)
		{
			contentView.findViewById(R.id.emptyFavoritesPlaceholder).setVisibility(View.GONE);
		}
		
		
		
		FavoriteHeaderAdapter headerAdapter = new FavoriteHeaderAdapter(getActivity(),poiList,getGuideApplication().getColorScheme().get(1), getGuideApplication().getMainAppFont());
		
		stickyList.setAdapter(headerAdapter);
		
		// The restored row is applied right after the adapter is set, so setSelection has rows to
		// move to.
		if (savedInstanceState != null) {
			firstVisible = savedInstanceState.getInt(KEY_LIST_POSITION);
		}
		
		stickyList.setSelection(firstVisible);
		
		
		
		return contentView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_LIST_POSITION, firstVisible);
	}

	@Override
	public void onResume() {
		super.onResume();
	
		getGuideActivity().invalidateOptionsMenu();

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
		if (position >= poiList.size()) {
			Log.e(TAG, "Could not open entry. Out of bounds");
		} else {
			Log.d(TAG, "Click on item received.");
			
			Poi poi = poiList.get(position);

			if (poi == null) {
				Log.e(TAG, "POI=null. Why?");
			} else {
				
				Bundle bundle = new Bundle();

				bundle.putInt("KEY_POI_ID", poi.id);
				
				bundle.putBoolean("from_tour_view", false);
				
				// Both branches pass the same bundle with the POI id; only the target activity
				// differs, CC or non-CC detail.
				if (poi.cc_poi) 
				{
					Intent intent = new Intent(getActivity(),CCPoiDetailActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);				
				
				
				} 
				else{
					Intent intent = new Intent(getActivity(),NonCCPoiDetailActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);

			    }			    
			}
		}
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// When visible, the POI list menu is inflated into the existing menu; when hidden, the
		// menu is emptied.
		if (isVisible()) {
			MenuInflater menuInflater = getGuideActivity().getSupportMenuInflater();
			menuInflater.inflate(R.menu.actionbar_poi_list, menu);			
		} else {
			menu.clear();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false while hidden lets another handler take the item; when visible, any id
		// other than the map is consumed with true.
		if (!isVisible()) {
			return false;
		} else if (item.getItemId() == R.id.menu_map) {
			// show the map with all the markers.
			ArrayList<PoiMapMarker> markers = new ArrayList<PoiMapMarker>(
					poiList.size());
			Bundle bundle = new Bundle();

			// One marker per favorite, in list order; the map screen reuses the action bar's
			// current title.
			for (Poi poi : poiList) {
				markers.add(new PoiMapMarker(poi));
			}

			bundle.putParcelableArrayList("KEY_MAP_MARKERS", markers);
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
	
	
	

}
