/*
 * Lists, for each category, the points of interest nearest the user's current position under
 * sticky category headers. onResume shows a cancellable progress dialog and starts a
 * LocationHelper request, and onPause dismisses the dialog and cancels the helper's timer. When
 * gotLocation receives a fix, it stores each POI's distance, sorts the POIs and keeps up to five
 * per category in poisPerCategoryList. That shared list then backs the adapter, item clicks and
 * the map menu action. isFullScreenEvent marks that a detail screen was opened, so that onDetach
 * does not remove the fragment.
 */
package com.obbeto.tnguide.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.CCPoiDetailActivity;
import com.obbeto.tnguide.activities.MapViewActivity;
import com.obbeto.tnguide.activities.NonCCPoiDetailActivity;
import com.obbeto.tnguide.adapters.AroundMeHeaderAdapter;
import com.obbeto.tnguide.entities.Category;
import com.obbeto.tnguide.entities.Poi;
import com.obbeto.tnguide.helpers.LocationHelper;
import com.obbeto.tnguide.helpers.PoiComparators;
import com.obbeto.tnguide.widget.PoiMapMarker;
import com.obbeto.tnguide.widget.StickyListHeadersListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

public class AroundMeFragment extends GuideFragment implements StickyListHeadersListView.OnHeaderClickListener,
AdapterView.OnItemClickListener
{
	/**
	 * Maximum number of POIs taken from each category.
	 */
	private static final int ITEMS_PER_CATEGORY = 5;	

	protected LocationHelper locationHelper;
	/**
	 * Shared result list, filled category by category in gotLocation; list positions, the adapter
	 * and the map markers all rely on this order.
	 */
	ArrayList<Poi> poisPerCategoryList = new ArrayList<Poi>();
	private ProgressDialog mProgressDialog;
	private View contentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		// Kept in a field because gotLocation and onDetach look up views after onCreateView
		// returns.
		contentView = inflater.inflate(R.layout.activity_sticky_list, container, false);		
		setHeadline(getGuideApplication().getAroundMeTitle());
		// apply the theme colour to the headline if the layout has one
		TextView headline = (TextView) contentView.findViewById(R.id.fragment_headline);
		if (headline != null)
			headline.setBackgroundColor(getGuideApplication().getColorScheme().get(0).colorInt);
		StickyListHeadersListView stickyList = (StickyListHeadersListView) contentView.findViewById(android.R.id.list);
		stickyList.setOnHeaderClickListener(this);
		stickyList.setOnItemClickListener(this);

		LinearLayout buttonFrame = (LinearLayout) contentView.findViewById(R.id.buttonFrame);
		buttonFrame.setVisibility(View.GONE);
		// Needed so onPrepareOptionsMenu and onOptionsItemSelected are called for this fragment.
		setHasOptionsMenu(true);
		return contentView;
	}	

	@Override
	public void onResume() {
		super.onResume();
		// A new dialog is shown on every resume; cancelable means the back key closes it, though
		// the location request keeps running.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setCancelable(true);
		mProgressDialog.setMessage(getString(R.string.LOC_LOCATING));
		mProgressDialog.show();
		// Called after the dialog is shown so that an immediate failure can dismiss it again.
		requestLocation();
	}

	@Override
	public void onPause() {
		super.onPause();
		// stop progress dialog
		dismissProgressDialog();
		// cancel timer
		if (locationHelper != null)
			locationHelper.cancelTimer();
	}	

	protected void requestLocation() {
		// The callback holds the fragment only weakly, so a pending request does not keep it
		// alive; if it has been collected, the location is dropped.
		final WeakReference<AroundMeFragment> weakThis = new WeakReference<AroundMeFragment>(this);
		LocationHelper.LocationHelperCallback callback = new LocationHelper.LocationHelperCallback() {				
			@Override
			public void gotLocation(Location location) {
				if (weakThis.get() != null)
					weakThis.get().gotLocation(location);
			}
		};	
		// The previous helper's timer is cancelled before it is replaced.
		if (locationHelper != null)
			locationHelper.cancelTimer();
		locationHelper = new LocationHelper();
		boolean result = locationHelper.getLocation(getActivity(), callback);
		// A false result means the request could not be started, so the dialog is closed and a
		// long failure message is shown.
		if (!result) {
			dismissProgressDialog();
			Toast.makeText(getActivity(), R.string.LOC_LOCATING_FAILED_LONG_MSG, Toast.LENGTH_LONG).show();
		}						
	}	

	protected void gotLocation(Location location) {
		dismissProgressDialog();
		// With no location, only a short toast appears and the existing list stays as it was.
		if (location == null) {
			Toast.makeText(getActivity(), R.string.LOC_LOCATING_FAILED, Toast.LENGTH_SHORT).show();
		} else {
			ArrayList<Poi> poiList = new ArrayList<Poi>();
			for (Poi poi : getGuideApplication().getAllPois()){
				// distanceTo gives metres, and the value is written onto the Poi object itself so
				// the comparator can read it.
				poi.poiDistance = poi.getLocation().distanceTo(location);
				poiList.add(poi);
			}			 
			// sort by distance
			Collections.sort(poiList,PoiComparators.USER_DISTANCE_COMPARATOR);
			poisPerCategoryList.clear();
			// Rows follow the order of getCategories, and POIs are matched by category reference.
			// A category with 12 POIs contributes its first five in sorted order; one with 3
			// contributes all 3.
			for (Category category : getGuideApplication().getCategories()) {
				int counter = 0;				
				for (Poi poi : poiList) {
					if (poi.category == category) {
						poisPerCategoryList.add(poi);
						counter++;					
					}
					if (counter == ITEMS_PER_CATEGORY)
						break; 
				}
			}
			// The adapter is set on the UI thread, whatever thread delivered the location
			// callback.
			this.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					StickyListHeadersListView stickyList = (StickyListHeadersListView) contentView.findViewById(android.R.id.list);
					// Headers use the second colour scheme entry.
					stickyList.setAdapter(new AroundMeHeaderAdapter(getActivity(), poisPerCategoryList, getGuideApplication().getColorScheme().get(1),getGuideApplication().getMainAppFont()));
				}
			});
		}
	}	

	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}		
	}	

	@Override
	public void onHeaderClick(StickyListHeadersListView l, View header,
			int itemPosition, boolean currentlySticky) {
		// Nothing to do

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		Poi poi = poisPerCategoryList.get(i);
		// Tells onDetach that the fragment is being left for a full-screen activity and must stay.
		isFullScreenEvent = true;
		
		Bundle extras = new Bundle();
		extras.putInt("KEY_POI_ID", poi.id);
		extras.putBoolean("from_tour_view", false);		
		
		Class c;
		// cc_poi selects which detail activity opens for the POI id.
		if (poi.cc_poi) c = CCPoiDetailActivity.class;
		else c = NonCCPoiDetailActivity.class;
		
		Intent intent = new Intent(getActivity(), c);
		intent.putExtras(extras);		
		
		startActivity(intent);
	}	

	@Override
	public void onPrepareOptionsMenu(Menu menu) 
	{
		// Items are inflated only while the fragment is visible; otherwise the menu is cleared.
		if (this.isVisible())
		{
			getGuideActivity().getSupportMenuInflater().inflate(R.menu.actionbar_poi_list, menu);			
		}
		else menu.clear();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Returning false when hidden leaves the item to other handlers.
		if (!this.isVisible())
			return false;
		switch (item.getItemId()) 
		{
		case R.id.menu_map: 
			// Each listed POI becomes a parcelable PoiMapMarker, and the current action bar title
			// goes along as the map title.
			ArrayList<PoiMapMarker> poiMarkerList = new ArrayList<PoiMapMarker>(poisPerCategoryList.size());
			Bundle extras = new Bundle();      
			for (Poi poi: poisPerCategoryList)
			{      			
				poiMarkerList.add(new PoiMapMarker(poi));      			
			}      			
			extras.putParcelableArrayList("KEY_MAP_MARKERS", poiMarkerList);
			extras.putString("KEY_TITLE", getGuideActivity().getSupportActionBar().getTitle().toString());      			
			Intent intent = new Intent(getActivity(), MapViewActivity.class);
			intent.putExtras(extras);
			startActivity(intent);
			return true;			
		}
		return true;
	}	

	@Override
	public void onDetach() {
		super.onDetach();
		// Unless a detail screen was opened, the view is hidden and the fragment removed when it
		// detaches.
		if(!isFullScreenEvent)
		{
			contentView.setVisibility(View.GONE);
			removeFragment();
		}
	}
}
