/*
 * Routes clicks in a list whose adapter shows dynamic menu items ahead of the subclass's own
 * content rows. Clicks on the first dynamicItems.size() positions are handled here, and the rest
 * are shifted down and passed to onContentItemClick. A dynamic item's action is chosen by what it
 * carries, checked in order: POI ids, tour POI ids, a URL with its openIn mode, then sub-items.
 * Each action either starts an activity or posts a NextScreenEvent on the default EventBus, and
 * activities that cover the screen set the inherited isFullScreenEvent flag, which
 * GuideFragment.onResume clears again.
 */
package com.obbeto.tnguide.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.BrowserActivity;
import com.obbeto.tnguide.activities.CCPoiDetailActivity;
import com.obbeto.tnguide.activities.MapViewTourActivity;
import com.obbeto.tnguide.activities.NonCCPoiDetailActivity;
import com.obbeto.tnguide.entities.DynamicMenuItem;
import com.obbeto.tnguide.entities.Poi;
import com.obbeto.tnguide.events.NextScreenEvent;
import com.obbeto.tnguide.helpers.AndroidUtils;
import com.obbeto.tnguide.helpers.Constants;
import com.obbeto.tnguide.widget.PoiMapMarker;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public abstract class GuideFragmentWithDynamicItems extends GuideFragment implements AdapterView.OnItemClickListener {

    /**
     * Must match, in order, the leading rows of the adapter, because list positions are mapped by
     * index straight into this list.
     */
    protected ArrayList<DynamicMenuItem> dynamicItems = new ArrayList<DynamicMenuItem>();

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Example: with 3 dynamic items, position 2 opens the third dynamic item, and position 5
        // reaches onContentItemClick as position 2.
        if (position < dynamicItems.size()) {
            onDynamicItemClick(dynamicItems.get(position), this.getNextFragmentPosition());
        } else {
            onContentItemClick(parent, view, position - dynamicItems.size(), id);
        }
    }

    /**
     * The given implementation does an actual click action for an dynamic item of a type web, cc or cat.
     *
     * @param dynamicMenuItem The item that actually was touched
     * @param targetFragmentPosition The position the next screen is opened at
     */
    public void onDynamicItemClick(
            DynamicMenuItem dynamicMenuItem, Constants.FRAGMENT_POSITION targetFragmentPosition) {
        // The whole item is serialized to JSON under "dynamic_menu_item_selected", so every screen
        // that is handed these extras below can read the item; the tour map and the external
        // browser intents do not receive them.
        Bundle extras = new Bundle();
        Gson gson = new Gson();
        String selectedDynamicItemAsJson = gson.toJson(dynamicMenuItem);
        extras.putString("dynamic_menu_item_selected", selectedDynamicItemAsJson);

        // The branch order sets precedence: an item with any POI ids is never handled as a tour,
        // URL or submenu, even if those fields are also filled.
        if (dynamicMenuItem.poiIds.size() == 1) {
            Poi poi = this.getGuideApplication().getPoi(dynamicMenuItem.poiIds.get(0));
            if (poi != null) {
                showSinglePoi(poi, extras);
            } else {
                showPoiNotAvailableMsg();
            }
        } else if (dynamicMenuItem.poiIds.size() > 1) {
            // open category with more than one poi
            int availablePois = 0;
            // Counts how many ids resolve to a POI in the app and keeps the last one found.
            // Example: ids {4, 7, 9} where only 7 is found gives availablePois 1 and aFoundPoi 7,
            // which is then opened as if the item had a single id.
            Poi aFoundPoi = null;
            for (int id : dynamicMenuItem.poiIds) {
                Poi thisPoi = this.getGuideApplication().getPoi(id);
                if (thisPoi != null) {
                    aFoundPoi = thisPoi;
                    availablePois++;
                }
            }
            if (availablePois == 1) {
                showSinglePoi(aFoundPoi, extras);
            } else {
                if (availablePois > 1) {
                    // Two or more found POIs open the filter and sort list at the target position;
                    // that screen gets the item JSON, not the resolved POIs.
                    EventBus.getDefault().post(
                            new NextScreenEvent(
                                    PoiFilterSortListFragment.class, extras, targetFragmentPosition));
                } else {
                    // no pois available
                    showPoiNotAvailableMsg();
                }
            }
        } else if (dynamicMenuItem.tourPoiIds.size() > 0) {
            // show tour on map
            this.isFullScreenEvent = true;
            // The tour map receives only markers for the tour POIs that were found, plus an empty
            // title.
            Intent intent = new Intent(getActivity(), MapViewTourActivity.class);
            intent.putExtra(
                    "KEY_MAP_MARKERS", tourMarkersForIds(dynamicMenuItem.tourPoiIds));
            intent.putExtra("KEY_TITLE", "");
            startActivity(intent);
        } else {
            // A null url counts as empty.
            if (dynamicMenuItem.url != null && !dynamicMenuItem.url.equals("")) {
                // A null, empty or "browser" openIn opens the URL in an external app; if no app
                // can handle it, only an error is logged and the user sees nothing.
                if (dynamicMenuItem.openIn == null
                        || dynamicMenuItem.openIn.equals("")
                        || dynamicMenuItem.openIn.equals("browser")) {
                    Log.d(TAG, "openIn = null or empty or set to browser. Calling external browser.");
                    //EXTERNAL BROWSER
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(dynamicMenuItem.url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        Log.e(TAG, "Error on starting activity. message=" + anfe.getMessage());
                    }
                } else if (dynamicMenuItem.openIn.equals("page") ||
                        (dynamicMenuItem.openIn.equals("list") &&
                                !AndroidUtils.isTabletDevice(getActivity()))) {
                    //MENULIST & MENUPAGE
                    isFullScreenEvent = true;
                    Log.d(TAG, "openIn=page or it's a phone and openIn=list. Calling internal full screen browser.");

                    // On phones both "page" and "list" open the full-screen internal browser,
                    // which gets the URL and the item's label as its title.
                    extras.putString("KEY_URL", dynamicMenuItem.url);
                    extras.putString("KEY_TITLE", dynamicMenuItem.label);
                    this.getGuideActivity().gotoIntent
                            (getActivity(), new Intent(getActivity(), BrowserActivity.class), extras, 0);
                } else {
                    // On tablets "list" loads the URL into a WebViewFragment at the target
                    // position; any other openIn value matches no branch and no screen is opened.
                    if (dynamicMenuItem.openIn.equals("list") &&
                            AndroidUtils.isTabletDevice(getActivity())) {
                        Log.d(TAG, "openIn=list and it's a tablet. Opening it in the right column.");

                        extras.putString("KEY_URL", dynamicMenuItem.url);
                        EventBus.getDefault().post(
                                new NextScreenEvent
                                        (WebViewFragment.class, extras, targetFragmentPosition));
                    }
                }
            } else {
                // Without a URL, sub-items open a submenu screen; an item with no POIs, tour, URL
                // or sub-items only logs its label.
                if (dynamicMenuItem.subItems.size() > 0) {
                    // open submenu
                    EventBus.getDefault().post(
                            new NextScreenEvent
                                    (DynamicSubmenuFragment.class, extras, targetFragmentPosition));
                } else {
                    // do nothing
                    Log.i(TAG, "no action specified for touch on dynamic menu item '" + dynamicMenuItem.label + "'");
                }
            }
        }
    }

    /**
     * Ids that the app cannot resolve are skipped, so the marker list may be shorter than the id
     * list, or empty.
     */
    private ArrayList<PoiMapMarker> tourMarkersForIds(ArrayList<Integer> poiIdList) {
        ArrayList<PoiMapMarker> markerList = new ArrayList<PoiMapMarker>();
        for (Integer i : poiIdList) {
            Poi poi = this.getGuideApplication().getPoi(i);
            if (poi != null) {
                markerList.add(new PoiMapMarker(poi));
            }
        }
        return markerList;
    }

    /**
     * Both detail activities get the POI id and from_tour_view set to false on top of the item
     * JSON; only the CC detail marks a full-screen event.
     */
    private void showSinglePoi(Poi poi, Bundle extras) {
        extras.putInt("KEY_POI_ID", poi.id);
        extras.putBoolean("from_tour_view", false);

        if (poi.cc_poi) {
            // show cc poi
            this.isFullScreenEvent = true;
            Intent intent = new Intent(getActivity(), CCPoiDetailActivity.class);
            intent.putExtras(extras);
            startActivity(intent);
        } else {
            // show non cc poi
            Intent intent = new Intent(getActivity(), NonCCPoiDetailActivity.class);
            intent.putExtras(extras);
            startActivity(intent);
        }
    }

    /**
     * Shown when none of the item's POI ids resolve to a POI in the app, using the long toast
     * duration.
     */
    private void showPoiNotAvailableMsg() {
        Toast.makeText(getActivity(), R.string.LOC_MISSING_POI_IN_FREE_VERSION_MSG, Toast.LENGTH_LONG).show();
    }

    /**
     * Can be used by implementations to trigger click events for standard additional items
     * of the fragment, like searching etc.
     *
     * @param adapterView The AdapterView where the click happened
     * @param view        The view that triggered the action
     * @param position    Position of the item, not counting the dynamic items
     * @param id          Row id of the clicked item
     */
    public abstract void onContentItemClick(AdapterView<?> adapterView, View view, int position, long id);
}
