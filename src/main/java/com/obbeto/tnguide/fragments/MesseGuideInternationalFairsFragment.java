/*
 * Lists the fairs of type 1 and prepares map markers for every fair whose type is not 0, so the
 * world map can show more fairs than the list does. onCreateView fills fairList and markerList
 * from the application's fair map. onItemClick reads fairList by row position, which works because
 * the adapter is built over that same list, and onClick hands markerList to the map activity. Both
 * handlers use lists built in onCreateView, so they depend on it having run.
 */
package com.obbeto.tnguide.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.MapViewActivity;
import com.obbeto.tnguide.adapters.FairAdapter;
import com.obbeto.tnguide.entities.Fair;
import com.obbeto.tnguide.events.NextScreenEvent;
import com.obbeto.tnguide.helpers.Constants;
import com.obbeto.tnguide.widget.PoiMapMarker;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class MesseGuideInternationalFairsFragment extends GuideFragment implements AdapterView.OnItemClickListener {

    /**
     * Fairs of type 1 in HashMap iteration order; this is also the adapter's backing list, so its
     * indexes are row positions.
     */
    ArrayList<Fair>           fairList;
    /**
     * Markers for all fairs whose type is not 0, including fairs that are absent from fairList.
     */
    ArrayList<PoiMapMarker>   markerList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.activity_international_fairs, container, false);
        if (contentView == null) {
          return null;
        }
        // Set headline
        setHeadline(R.string.LOC_MESSEGUIDE_INTERNATIONAL_LOCATIONS_TITLE);
        
        TextView textview = (TextView)contentView.findViewById(R.id.worldmap);
        // The world map title is uppercased for display, while onClick passes it on unchanged.
        textview.setText(getGuideApplication().getWorldMapTitle().toUpperCase());

        // get the fair list
        HashMap<String, Fair> fairMap = getGuideApplication().getFairList();

        // initialize the list
        fairList = new ArrayList<Fair>();
        markerList = new ArrayList<PoiMapMarker>();
        
        GuideApplication app = getGuideApplication();
        
        // add all international fairs to the filtered list
        for (Fair f : fairMap.values()) {
            if (f.type == 1) {
                fairList.add(f);
            }
            // notice that there are also fairs in the world map without being shown in the international list
            if (f.type != 0) {
                PoiMapMarker newMarker = new PoiMapMarker(f, app);
                markerList.add(newMarker);
            }
            
        }
        ListView lv = (ListView) contentView.findViewById(R.id.international_list);
        // create custom adapter
        FairAdapter customAdapter = new FairAdapter(
                /* context     */ getActivity(), 
                /* ID file     */ R.layout.include_2line_list_item, 
                /* TextView ID */ R.id.text, 
                /* object list */ fairList);
        lv.setAdapter(customAdapter);
        lv.setOnItemClickListener(this);
        return contentView;
    }

    @Override
    public void onClick(View v) {
        // Opens the map activity with the raw title and all markers; putParcelableArrayList
        // requires PoiMapMarker to be Parcelable.
        if (v.getId() == R.id.worldmap) {
            // get the world map title
            String worldMapTitle = getGuideApplication().getWorldMapTitle();

            Bundle newContent = new Bundle();
            newContent.putString("KEY_TITLE", worldMapTitle);
            newContent.putParcelableArrayList("KEY_MAP_MARKERS", markerList);
            
            EventBus.getDefault().post(new NextScreenEvent(MapViewActivity.class, newContent));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        Bundle newContent = new Bundle();
        // Only the fair id is passed, so the minor fair view gets no title from here.
        newContent.putString("KEY_LOCATION", fairList.get(pos).id);
        EventBus.getDefault().post(new NextScreenEvent(MesseGuideMinorFairFragment.class, newContent, Constants.FRAGMENT_POSITION.RIGHT));
    }
}
