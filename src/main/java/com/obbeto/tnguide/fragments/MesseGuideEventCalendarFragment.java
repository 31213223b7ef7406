/*
 * Shows a list of events for the location given as KEY_LOCATION in the arguments and opens an
 * event's detail screen on tap. onCreateView posts DownloadEventListEvent, and its handler runs
 * off the main thread. That handler posts any cached list at once, then downloads, caches and
 * posts the fresh list; offline, it prepares a no-connection dialog instead. The EventBus
 * main-thread handlers bind a received list to the ListView and show the prepared dialog, so UI
 * work stays on the main thread. The adapter field links the bound list to item clicks.
 */
package com.obbeto.tnguide.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.adapters.EventAdapter;
import com.obbeto.tnguide.data.DataHandlerOnline;
import com.obbeto.tnguide.data.PersistentStorageHandler;
import com.obbeto.tnguide.entities.Event;
import com.obbeto.tnguide.entities.EventList;
import com.obbeto.tnguide.events.DisplayAlertDialogEvent;
import com.obbeto.tnguide.events.DownloadEventListEvent;
import com.obbeto.tnguide.events.EventListLoadedEvent;
import com.obbeto.tnguide.events.NextScreenEvent;
import com.obbeto.tnguide.events.ToastMessageEvent;
import com.obbeto.tnguide.helpers.Constants;

import de.greenrobot.event.EventBus;

import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Locale;

public class MesseGuideEventCalendarFragment extends GuideFragment implements AdapterView.OnItemClickListener {

	/**
	 * The dialog currently shown and the builder prepared by onEventAsync. The builder is handed
	 * over through this field because the async handler does not show it itself.
	 */
	AlertDialog alertDialog;
	AlertDialog.Builder alertDialogBuilder;
	/**
	 * Set only when a non-empty list is bound, so item clicks resolve against the list currently
	 * shown.
	 */
	EventAdapter eventAdapter;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View contentView = inflater.inflate(R.layout.simple_list, container, false);
		
		setHeadline(R.string.LOC_MESSEGUIDE_FAIR_EVENT_CALENDAR);
		
		// The download handler reads KEY_LOCATION from the arguments, so this fragment must be
		// created with them.
		EventBus.getDefault().post(new DownloadEventListEvent());
		
		return contentView;
	}

	public void onEventMainThread(EventListLoadedEvent event) {
		// Null or empty lists are ignored, so an empty result never replaces a list already shown.
		if (event == null || event.getEventList() == null || event.getEventList().isEmpty()) {
			Log.e(TAG, "EventListLoadedEvent is empty.");
			return;
		}
		
		// The view may be gone when the event arrives after it was destroyed.
		if (getView() == null) {
			Log.d(TAG, "EventListLoadedEvent: getView returned null, aborting event handling.");
			return;
		}
		
		ListView listView = (ListView) getView().findViewById(R.id.simplelist);
		
		// Display the list
		eventAdapter = new EventAdapter(getActivity(), R.layout.include_2line_list_item_slim, R.id.text, event.getEventList());
		
		// Each new list gets a new adapter, so the network result replaces the cached list shown
		// before it.
		listView.setAdapter(eventAdapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Runs on an EventBus background thread, so the cache and network access here do not block the
	 * UI.
	 */
	public void onEventAsync(DownloadEventListEvent event) {
		Bundle extras = getArguments();
		List<Event> eventList = PersistentStorageHandler.getCachedEventList(getActivity(), true, extras.getString("KEY_LOCATION"));		
		
		// The cached list is shown first so the screen is not empty while the download runs.
		if (eventList != null && !eventList.isEmpty()) {
			// Post event to update the UI while querying online data
			EventBus.getDefault().post(new EventListLoadedEvent(eventList));
		}
		
		if (getGuideActivity().isOnline()) {
			// Get online data
			String urlString = getGuideApplication().getMesseguideEventApiUrl()+ "?language=de&type=multi&query="+extras.getString("KEY_LOCATION");
			// Any non-German locale switches the language in both the path and the query. For
			// example, "?language=de&type=multi&query=all" becomes
			// "?language=en&type=multi&query=all".
			if(!Locale.getDefault().getLanguage().startsWith(Locale.GERMAN.getLanguage())){
				urlString= urlString.replace("/de/", "/en/").replace("=de","=en");
			}

			Gson gson = new Gson();


			try {
				Reader reader = new DataHandlerOnline(getActivity()).retrieveStream(
						new URI(urlString),
						Constants.HTTP_METHOD.GET, null);
				EventList.Response objs = gson.fromJson(reader, EventList.Response.class);
				eventList = objs.result.eventObjects.eventList;
				
				//Save to cache
				PersistentStorageHandler.saveCachedEventList(getActivity(), eventList, extras.getString("KEY_LOCATION"));
				// Post event to display the list
				EventBus.getDefault().post(new EventListLoadedEvent(eventList));
				// Returning here skips the error handling below, which runs only after one of the
				// caught failures.
				return;
			} catch (JsonSyntaxException e) {
				Log.e(TAG, "Couldn't parse json.", e);
			} catch (JsonIOException e) {
				Log.e(TAG, "Couldn't parse json.", e);
			} catch (URISyntaxException e) {
				Log.e(TAG, "Malformed URI. Message=" + e.getMessage());
			}
			// Any caught failure shows an error message and removes the fragment, even if a cached
			// list was already shown.
			EventBus.getDefault().post(new ToastMessageEvent(getString(R.string.data_error)));
			removeFragment();
		} else {
			// Inform the user through an event, so the dialog is shown on the main thread
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
			.setTitle(R.string.LOC_NO_CONNECTION_TITLE)
			.setMessage(R.string.LOC_MESSEGUIDE_CANT_LOAD_NEW_DATA_MSG);
			// Without a cached list, the dialog cannot be cancelled and its OK button closes the
			// screen. With one, OK only closes the dialog and the cached list stays.
			if(eventList == null){
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						removeFragment();
					}
				})
				.setCancelable(false)
				.setInverseBackgroundForced(true);				
			}else{
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}
			// Built on the background thread but created and shown on the main thread through
			// DisplayAlertDialogEvent, as a dialog needs a looper.
			alertDialogBuilder = builder;
			Log.d(TAG, "Displaying no connection dialog.");
			EventBus.getDefault().post(new DisplayAlertDialogEvent());
		}
	}

	public void onEventMainThread(DisplayAlertDialogEvent event) {
		// Skips when no builder was prepared or a dialog is still showing, so repeated events do
		// not stack dialogs.
		if (alertDialogBuilder == null || alertDialog != null && alertDialog.isShowing()) return;
		
		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

		if (getGuideActivity().isOnline()) {
			Bundle extras = new Bundle();
			extras.putString("KEY_TITLE", eventAdapter.getItem(position).getName());
			extras.putString("KEY_URL", eventAdapter.getItem(position).getUrl());
			extras = keepOnOpenOnBackstack(extras);
			EventBus.getDefault().post(new NextScreenEvent(MesseGuideEventDetailFragment.class, extras, Constants.FRAGMENT_POSITION.RIGHT));
		} else {
			// Offline taps open nothing and show a dialog instead.
			AlertDialog.Builder builder = new AlertDialog.Builder(getGuideActivity())
			.setTitle(R.string.LOC_NO_CONNECTION_TITLE)
			.setMessage(R.string.LOC_MESSEGUIDE_CANT_LOAD_NEW_DATA_MSG);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.setCancelable(false)
			.setInverseBackgroundForced(true)
			.show();
		}
	}
	
}
