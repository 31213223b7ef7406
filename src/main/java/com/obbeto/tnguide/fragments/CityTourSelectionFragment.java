/*
 * Lists the city tours together with the tour menu advertisements through CityTourAdapter. The
 * view is inflated once, while onResume rebuilds the headline, tour list and adapter on every
 * return. A tap opens a dialog with the tour's title and description, and its start button
 * launches MapViewTourActivity with the tour's map markers.
 */
package com.obbeto.tnguide.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.MapViewTourActivity;
import com.obbeto.tnguide.adapters.CityTourAdapter;
import com.obbeto.tnguide.entities.CityTour;
import com.obbeto.tnguide.helpers.Constants;

import java.util.ArrayList;

public class CityTourSelectionFragment extends GuideFragmentWithDynamicItems implements AdapterView.OnItemClickListener {

	ArrayList<CityTour> tourList;
	View contentView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only inflation happens here; the field lets onResume fill the same view each time.
		contentView = inflater.inflate(R.layout.simple_list, container, false);
		return contentView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Define title dependent on app type
		String fragmentTitle;
		// Messe guide builds use an uppercased localized string as the title; other builds use the
		// application's city walks title.
		if (GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP)
			fragmentTitle = getString(R.string.LOC_MESSEGUIDE_CITYTOURS_TITLE).toUpperCase();
		else
			fragmentTitle = getGuideApplication().getCityWalksTitle();		
		setHeadline(fragmentTitle);

		// Only the cool cities app type colours the headline, using the first colour scheme entry.
		if (GuideApplication.appType == Constants.AppType.COOL_CITIES_APP)
		{
			View headline = contentView.findViewById(R.id.fragment_headline);
			headline.setBackgroundColor(getGuideApplication().getColorScheme().get(0).colorInt);
		}
		
		ListView listView = (ListView) contentView.findViewById(R.id.simplelist);	
		tourList = getGuideApplication().getCityTourList();	
		// Without a menu advertisement, an empty list is passed so the adapter still gets a list
		// of extra items.
		if (getGuideApplication().getMenuAdvertisement() != null)
			dynamicItems = getGuideApplication().getMenuAdvertisement().tourMenuAdvertisements;
		else
			dynamicItems = new ArrayList<>();
		
		CityTourAdapter myArrayAdapter = new CityTourAdapter(getGuideActivity(),tourList, dynamicItems, getGuideApplication().getColorScheme(), getGuideApplication().getMainAppFont());			
		
		listView.setAdapter(myArrayAdapter);
		
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public void onContentItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// Final so the dialog's button listeners can read the tour.
		final CityTour cityTour =  tourList.get(i);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
			.setTitle(cityTour.getTitle())
			.setMessage(cityTour.getDescription());

		 builder.setNegativeButton(getString(R.string.LOC_CANCEL_BUTTON_TITLE), new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
			
		})
		.setPositiveButton(getString(R.string.LOC_TOUR_START), new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int id) {			
				Intent intent = new Intent(getActivity(), MapViewTourActivity.class);
				// Markers come from cityTour.getPoiMarkers, and an empty title is passed to the
				// map.
				intent.putExtra("KEY_MAP_MARKERS",cityTour.getPoiMarkers(getGuideApplication()));					
				intent.putExtra("KEY_TITLE", "");
		        startActivity(intent);		        
				// The dialog is dismissed after the activity start is requested.
				dialog.dismiss();
				
			}
			
		})
		.setCancelable(false)
		.setInverseBackgroundForced(true)
		.show();
	}
}
