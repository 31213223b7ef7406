/*
 * Shows the saved favorite POIs in a sticky-header list and opens a detail or map screen from it.
 * onCreate turns the cached favorite ids into Poi objects through the application, in stored
 * order, and hands that list to the adapter. onScroll keeps firstVisible current,
 * onSaveInstanceState writes it to the bundle, and the next onCreate reads it back and scrolls
 * there, so the scroll position survives recreation. Item clicks and the map menu both read the
 * same poiList that onCreate filled.
 */
package com.obbeto.tnguide.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.adapters.FavoriteHeaderAdapter;
import com.obbeto.tnguide.data.PersistentStorageHandler;
import com.obbeto.tnguide.entities.Poi;
import com.obbeto.tnguide.widget.PoiMapMarker;
import com.obbeto.tnguide.widget.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.List;

public class MyFavoritesActivity extends GuideActivity implements OnScrollListener,
        StickyListHeadersListView.OnHeaderClickListener, OnItemClickListener {

	/**
	 * Bundle key under which the first visible row index is kept across activity recreation.
	 */
	private static final String KEY_LIST_POSITION = "KEY_LIST_POSITION";
	
    /**
     * Index of the top visible row; it starts at zero on a fresh launch, so the list then opens at
     * the top.
     */
    private int firstVisible;
	ArrayList<Poi> poiList = new ArrayList<Poi>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setTitle(getString(R.string.LOC_MY_FAVORITES).toUpperCase()); 
		setContentView(R.layout.activity_my_favorites);

		StickyListHeadersListView stickyList = (StickyListHeadersListView) findViewById(android.R.id.list);
		stickyList.setDividerHeight(1);
		stickyList.setOnScrollListener(this);
		stickyList.setOnHeaderClickListener(this);
		stickyList.setOnItemClickListener(this);

		List<Integer> favIdList = PersistentStorageHandler.getCachedFavoriteList(this);
		// getPoi results are added without a null check, which is why onItemClick rejects null
		// entries.
		for (final int poiId : favIdList)
		{
			final Poi poi = ((GuideApplication)this.getApplication()).getPoi( poiId );
			poiList.add(poi);
		}
		// The empty-favorites placeholder stays visible unless at least one favorite was loaded.
		if(poiList.size() > 0) {
			findViewById(R.id.emptyFavoritesPlaceholder).setVisibility(View.GONE);
		}
		stickyList.setAdapter(new FavoriteHeaderAdapter(getApplication(), poiList, getGuideApplication().getMainAppFont()));
        if (savedInstanceState != null) {
            firstVisible = savedInstanceState.getInt(KEY_LIST_POSITION);
        }
		// Called after setAdapter so the restored index refers to rows that are already in the
		// list.
		stickyList.setSelection(firstVisible);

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
	public void onScrollStateChanged(AbsListView listView, int scrollState) {

		
	}

	@Override
	public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, boolean currentlySticky) {

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {

		// Positions at or past the end of poiList are logged and ignored.
		if( position >= poiList.size() ) {
			Log.e(TAG, "Could not open entry. Out of bounds");
			return;
		}
		Log.d(TAG, "Click on item received.");
		final Poi poi = poiList.get(position);
    	if ( poi == null ) {
    		Log.e(TAG, "POI=null. Why?");
    		return;
    	}
    	
		// The detail screens receive the POI id and a flag saying the call does not come from a
		// tour.
		Bundle b = new Bundle();
		b.putInt("KEY_POI_ID", poi.id);
        b.putBoolean("from_tour_view", false);
				
		// cc_poi decides which of the two detail activities opens.
		if (poi.cc_poi) {
			gotoIntent(getApplicationContext(), CCPoiDetailActivity.class, b);
		} else {
			gotoIntent(getApplicationContext(), NonCCPoiDetailActivity.class, b);
		}    		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.actionbar_poi_list, menu);
		return true;
	}	      

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		if (item.getItemId() == R.id.menu_map) {
			
			// Each Poi becomes a PoiMapMarker; the map screen gets the markers plus the current
			// action bar title.
			ArrayList<PoiMapMarker> list = new ArrayList<PoiMapMarker>(poiList.size());
			Bundle b = new Bundle();
			for( Poi singlePoi : poiList ) {
				list.add(new PoiMapMarker(singlePoi));
			}
			
			b.putParcelableArrayList("KEY_MAP_MARKERS", list);
			b.putString("KEY_TITLE", getSupportActionBar().getTitle().toString());
			gotoIntent(getApplicationContext(), MapViewActivity.class, b);
			return true;
		} 
		
		return super.onMenuItemSelected(featureId, item);
	}    		

}
