/*
 * Shows the user's tour as a drag-and-drop list of POIs and lets them reorder, delete, map, start
 * or share it. onCreate loads the cached tour ids, resolves them to Poi objects and wraps the list
 * in a DragNDropAdapter. The drop, remove and delete handlers each write the adapter's current POI
 * ids back to storage straight after changing the adapter, so the stored tour follows what is on
 * screen. Starting and sharing the tour need at least two stops; sharing also needs a connection
 * and builds a shortened directions link plus a sentence listing the stops.
 */
package com.obbeto.tnguide.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.adapters.DragNDropAdapter;
import com.obbeto.tnguide.data.PersistentStorageHandler;
import com.obbeto.tnguide.entities.ColorScheme;
import com.obbeto.tnguide.entities.Poi;
import com.obbeto.tnguide.helpers.Constants;
import com.obbeto.tnguide.helpers.DragListener;
import com.obbeto.tnguide.helpers.DropListener;
import com.obbeto.tnguide.helpers.Google;
import com.obbeto.tnguide.helpers.RemoveListener;
import com.obbeto.tnguide.widget.DragNDropListView;
import com.obbeto.tnguide.widget.PoiMapMarker;

import java.util.ArrayList;

public class MyTourActivity extends GuideActivity implements OnItemClickListener, OnClickListener {

	DragNDropListView dragNDropListView;
	DragNDropAdapter dndAdapter;
	/**
	 * POIs in tour order; the adapter is built over this list and the marker and share-text
	 * helpers read from it.
	 */
	ArrayList<Poi> poiList = new ArrayList<Poi>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_tour);
		getSupportActionBar().setTitle(getString(R.string.LOC_MY_TOUR).toUpperCase());

		ArrayList<Integer> tourPoiIds = PersistentStorageHandler.getCachedTourList(this);
		for (final int poiId : tourPoiIds) {
			Poi poi = getGuideApplication().getPoi(poiId);
			// Ids whose POI cannot be resolved are dropped here and never reach the list.
			if( poi != null ) {
				this.poiList.add(poi);
			}
		}

		TextView startTour = (TextView) findViewById(R.id.start_tour);
		startTour.setText(getString(R.string.LOC_TOUR_START).toUpperCase());

		int buttonColor;
		// The Messeguide app variant colors the start button with the third color scheme entry,
		// every other variant with the second.
		if (GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP)
			buttonColor = getGuideApplication().getColorScheme().get(2).colorInt;
		else
			buttonColor = getGuideApplication().getColorScheme().get(1).colorInt;

		startTour.setBackgroundColor(buttonColor);

		dragNDropListView = (DragNDropListView) findViewById(R.id.dndlist);
		dndAdapter = new DragNDropAdapter(this, new int[] { R.layout.dragitem }, new int[] { R.id.label }, poiList, getGuideApplication().getColorScheme().get(1), getGuideApplication().getMainAppFont());
		dragNDropListView.setAdapter(dndAdapter);
		dragNDropListView.setOnItemClickListener(this);

		// The list view calls these handlers when an item is dropped, removed or dragged.
		dragNDropListView.setDropListener(mDropListener);
		dragNDropListView.setRemoveListener(mRemoveListener);
		dragNDropListView.setDragListener(mDragListener);
	}

	@Override protected void onResume() {
		Boolean corruptedData = false;
		super.onResume();
		//Remove missing POIs from the tour list and save it again
		for (int i = 0; i < poiList.size(); i++)
		{
			if (poiList.get(i) == null)
			{
				poiList.remove(i);
				corruptedData = true;
			}
		}

		// Only when an entry was removed are the list redrawn and the stored ids rewritten.
		if (corruptedData)
		{
			dndAdapter.notifyDataSetChanged();
			PersistentStorageHandler.saveCachedTourList(this, dndAdapter.getPoiIds());
		}
	}

	/**
	 * Moves the adapter item from index from to index to, then saves the new id order; nothing
	 * happens if the adapter has not been built yet.
	 */
	private DropListener mDropListener = new DropListener() {
		public void onDrop(int from, int to) {
			if (dndAdapter != null) {
				dndAdapter.onDrop(from, to);
				PersistentStorageHandler.saveCachedTourList(MyTourActivity.this, dndAdapter.getPoiIds());
			}
		}
	};

	/**
	 * Removes the item at index which from the adapter and saves the shortened id list.
	 */
	private RemoveListener mRemoveListener = new RemoveListener() {
		public void onRemove(int which) {
			dndAdapter.onRemove(which);
			PersistentStorageHandler.saveCachedTourList(MyTourActivity.this, dndAdapter.getPoiIds());
		}
	};

	/**
	 * While a row is dragged it is hidden with a transparent background; when the drag stops it is
	 * shown again with a white background.
	 */
	private DragListener mDragListener = new DragListener() {
		int backgroundColor = Color.WHITE;

		public void onStartDrag(View itemView) {
			itemView.setVisibility(View.INVISIBLE);
			itemView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		}

		public void onDrag(int x, int y, ListView listView) {
		}

		public void onStopDrag(View itemView) {
			itemView.setVisibility(View.VISIBLE);
			itemView.setBackgroundColor(backgroundColor);
		}
	};

	@Override
	public void onClick(View v) {

		//In Edit mode delete button
		if (v.getId() == R.id.delete) {

			// The delete button carries its row position as an Integer tag.
			final int position = (Integer) v.getTag();

			// The row is removed only after the user confirms; setCancelable(false) stops the back
			// key from dismissing the dialog, so one of the two buttons must be chosen.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.LOC_DELETE_BUTTON) + "?")
			.setPositiveButton(R.string.LOC_DELETE_BUTTON, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					dndAdapter.onRemove(position);
					PersistentStorageHandler.saveCachedTourList(MyTourActivity.this, dndAdapter.getPoiIds());
					dialog.dismiss();

				}
			})
			.setNegativeButton(R.string.LOC_CANCEL_BUTTON_TITLE, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			})
			.setCancelable(false)
			.setInverseBackgroundForced(true)
			.show();
		}
		else if(dndAdapter.getCount() < 2) {
			// Any other click while the tour has fewer than two items shows an info dialog instead
			// of starting the tour.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.LOC_INFO_TITLE)
			.setMessage(R.string.LOC_TOUR_INSUFFICIENT_POIS_MSG)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			})
			.setCancelable(false)
			.setInverseBackgroundForced(true)
			.show();
		}
		else {
			Bundle b;
			// With two or more items, only the start_tour view leads on, opening the tour map with
			// markers for all stops.
			switch (v.getId()) {
				case R.id.start_tour:
				b = preparePois();
				gotoIntent(getApplicationContext(), MapViewTourActivity.class, b);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

		// Positions at or past the adapter's count are logged and ignored.
		if (position >= dndAdapter.getCount()) {
			Log.e(TAG, "Could not open entry. Out of bounds");
			return;
		}

		Log.d(TAG, "Click on item received.");
		// The POI is taken from the adapter at the clicked position, and its cc_poi flag then
		// picks the detail activity.
		final Poi poi = dndAdapter.getItem(position);
		if ((poi == null)) {
			Log.e(TAG, "POI=null. Why?");
			return;
		}

		Bundle b = new Bundle();
		b.putInt("KEY_POI_ID", poi.id);
        b.putBoolean("from_tour_view", false);

		if (poi.cc_poi) {
			gotoIntent(getApplicationContext(), CCPoiDetailActivity.class, b);
		} 
		else {
			gotoIntent(getApplicationContext(), NonCCPoiDetailActivity.class, b);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Prepared again each time the menu is shown, so the items are inflated into an empty menu.
		menu.clear();
		getSupportMenuInflater().inflate(R.menu.actionbar_my_tour, menu);
		MenuItem editItem = menu.findItem(R.id.menu_edit);
		// The edit icon shows its pressed look while the adapter is in edit mode.
		if (dndAdapter.isInEditMode()) {
			editItem.setIcon(R.drawable.edit_icon_pressed);
		} 
		else {
			editItem.setIcon(R.drawable.edit_icon);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Bundle b;
		switch (item.getItemId()) {
			case R.id.menu_map:
				b = preparePois();
				gotoIntent(getGuideApplication(), MapViewActivity.class, b);
				break;
			case R.id.menu_share:
				// Sharing, like starting, needs two stops; with enough stops it also requires
				// isOnline before the share choices appear.
				if(dndAdapter.getCount() < 2) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.LOC_INFO_TITLE)
					.setMessage(R.string.LOC_TOUR_INSUFFICIENT_POIS_MSG)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					})
					.setCancelable(false)
					.setInverseBackgroundForced(true)
					.show();
				}
				else {
					if (isOnline())
						share();
					else {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(R.string.LOC_INFO_TITLE)
						.setMessage(R.string.LOC_NO_CONNECTION_TITLE)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						})
						.setCancelable(false)
						.setInverseBackgroundForced(true)
						.show();	
					}
				}
				break;
			case R.id.menu_edit:
				// Flips edit mode and invalidates the menu so onPrepareOptionsMenu runs again and
				// swaps the edit icon.
				dndAdapter.setInEditMode(dndAdapter.isInEditMode() ? false : true);				
				invalidateOptionsMenu();
				break;
			default:
				break;
		}

		// Every branch falls through to the superclass handler, and its return value is passed
		// back.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds a directions query from the marker coordinates, with the first stop as the start and
	 * each later stop appended as a further destination, then returns what Google.shorten makes of
	 * it. Coordinates are held in millionths of a degree, so a latitudeE6 of 48137000 is written
	 * as 48.137. For markers A, B and C the route part reads A's lat,lon, then +to: B's lat,lon,
	 * then +to: C's lat,lon.
	 */
	public String getUrl() {

		ArrayList<PoiMapMarker> poiMapMarkers = getPoiMapMarkerList();

		String urlString = "http://maps.google.com/maps?f=d&hl=en";
		urlString = urlString + "&saddr=";
		urlString = urlString + poiMapMarkers.get(0).getGeoPoint().getLatitudeE6()/1E6;
		urlString = urlString + ",";
		urlString = urlString + poiMapMarkers.get(0).getGeoPoint().getLongitudeE6()/1E6;

		for ( int i = 1; i < poiMapMarkers.size(); i++ ) {
			urlString = urlString + "+to:";
			urlString = urlString + poiMapMarkers.get(i).getGeoPoint().getLatitudeE6()/1E6;
			urlString = urlString + ",";
			urlString = urlString + poiMapMarkers.get(i).getGeoPoint().getLongitudeE6()/1E6;
		}

		urlString = urlString + "&ie=UTF8&0&om=0&output=kml";

		return Google.shorten(urlString);
	}

	/**
	 * Packs markers for all tour POIs and the My Tour title for the map screens.
	 */
	private Bundle preparePois() {
		ArrayList<PoiMapMarker> poiMapMarkers = getPoiMapMarkerList();
		Bundle b = new Bundle();
		b.putParcelableArrayList("KEY_MAP_MARKERS", poiMapMarkers);

		b.putString("KEY_TITLE", getString(R.string.LOC_MY_TOUR));
		return b;
	}

	/**
	 * One PoiMapMarker per POI, in tour order.
	 */
	private ArrayList<PoiMapMarker> getPoiMapMarkerList() {

		ArrayList<PoiMapMarker> poiMapMarkers = new ArrayList<PoiMapMarker>(poiList.size());

		for(Poi singlePoi: poiList ) {
			poiMapMarkers.add(new PoiMapMarker(singlePoi));
		}

		return poiMapMarkers;
	}

	/**
	 * Offers the share choices as a list; index 0 sends an email and index 1 opens the general
	 * share chooser.
	 */
	private void share() {

		String[] items = {
			getString(R.string.LOC_SHARE_EMAIL), 
			getString(R.string.share_via), 
			getString(R.string.LOC_REPORT_FACT_CHANGE) 
		};

		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialogInterface, int i) {

				switch (i) {
				case 0:
					shareViaMail();
					break;

				case 1:
					shareViaOthers();
					break;

				default:
					break;
				}

				dialogInterface.dismiss();
			}

		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}

		}).show();
	}

	/**
	 * Reads the first and last entries of poiList, so it needs at least one stop. For stops A, B
	 * and C it yields the prefix, A, ", B", then the suffix and C, giving "prefix A, B suffix C";
	 * with exactly two stops the middle loop adds nothing.
	 */
	private String getTourStops() {
		
		String tourStops = getString(R.string.tour_stops_prefix) + " " + poiList.get(0).title;
		for(int i=1; i<poiList.size()-1; ++i)
			tourStops += ", " + poiList.get(i).title;	
		tourStops += " " + getString(R.string.tour_stops_suffix) + " " + poiList.get(poiList.size()-1).title;
		return tourStops;		
	}
	
	/**
	 * The email template is filled with the localized city name, the shortened link and the stop
	 * list.
	 */
	private void shareViaMail() {
		//Create e-mail message
		String message = String.format(getString(R.string.share_tour_email), getString(R.string.city_name_localized), getUrl(), getTourStops());
		
		// ACTION_SENDTO with a bare mailto: URI limits the chooser to apps that handle email.
		final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);

        startActivity(Intent.createChooser(emailIntent, getString(R.string.LOC_MESSEGUIDE_FAIR_CONTACT_MAIL_TITLE)));
	}

	private void shareViaOthers() {

		//Create message
		String message = String.format(getString(R.string.share_tour_others), getString(R.string.city_name_localized), getUrl(), getTourStops());
		
		// ACTION_SEND with text/plain lets any app that accepts plain text receive the message.
		final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);

		startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));			
	}
}
