/*
 * Shows the top level of the photo credits: a cover entry followed by one row per category.
 * onCreate builds entryList with the uppercased cover title at index 0 and the category names
 * after it in getCategories order. It then attaches a plain adapter in the Messe app or a
 * OneLineAdapter otherwise. A tap on the cover opens PhotoCreditDetailActivity with only a title;
 * a tap on a category passes that category to PhotoCreditsActivity.
 */
package com.obbeto.tnguide.activities;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import com.obbeto.tnguide.helpers.Constants;

import java.util.ArrayList;

public class PhotoCreditsCategoryActivity extends GuideActivity implements OnItemClickListener
{
	ListView listView;		
	/**
	 * Index 0 is the cover and index i+1 is category i, an offset that onItemClick undoes.
	 */
	ArrayList<String> entryList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.simple_list);	   
	    this.getSupportActionBar().setTitle(this.getString(R.string.LOC_PHOTO_CREDITS).toUpperCase());
	    
	    entryList = new ArrayList<String>();
	    entryList.add(this.getString(R.string.LOC_COVER_BUTTON_TITLE).toUpperCase());//cover Photo
	    // Category order here must match getCategories() at click time, since onItemClick indexes
	    // that list again.
	    for (Category cat : getGuideApplication().getCategories())
        {
        	entryList.add(cat.localizedName);
        }	    
	    
		listView = (ListView) findViewById(R.id.simplelist);
		//the (simple) Messe app uses a plain list:
		if (GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP)
		{
			ArrayAdapter<String> myArrayAdapter = new ArrayAdapter<String>(this, R.layout.simplerow, entryList);
			listView.setAdapter(myArrayAdapter);
		}
		else
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// Defaults to false, so without a stored preference no disclaimer header is added.
			boolean onlineMode = prefs.getBoolean(getString(R.string.PREF_ONLINE_MODE), false);
			if (onlineMode)
			{
				//disclaimer header above the list
				TextView creditDisclaimerText = new TextView(this);
				creditDisclaimerText.setTextColor(Color.WHITE);
				creditDisclaimerText.setText(this.getString(R.string.LOC_CREDIT_DISCLAIMER_BUTTON_TITLE));
				creditDisclaimerText.setPadding(12, 12, 12, 12);
				creditDisclaimerText.setGravity(Gravity.CENTER_HORIZONTAL);
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
				creditDisclaimerText.setLayoutParams(layoutParams);
				// The header is added only in online mode outside the Messe app, so it shifts
				// every click position by one. It is not selectable, so a tap on it opens nothing.
				listView.addHeaderView(creditDisclaimerText, null, false);
			}
			
	    	listView.setAdapter(new OneLineAdapter (this, entryList, String.class, getGuideApplication().getColorScheme().get(1), getGuideApplication().getMainAppFont()));
		}
		
		listView.setOnItemClickListener(this);
	}	
	
	@Override
	protected void onResume() 
	{
	    super.onResume();		    
	    this.getSupportActionBar().setTitle(this.getString(R.string.LOC_PHOTO_CREDITS).toUpperCase());
	}  
	
	// Opens the cover credit or the selected category's credit list
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		Bundle extras = new Bundle(); 
		// Detects the cover by its text rather than by index; the entry was uppercased when added,
		// so the comparison has to ignore case.
		if (entryList.get(position - listView.getHeaderViewsCount()).equalsIgnoreCase(getString(R.string.LOC_COVER_BUTTON_TITLE)))
		{
			// The detail screen recognises the cover by this title alone; no POI id is sent.
			extras.putString("KEY_TITLE", getString(R.string.LOC_COVER_BUTTON_TITLE));
			gotoIntent(this.getGuideApplication(), PhotoCreditDetailActivity.class, extras);
		}
		else
		{
			// Subtracts one for the cover row as well as the header count. Example: with the
			// header, position 3 is entry 2 and category 1; without it, position 3 is category 2.
			extras.putParcelable("KEY_CATEGORY", getGuideApplication().getCategories().get(position - 1 - listView.getHeaderViewsCount()));
			gotoIntent(this.getGuideApplication(), PhotoCreditsActivity.class, extras);
		}		        
	}
}
