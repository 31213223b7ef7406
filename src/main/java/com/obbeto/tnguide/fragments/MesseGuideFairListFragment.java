/*
 * Builds a one-column list of uppercase fair names in one of three modes read from the arguments:
 * the calendar list, the other-locations submenu, or the main fair list. onCreateView fills
 * fairNameIdMap with id-to-title pairs from the application's fair map and copies its values, in
 * insertion order, into the adapter. onItemClick turns a row position back into an id through that
 * same order and posts a NextScreenEvent for the next screen. The mode flags set in onCreateView
 * also pick the click target, so the view must be built before any click arrives.
 */
package com.obbeto.tnguide.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.adapters.FairNameAdapter;
import com.obbeto.tnguide.entities.Fair;
import com.obbeto.tnguide.events.NextScreenEvent;
import com.obbeto.tnguide.helpers.Constants;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The fair list is shown.
 * This fragment is also used for the calendar menu and for the other fair locations in China.
 * Automatically decides what to show based on the arguments and the Fair model type.
 * 
 */
public class MesseGuideFairListFragment extends GuideFragment implements AdapterView.OnItemClickListener {
    
    /** Map key of the entry leading to the other fair locations */
    private static String KEY_OTHER_LOCATIONS = "OTHERS_LCATIONS";

    /**
     * Map key of the entry leading to the international fairs list; it is appended last in the
     * main list and detected by onItemClick.
     */
    private static String KEY_INTERNATIONAL = "INTERNATIONAL";
    
    /** LinkedHashMap which keeps the fair names and their ids in correct order */
    private LinkedHashMap<String, String> fairNameIdMap = new LinkedHashMap<String, String>();

    /**
     * Set from KEY_CALENDAR; in this mode fairs of type 0 and 3 are listed and every row opens the
     * event calendar.
     */
    private boolean isCalendarMenu;
    /**
     * Set from KEY_OTHER_FAIR_LOCATIONS, which onItemClick itself passes when the other-locations
     * row is clicked.
     */
    private boolean isOtherLocationsSubMenu;

    /**
     * Called when the view is created by Android OS.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.simple_list, container, false);
        if (contentView == null) {
          return null;
        }

        // Without arguments both flags stay false and the main fair list is shown; a missing key
        // also reads as false.
        Bundle arguments = getArguments();
        if (arguments != null) {
            isCalendarMenu = arguments.getBoolean("KEY_CALENDAR");
            isOtherLocationsSubMenu = arguments.getBoolean("KEY_OTHER_FAIR_LOCATIONS");
        }
        if (isCalendarMenu) {
            setHeadline(R.string.LOC_MESSEGUIDE_CALENDAR_TITLE);
        }
        else if (isOtherLocationsSubMenu) {
            setHeadline(R.string.LOC_MESSEGUIDE_OTHER_LOCATIONS_IN_CHINA_TITLE);
        }
        else {
            setHeadline(R.string.title_category_muenchen_international);
        }

        // A null or empty fair map removes this fragment and returns no view, since there would be
        // nothing to list or click.
        HashMap<String, Fair> fairMap = getGuideApplication().getFairList();
        if (fairMap == null) {
            Log.e(TAG, "FairList is null");
            removeFragment();
            return null;
        }
        if (fairMap.isEmpty()) {
            Log.e(TAG, "FairList is empty");
            removeFragment();
            return null;
        }
        // collect the fairs to be listed
        if (!isCalendarMenu && GuideApplication.isMesseguideShanghai) {
            if (isOtherLocationsSubMenu) {
                for (Fair f : fairMap.values()) {
                    if (f.type == 3) {
                        fairNameIdMap.put(f.id, f.title.toUpperCase());
                        
                    }
                }
            }
            else {
                fairNameIdMap.put("sniec",    fairMap.get("sniec").title.toUpperCase());
                fairNameIdMap.put(KEY_OTHER_LOCATIONS, this.getString(R.string.LOC_MESSEGUIDE_OTHER_LOCATIONS_IN_CHINA_TITLE).toUpperCase());
                fairNameIdMap.put("mmi",      this.getString(R.string.LOC_MESSEGUIDE_LOCATION_IN_MUNICH_TITLE).toUpperCase());
            }
        }
        else {
            // HashMap iteration order decides the row order here, not the order in which the fairs
            // were loaded.
            for (Fair f : fairMap.values()) {
                if (f.type == 0 || f.type == 3) {
                    fairNameIdMap.put(f.id, f.title.toUpperCase());
                }
            }
        }

        // append international locations item
        if (!isCalendarMenu && !isOtherLocationsSubMenu)
            fairNameIdMap.put(KEY_INTERNATIONAL, this.getString(R.string.LOC_MESSEGUIDE_INTERNATIONAL_LOCATIONS_TITLE).toUpperCase());

        ListView lv = (ListView) contentView.findViewById(R.id.simplelist);
        ArrayList<String> nameList = new ArrayList<String>();
        // Values are copied in the map's insertion order, which onItemClick relies on. Example for
        // the Shanghai main list: rows 0 to 3 are sniec, other locations, mmi and international.
        for (String name : fairNameIdMap.values()) {
            nameList.add(name);
        }
        // create custom adapter
        FairNameAdapter customAdapter = new FairNameAdapter(getActivity(), R.layout.messe_muenchen_row_item, R.id.text, nameList);
        lv.setAdapter(customAdapter);
        lv.setOnItemClickListener(this);
        return contentView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Relies on key order matching row order; position 1 of the Shanghai main list yields
        // KEY_OTHER_LOCATIONS.
        String selectedId = (String) fairNameIdMap.keySet().toArray()[position];
        // create arguments bundle and pass the title and the location id
        Bundle args = new Bundle();
        args.putString("KEY_TITLE", fairNameIdMap.get(selectedId));
        args.putString("KEY_LOCATION", selectedId);
        
        Class clazz;
        
        // Both submenus send every row to one target and return before the key checks below; if
        // both flags are set, the calendar wins.
        if (isCalendarMenu || isOtherLocationsSubMenu) {
            clazz = isCalendarMenu ? MesseGuideEventCalendarFragment.class : MesseGuideMajorFairFragment.class;
            EventBus.getDefault().post(new NextScreenEvent(clazz, args, Constants.FRAGMENT_POSITION.RIGHT));
            return;
        }
        else if (selectedId.equals(KEY_INTERNATIONAL)) {
            clazz = MesseGuideInternationalFairsFragment.class;
            // This event carries no args, so no title or location reaches the international list.
            EventBus.getDefault().post(new NextScreenEvent(clazz, Constants.FRAGMENT_POSITION.RIGHT));
        }
        else if (selectedId.equals(KEY_OTHER_LOCATIONS)) {
            // Reopens this same fragment in the other-locations mode.
            args.putBoolean("KEY_OTHER_FAIR_LOCATIONS", true);
            clazz = MesseGuideFairListFragment.class;
            EventBus.getDefault().post(new NextScreenEvent(clazz, args, Constants.FRAGMENT_POSITION.RIGHT));
        }
        else if (GuideApplication.isMesseguideShanghai && selectedId.equals("mmi")) {
            clazz = MesseGuideMinorFairFragment.class;
            EventBus.getDefault().post(new NextScreenEvent(clazz, args, Constants.FRAGMENT_POSITION.RIGHT));
        }
        else {
            clazz = MesseGuideMajorFairFragment.class;
            EventBus.getDefault().post(new NextScreenEvent(clazz, args, Constants.FRAGMENT_POSITION.RIGHT));
        }                    
    }
}
