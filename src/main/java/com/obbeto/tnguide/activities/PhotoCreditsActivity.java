/*
 * Lists the POIs of one category that have a profile, so the user can pick one and see its photo
 * credit. onCreate reads the category from the extras, filters its POIs into profileList and
 * copies their titles into locationList. That list feeds a plain ArrayAdapter in the Messe app or
 * a OneLineAdapter otherwise. A tap maps the row back to the same index in both lists and opens
 * PhotoCreditDetailActivity with the POI's title and id.
 */
package com.obbeto.tnguide.activities;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.adapters.OneLineAdapter;
import com.obbeto.tnguide.entities.Category;
import com.obbeto.tnguide.entities.Poi;
import com.obbeto.tnguide.helpers.Constants;

import java.util.ArrayList;
import java.util.List;

public class PhotoCreditsActivity extends GuideActivity implements OnItemClickListener
{
	/**
	 * Starts as an empty list, so when no category arrives the filtering loop still runs and the
	 * list shows nothing.
	 */
	List<Poi> poiList = new ArrayList<Poi>();
	ListView listView;	
	/**
	 * Kept index-aligned with profileList: entry i is the title of profileList.get(i), which
	 * onItemClick relies on.
	 */
	ArrayList<String> locationList;
	ArrayList<Poi> profileList = new ArrayList<Poi>();
	Bundle extras;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);   	 
	    setContentView(R.layout.simple_list);	   
	    this.getSupportActionBar().setTitle(this.getString(R.string.LOC_PHOTO_CREDITS).toUpperCase());
	    
	    locationList = new ArrayList<String>();
	    
	    extras = getIntent().getExtras();
	    Category category = null;
		if (extras != null) 
	    {		
			category = extras.getParcelable("KEY_CATEGORY");						
	    }
		
		if (category != null)
		{			
			poiList = category.getPois(getGuideApplication());
		}
		else
		{
			Log.e(TAG, "could not get category POIs");
		}
	
		// Only POIs with a profile are listed; the others get no row and cannot be opened from
		// here.
		for (Poi poi : poiList)
		{
			if (poi.hasProfile) 
			{
				profileList.add(poi);
			}
		}
		
		for (Poi poi : profileList)
		{
			locationList.add(poi.title);
		}
				
		
		listView = (ListView) findViewById(R.id.simplelist);
		//the (simple) Messe app uses a plain list:
		if (GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP)
		{
			ArrayAdapter<String> myArrayAdapter = new ArrayAdapter<String>(this, R.layout.simplerow, locationList);
			listView.setAdapter(myArrayAdapter);
		}
		else
		{	
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// The online-mode preference defaults to false, so the disclaimer header appears only
			// once that preference has been stored as true.
			boolean onlineMode = prefs.getBoolean(getString(R.string.PREF_ONLINE_MODE), false);
			if (onlineMode)
			{
				//disclaimer header above the list
				TextView creditDisclaimerText = new TextView(this);
				creditDisclaimerText.setTextColor(Color.WHITE);
				creditDisclaimerText.setText(this.getString(R.string.LOC_CREDIT_DISCLAIMER_BUTTON_TITLE));
				creditDisclaimerText.setPadding(12, 12, 12, 12);
				creditDisclaimerText.setGravity(Gravity.CENTER_HORIZONTAL);
				// The header is added only in online mode outside the Messe app, so
				// getHeaderViewsCount() is 0 or 1. It is not selectable, so a tap on it opens nothing.
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
				creditDisclaimerText.setLayoutParams(layoutParams);
				listView.addHeaderView(creditDisclaimerText, null, false);
			}
			
			listView.setAdapter(new OneLineAdapter (this, locationList, String.class, this.getGuideApplication().getColorScheme().get(1), this.getGuideApplication().getMainAppFont()));
		}
		
		listView.setOnItemClickListener(this);
	}	
	
	@Override
	protected void onResume() 
	{
	    super.onResume();		    
	    // Sets the title again each time the screen comes back to the front.
	    this.getSupportActionBar().setTitle(this.getString(R.string.LOC_PHOTO_CREDITS).toUpperCase());
	}  
	
	
	// Opens the credit details of the selected location
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		Bundle extras = new Bundle();		
		// Example: with the header present, a tap on position 2 reads index 1 of both lists;
		// without it, index 2.
		extras.putString("KEY_TITLE", "CREDITS: " + locationList.get(position - listView.getHeaderViewsCount()));
		// The id must come from the same index as the title above, or the detail screen would show
		// one POI's name with another's credits.
		extras.putInt("KEY_POI_ID", profileList.get(position - listView.getHeaderViewsCount()).id);
		gotoIntent(this.getGuideApplication(), PhotoCreditDetailActivity.class, extras);		
	}
}
