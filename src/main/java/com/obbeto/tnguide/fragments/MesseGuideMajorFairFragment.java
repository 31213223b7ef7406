/*
 * Builds a seven-entry menu for one fair and sends each tap to a screen, a dialog or an email
 * chooser. The fair is looked up in the application's fair map by the "KEY_LOCATION" argument.
 * onItemClick maps the tapped position back to its label and compares it with the localized
 * strings. Most routes post a NextScreenEvent on the default EventBus with the fragment's own
 * argument bundle. Keys that one tap puts into that bundle (markers, title, single-sitemap flag)
 * stay in it for later taps.
 */
package com.obbeto.tnguide.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.ApproachActivity;
import com.obbeto.tnguide.activities.MapViewActivity;
import com.obbeto.tnguide.activities.MesseGuideFairImpressionsActivity;
import com.obbeto.tnguide.activities.MesseGuideSiteMapActivity;
import com.obbeto.tnguide.entities.Fair;
import com.obbeto.tnguide.events.NextScreenEvent;
import com.obbeto.tnguide.helpers.Constants;
import com.obbeto.tnguide.widget.FourPlusOneButtonsDialog;
import com.obbeto.tnguide.widget.PoiMapMarker;
import com.obbeto.tnguide.widget.ThreeButtonsDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MesseGuideMajorFairFragment extends GuideFragment implements AdapterView.OnItemClickListener {

	Fair fair;
	String[] values = null;
	Bundle extras;
	ThreeButtonsDialog popup;
	FourPlusOneButtonsDialog sitePlansPopup;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {        
		View contentView = inflater.inflate(R.layout.simple_list, container, false);
        if (contentView == null) {
			return null;
		}
        
        extras = getArguments();		
		// The fair stays null when the key is not in the map, so the headline is only set for a
		// known fair.
		fair = getGuideApplication().getFairList().get(extras.getString("KEY_LOCATION"));
		if (fair != null) setHeadline(fair.title);
		
		// The array order fixes each row's position, and onItemClick reads the label back from
		// this same array by position. The labels are uppercased for display only.
		values = new String[] {
				getString(R.string.LOC_MESSEGUIDE_FAIR_IMPRESSIONS).toUpperCase(),
				getString(R.string.LOC_MESSEGUIDE_FAIR_LOCATION).toUpperCase(),
				getString(R.string.LOC_MESSEGUIDE_FAIR_ARRIVAL).toUpperCase(),
				getString(R.string.LOC_MESSEGUIDE_FAIR_SERVICE).toUpperCase(),
				getString(R.string.LOC_MESSEGUIDE_FAIR_CONTACT).toUpperCase(),
				getString(R.string.LOC_MESSEGUIDE_FAIR_EVENT_CALENDAR).toUpperCase(),
				getString(R.string.LOC_MESSEGUIDE_FAIR_SITE_PLAN).toUpperCase()
		};

		ListView listView = (ListView) contentView.findViewById(R.id.simplelist);
		ArrayAdapter<String> myArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simplerow, values);
		listView.setAdapter(myArrayAdapter);
		listView.setOnItemClickListener(this);
		
		return contentView;		
	}

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {       
		String selection = values[position];

		// equalsIgnoreCase is needed because the stored labels are uppercased while getString
		// returns the original case. Each branch therefore matches only while the seven strings
		// differ from one another.
		if (getString(R.string.LOC_MESSEGUIDE_FAIR_IMPRESSIONS).equalsIgnoreCase(selection)) {
			EventBus.getDefault().post(new NextScreenEvent(MesseGuideFairImpressionsActivity.class, extras));
		}
		else if (getString(R.string.LOC_MESSEGUIDE_FAIR_LOCATION).equalsIgnoreCase(selection)) {
			// The map screen receives the marker list through the bundle under "KEY_MAP_MARKERS".
			// Here it holds just this fair's marker, so the capacity is 1.
			ArrayList<PoiMapMarker> markers = new ArrayList<PoiMapMarker>(1);
			markers.add(new PoiMapMarker(fair, getGuideApplication()));
			extras.putParcelableArrayList("KEY_MAP_MARKERS", markers);
			EventBus.getDefault().post(new NextScreenEvent(MapViewActivity.class, extras));
		}
		else if (getString(R.string.LOC_MESSEGUIDE_FAIR_ARRIVAL).equalsIgnoreCase(selection)) {
			EventBus.getDefault().post(new NextScreenEvent(ApproachActivity.class, extras, Constants.FRAGMENT_POSITION.RIGHT));
    	}
		else if (getString(R.string.LOC_MESSEGUIDE_FAIR_SERVICE).equalsIgnoreCase(selection)) {
			popup = new ThreeButtonsDialog(getActivity(), R.string.LOC_MESSEGUIDE_FAIR_SERVICE, fair);
		}
		else if (getString(R.string.LOC_MESSEGUIDE_FAIR_CONTACT).equalsIgnoreCase(selection)) {
        
			// Starts false so that a missing PackageManager leads to the email route, as it does
			// on a device without telephony.
			boolean result = false;
	        PackageManager packageManager = getActivity().getPackageManager();
	        if (packageManager != null) {
	            result = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	        }
	        
			if (result) {
				popup = new ThreeButtonsDialog(getActivity(), R.string.LOC_MESSEGUIDE_FAIR_CONTACT, fair);	
			}
			else {
				// Without telephony the contact entry skips the dialog and opens a chooser for a
				// mailto: URI built from the fair's address.
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
				emailIntent.setData(Uri.parse("mailto:" + fair.eMail));
				getActivity().startActivity(Intent.createChooser(emailIntent,"email"));
			}
		}
        else if (getString(R.string.LOC_MESSEGUIDE_FAIR_EVENT_CALENDAR).equalsIgnoreCase(selection)) {
        	// The event calendar screen reads its title from "KEY_TITLE", set here to the
        	// uppercased fair title.
        	extras.putString("KEY_TITLE", fair.title.toUpperCase());
        	EventBus.getDefault().post(new NextScreenEvent(MesseGuideEventCalendarFragment.class, extras, Constants.FRAGMENT_POSITION.RIGHT));
        }
        else if (getString(R.string.LOC_MESSEGUIDE_FAIR_SITE_PLAN).equalsIgnoreCase(selection)) {
        	// Fair ids in this list open the multi-plan dialog, matched case-insensitively: an id
        	// of "MOC" matches "moc". The return ends the handler so the single-sitemap screen is
        	// not posted too.
        	String[] IDs = new String[] {"icm", "moc", "cncc"};
        	for (String id: IDs) {
        		if (fair.id.equalsIgnoreCase(id)) {
        			sitePlansPopup = new FourPlusOneButtonsDialog(getGuideActivity(), extras, fair.id);
        			return;
        		}
        	}

        	// Any other fair gets this flag, telling the site map screen that there is only one
        	// map.
        	extras.putBoolean("KEY_FAIR_HAS_SINGLE_SITEMAP", true);
        	EventBus.getDefault().post(new NextScreenEvent(MesseGuideSiteMapActivity.class, extras));
        }
	}
		
}
