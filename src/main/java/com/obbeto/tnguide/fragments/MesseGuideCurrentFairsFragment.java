/*
 * Loads up to three current fairs with images and shows each fair's picture and date range in
 * three fixed slots. The screen also links to the fair calendar, the full event calendar and each
 * fair's detail screen. onCreateView inflates the layout and starts an AsyncTask whose background
 * step fills the shared eventList from cache, or from the event API when online with an empty
 * cache, and caches the parsed result. The main-thread step then either shows a no-connection
 * dialog or binds the first three entries. Clicks post NextScreenEvent on the EventBus, and slot
 * clicks index into the same eventList, so they act only on what the task has loaded.
 */
package com.obbeto.tnguide.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.squareup.picasso.Picasso;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.data.DataHandlerOnline;
import com.obbeto.tnguide.data.PersistentStorageHandler;
import com.obbeto.tnguide.entities.EventListWithImage;
import com.obbeto.tnguide.entities.EventWithImage;
import com.obbeto.tnguide.events.NextScreenEvent;
import com.obbeto.tnguide.helpers.Constants;

import de.greenrobot.event.EventBus;

import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Locale;

public class MesseGuideCurrentFairsFragment extends GuideFragment {

	/**
	 * Written by the background task and read on the main thread in onPostExecute and
	 * showEventDetailForEvent. It stays null when the cache lookup returns nothing and the
	 * download does not produce a parsed list.
	 */
	ArrayList<EventWithImage> eventList = new ArrayList<EventWithImage>();
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.activity_current_fairs, container, false);
		
		if(contentView == null) return null;
		
		setHeadline(R.string.LOC_MESSEGUIDE_CURRENT_FAIRS_TITLE);
		
		TextView calender = (TextView)contentView.findViewById(R.id.Calender);
		calender.setText(getString(R.string.LOC_MESSEGUIDE_CALENDAR_TITLE).toUpperCase());
		
		TextView allFairs = (TextView)contentView.findViewById(R.id.all_fairs);
		allFairs.setText(getString(R.string.LOC_MESSEGUIDE_ALL_OTHER_EVENTS_TITLE).toUpperCase());
		
		// A final copy so the anonymous task can still find the slot views after onCreateView has
		// returned.
		final View view = contentView;
		
		new AsyncTask<Integer, Integer, Boolean>() {
			
			// Created in onPreExecute and dismissed on both branches of onPostExecute.
			ProgressDialog progressDialog = null;
			
			@Override
			protected void onPreExecute(){
				//Display progresbar
				progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.LOC_MESSEGUIDE_LOADING_DATA_MSG));
			}
			
			@Override
			protected Boolean doInBackground(Integer... params) {
				if (params == null) {
					return false;
				}
				try{
					// Online, the cache is tried first and the network only when the cache returns
					// null; offline, only the cache is read, with the flag passed as false instead
					// of true.
					if(getGuideActivity().isOnline()){
						// Load the event list from cache first
						eventList = PersistentStorageHandler.getCachedEventImageList(getActivity(), true);
						if(eventList ==null ){
							Log.d(TAG, "Data could not be loaded from cache. Trying network.");
							//Load Data from network
							Reader reader = null;
							boolean errorOccured = false;
							try{
								// Try to retrieve data from url.
								String language = Locale.getDefault().getLanguage();
								// Keeps only the part before the first underscore, so "de_DE"
								// would become "de" before it goes into the query.
								if(language.contains("_")){
									language = language.substring(0, Locale.getDefault().getLanguage().indexOf("_"));
								}
								// The query asks for several events with images in the device
								// language, e.g. "?language=en&type=multi&query=withimage".
								String urlString = getGuideApplication().getMesseguideEventApiUrl()+ "?language=" + language + "&type=multi&query=withimage";
								Log.d(TAG, "Querying current fairs from url: " + urlString);
								reader = new DataHandlerOnline(getActivity()).retrieveStream(
										new URI(urlString),
										Constants.HTTP_METHOD.GET, null);
							} catch (URISyntaxException e) {
								Log.e(TAG, "Download url wrong. Message=" + e.getMessage());
								errorOccured = true;
							}
							Gson gson = new Gson();
							try {
								EventListWithImage.Response objs = gson.fromJson(reader, EventListWithImage.Response.class);
								// The list sits three levels deep in the response: result, then
								// eventObjects, then eventList. It is cached only after a
								// successful parse.
								eventList = objs.result.eventObjects.eventList;
								//Save to cache
								PersistentStorageHandler.saveCachedEventImageList(getActivity(), eventList);
							} catch (JsonSyntaxException e) {
								Log.e(TAG, "Couldn't parse json.", e);
								errorOccured = true;
							} catch (JsonIOException e) {
								Log.e(TAG, "Couldn't parse json.", e);
								errorOccured = true;
							}

							// When a failure was flagged, a short error message is shown and this
							// fragment is removed; eventList is not replaced by a parsed list in
							// that case.
							if (errorOccured == true) {
								Toast.makeText(getActivity(), R.string.data_error, Toast.LENGTH_SHORT).show();
								removeFragment();
							}
						}
					}else{
						eventList = PersistentStorageHandler.getCachedEventImageList(getActivity(), false);	
					}
					return true;
				} catch(Exception e) {
					Log.e(TAG, "Loading the current fairs failed.", e);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// The dialog appears when no list is available or when the device is offline at
				// this moment, even if a cached list was read. Its OK button removes this
				// fragment, and it cannot be cancelled otherwise.
				if (eventList == null || !getGuideActivity().isOnline()) {
					Log.d(TAG, "Data could not be loaded.");
					progressDialog.dismiss();
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
					.setTitle(R.string.LOC_NO_CONNECTION_TITLE)
					.setMessage(R.string.LOC_MESSEGUIDE_CANT_LOAD_NEW_DATA_MSG)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Close dialog
							dialog.dismiss();
							removeFragment();
						}
					})
					.setCancelable(false)
					.setInverseBackgroundForced(true);
					builder.show();
				}else{
					Log.d(TAG, "Data loaded, updating view.");
					Picasso picasso = Picasso.with(getActivity());
					// Slots 1 to 3 read indexes 0 to 2; a slot without an event stays empty.
					if (eventList.size() > 0) picasso.load(eventList.get(0).getFullImageUrl())
					.into((ImageView)view.findViewById(R.id.event_image1));
					if (eventList.size() > 1) picasso.load(eventList.get(1).getFullImageUrl())					
					.into((ImageView)view.findViewById(R.id.event_image2));
					if (eventList.size() > 2) picasso.load(eventList.get(2).getFullImageUrl())					
					.into((ImageView)view.findViewById(R.id.event_image3));
					// Each date line shows "dateFrom - dateTo" of the event at the same index as
					// its image slot. With two events, slot 3 keeps its layout text.
					TextView tempText = (TextView)view.findViewById(R.id.event_text1);
					if (eventList.size() > 0) tempText.setText(eventList.get(0).getDateFrom()+" - "+eventList.get(0).getDateTo());
					tempText = (TextView)view.findViewById(R.id.event_text2);
					if (eventList.size() > 1) tempText.setText(eventList.get(1).getDateFrom()+" - "+eventList.get(1).getDateTo());
					tempText = (TextView)view.findViewById(R.id.event_text3);
					if (eventList.size() > 2) tempText.setText(eventList.get(2).getDateFrom()+" - "+eventList.get(2).getDateTo());					
					progressDialog.dismiss();
				}
			}
		}.execute();
		return contentView;
	}

	@Override
	public void onClick(View view) {

		Bundle extras = new Bundle();
		
		// if we have no connection, inform the user and do nothing else
		if (getGuideActivity().isOnline()) {
			// The calendar link, the all-events link and the three image overlays each post a
			// NextScreenEvent for a screen on the right; other view ids do nothing.
			switch (view.getId()){
			case R.id.Calender:
				extras.putBoolean("KEY_CALENDAR", true);
				EventBus.getDefault().post(new NextScreenEvent(MesseGuideFairListFragment.class, extras, Constants.FRAGMENT_POSITION.RIGHT));				
				break;
			// Overlays 1 to 3 map to indexes 0 to 2 of eventList.
			case R.id.overlay1:
				showEventDetailForEvent(0);
				break;
			case R.id.overlay2:
				showEventDetailForEvent(1);
				break;
			case R.id.overlay3:
				showEventDetailForEvent(2);
				break;
			case R.id.all_fairs:
				extras.putString("KEY_TITLE", getString(R.string.LOC_MESSEGUIDE_ALL_OTHER_EVENTS_TITLE));
				// "all" reaches MesseGuideEventCalendarFragment as KEY_LOCATION, where it becomes
				// the query value and the cache key.
				extras.putString("KEY_LOCATION", "all");
				extras = keepOnOpenOnBackstack(extras);
				EventBus.getDefault().post(new NextScreenEvent(MesseGuideEventCalendarFragment.class, extras, Constants.FRAGMENT_POSITION.RIGHT));				
				break;
			}
		}else{
			// Offline, a dialog that must be dismissed with OK is shown and no screen is opened.
			new AlertDialog.Builder(getActivity())
			.setTitle(R.string.LOC_NO_CONNECTION_TITLE)
			.setMessage(R.string.LOC_MESSEGUIDE_CANT_LOAD_NEW_DATA_MSG)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Close dialog
					dialog.dismiss();
				}
			})
			.setCancelable(false)
			.setInverseBackgroundForced(true)
			.show();
		}
	}
	
	/**
	 * fair is an index into eventList, so it is meaningful only after the list has loaded. A slot
	 * without an event opens nothing.
	 */
	public void showEventDetailForEvent(int fair){
		if (fair >= eventList.size()) return;
		Bundle extras = new Bundle();
		// KEY_TITLE and KEY_URL are what MesseGuideEventDetailFragment reads for its title and for
		// the query of its detail request.
		extras.putString("KEY_TITLE", eventList.get(fair).getName());
		extras.putString("KEY_URL", eventList.get(fair).getUrl());
		EventBus.getDefault().post(new NextScreenEvent(MesseGuideEventDetailFragment.class, extras, Constants.FRAGMENT_POSITION.RIGHT));
	}
}
