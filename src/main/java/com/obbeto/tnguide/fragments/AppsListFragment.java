/*
 * Shows the app descriptions, sorted by name, in a list that keeps only entries whose small icon
 * loads. onCreateView builds appList, which feeds the adapter, and onItemClick reads the same list
 * by position. A tap either launches the app, if it is installed, or opens its store page.
 */
package com.obbeto.tnguide.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.adapters.AppListAdapter;
import com.obbeto.tnguide.entities.AppDescription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppsListFragment extends GuideFragment implements AdapterView.OnItemClickListener{

	/**
	 * Full list returned by GuideApplication.getAppDescriptions; it is sorted in place before
	 * filtering.
	 */
	List<AppDescription> appDescriptions;	
	/**
	 * Filtered subset bound to the adapter, so a row position in onItemClick indexes this list,
	 * not appDescriptions.
	 */
	ArrayList<AppDescription> appList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_coolcities_apps_list_list, container, false);
		setHeadline(getGuideApplication().getMyAppsTitle());
		// prepare data
		appDescriptions =  GuideApplication.getAppDescriptions(getActivity(),true);		
		// Case-insensitive ordering puts "alpha" before "Beta"; plain compareTo would put "Beta"
		// first because 'B' sorts before 'a'.
		Collections.sort(appDescriptions, new Comparator<AppDescription>() {
            public int compare(AppDescription a1, AppDescription a2) {
            	return a1.name.compareToIgnoreCase(a2.name);
            }
        });
		// apply the theme colour to the headline if the layout has one
		TextView headline = (TextView) contentView.findViewById(R.id.fragment_headline);
		// The layout may have no headline view, so it is only coloured when present, using the
		// first colour scheme entry.
		if (headline != null)
			headline.setBackgroundColor(getGuideApplication().getColorScheme().get(0).colorInt);
		appList = new ArrayList<AppDescription>();			
		// filter out apps where the image can not be loaded
		for (AppDescription app : appDescriptions) {
			// Apps whose getSmallAppIcon returns null are left out and logged, so every row shown
			// has an icon.
			Drawable appIcon = app.getSmallAppIcon(getGuideApplication());
			if (appIcon != null) {				
				appList.add(app);
			} else 
				Log.i(TAG, "not showing app '" + app.name + "' in list - small icon not found");
		}
		ListView listView = (ListView) contentView.findViewById(R.id.simplelist);			 
		AppListAdapter myArrayAdapter = new AppListAdapter(getActivity(),R.layout.simplerow,appList,getGuideApplication().getColorScheme(), getGuideApplication().getMainAppFont());
		listView.setAdapter(myArrayAdapter);
		listView.setOnItemClickListener(this);
		return contentView;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		AppDescription appDescription =  appList.get(i);		
		if (appDescription == null)
			Log.e(TAG, "Unknown list selected with index=" + i);
		else {
			// A null or empty package name gives nothing to launch or look up, so the tap only
			// logs an error.
			if (appDescription.packageName != null && !appDescription.packageName.equalsIgnoreCase("")) {
				// An installed app is started through its launch intent with the launcher category
				// added.
				if (appDescription.isInstalledOnDevice(getActivity())) {
					Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(appDescription.packageName);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					startActivity(intent);
				} else {
					Log.d("MORE_CC_APPS", "packageName:" + appDescription.packageName);
					Log.d("MORE_CC_APPS", "internalID:" +  appDescription.internalID);
					Log.d("MORE_CC_APPS", "schemeURL:" + appDescription.schemeURL);
					try {
						String packagePrefix = (getGuideApplication().isSamsungApp)?"samsungapps://ProductDetail/":"market://details?id=";
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(packagePrefix + appDescription.packageName)));
					} catch (ActivityNotFoundException e) {
						// If no activity handles the store URI, the same package is opened as a
						// Play Store web page instead.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appDescription.packageName )));
					}
				}
			} else {
				Log.e(TAG, "Package name not set for selection appDescription.name=" + appDescription.name);
			}
		}		
		
	}	
}
