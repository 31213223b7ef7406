/*
 * Lists the districts that have POIs as uppercased titles, alongside menu advertisements, and
 * opens a DistrictFragment for the tapped one. The district list and titles are filled only while
 * districts is empty. A click maps the tapped title back to a district id through
 * getDistrictIdByTitle, then posts a NextScreenEvent on the EventBus.
 */
package com.obbeto.tnguide.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.adapters.SimpleColorAdapter;
import com.obbeto.tnguide.entities.District;
import com.obbeto.tnguide.events.NextScreenEvent;
import com.obbeto.tnguide.helpers.Constants;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class DistrictListFragment extends GuideFragmentWithDynamicItems implements AdapterView.OnItemClickListener {

    ArrayList<String> districtTitles = new ArrayList<String>();
    ArrayList<District> districts = new ArrayList<District>();




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_district_list, container, false);

        if (contentView != null) {

            setHeadline(getGuideApplication().getGeoCategorizationTitle());
            setHasOptionsMenu(true);

            // style headline
            TextView headline = (TextView) contentView.findViewById(R.id.fragment_headline);
            if (headline != null)
                headline.setBackgroundColor(getGuideApplication().getColorScheme().get(0).colorInt);

            // Filled only on the first view creation of this instance, so recreating the view does
            // not append the titles again; districts without POIs get no title but still stay in
            // districts.
            if (districts.size() == 0) {
                districts = getGuideApplication().getDistrictList();

                for (District thisDistrict : getGuideApplication().getDistrictList()) {
                    if(thisDistrict.hasPois(getGuideApplication()))
                        districtTitles.add(thisDistrict.title.toUpperCase());

                }

            }

            GuideApplication app = getGuideApplication();
            // If the application has no menu advertisement object, the exception is printed and
            // dynamicItems keeps its previous value.
            try {
                dynamicItems = app.getMenuAdvertisement().districtsMenuAdvertisements;
            } catch (Exception e) {
                e.printStackTrace();
            }
            ListView districtView = (ListView) contentView.findViewById(R.id.districtList);
            SimpleColorAdapter myArrayAdapter = new SimpleColorAdapter(getGuideActivity(), districtTitles, dynamicItems, app.getColorScheme(), app.getMainAppFont());
            districtView.setAdapter(myArrayAdapter);

            districtView.setOnItemClickListener(this);


        }

        return contentView;
    }

    /**
     * Compares the uppercased title of each district in list order and returns the first match's
     * id, or 0 when no title matches.
     */
    private int getDistrictIdByTitle(String title) {
        for (District district : districts) {
            if (district.title.toUpperCase().equals(title)) {

                return district.id;
            }
        }
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();

        // update menu
        getGuideActivity().invalidateOptionsMenu();

    }

    @Override
    public void onContentItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes districtTitles, and the id is sent under "district_id", the key
        // DistrictFragment reads from its arguments, with the new screen placed on the right.
        String position_title = districtTitles.get(position);
        Bundle extras = new Bundle();
        extras.putInt("district_id", getDistrictIdByTitle(position_title));
        EventBus.getDefault().post(new NextScreenEvent(DistrictFragment.class, extras, Constants.FRAGMENT_POSITION.RIGHT));

    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu so this list screen shows no action bar items.
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

}
