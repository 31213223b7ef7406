/*
 * Shows the user's saved tour as a reorderable drag-and-drop list of POIs, built from the stored
 * tour ids when the view is created. Every reorder, removal or confirmed delete writes the
 * adapter's current id order back through PersistentStorageHandler. Tapping a row opens a CC or
 * non-CC detail screen, picked by the POI's cc_poi flag. The start button and the map menu item
 * turn poiList into map markers for the map activities. Sharing needs at least two stops and a
 * connection, and sends a shortened directions link plus a sentence listing the stops.
 */
package com.obbeto.tnguide.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.CCPoiDetailActivity;
import com.obbeto.tnguide.activities.MapViewActivity;
import com.obbeto.tnguide.activities.MapViewTourActivity;
import com.obbeto.tnguide.activities.NonCCPoiDetailActivity;
import com.obbeto.tnguide.adapters.DragNDropAdapter;
import com.obbeto.tnguide.data.PersistentStorageHandler;
import com.obbeto.tnguide.entities.Poi;
import com.obbeto.tnguide.helpers.DragListener;
import com.obbeto.tnguide.helpers.DropListener;
import com.obbeto.tnguide.helpers.Google;
import com.obbeto.tnguide.helpers.RemoveListener;
import com.obbeto.tnguide.widget.DragNDropListView;
import com.obbeto.tnguide.widget.PoiMapMarker;

import java.util.ArrayList;

/**
 * Handles row taps through onItemClick and button taps through onClick, where only the views with
 * ids delete and start_tour have branches.
 */
public class MyTourFragment extends GuideFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    DragNDropListView dragNDropListView;
    DragNDropAdapter dndAdapter;
    /**
     * The same list object is passed to the adapter and is read directly by getPoiMapMarkerList
     * and getTourStops, while saves use the adapter's getPoiIds.
     */
    ArrayList<Poi> poiList = new ArrayList<Poi>();
    Menu menu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflated without attaching to container, because the fragment system adds the returned
        // view itself.
        View mainView = inflater.inflate(R.layout.activity_my_tour, container, false);
        if (mainView == null) {
            return null;
        }

        setHeadline(R.string.LOC_MY_TOUR);
        setHasOptionsMenu(true);

        TextView headline = (TextView) mainView.findViewById(R.id.fragment_headline);
        if (headline != null) {
            // Entry 0 of the colour scheme colours the headline, and entry 1 colours the start
            // button and the list adapter.
            headline.setBackgroundColor(getGuideApplication().getColorScheme().get(0).colorInt);
        }

        // Stored ids with no loaded POI are dropped here, so poiList can be shorter than the
        // stored list until it is saved again. A recreated view starts from the stored list again.
        poiList.clear();
        // The stored ids are read in order, so the stored order is the order shown on screen.
        ArrayList<Integer> mylist = PersistentStorageHandler.getCachedTourList(getActivity());
        for (Integer i : mylist) {
            Poi p = getGuideApplication().getPoi(i);
            if (p != null) {
                poiList.add(p);
            }
        }

        TextView startTour = (TextView) mainView.findViewById(R.id.start_tour);
        // The localized label is upper-cased at runtime rather than stored that way.
        startTour.setText(getString(R.string.LOC_TOUR_START).toUpperCase());
        startTour.setTextColor(Color.WHITE);
        startTour.setBackgroundColor(getGuideApplication().getColorScheme().get(1).colorInt);

        dragNDropListView = (DragNDropListView) mainView.findViewById(R.id.dndlist);
        // The adapter is given the row layout and label id, the shared poiList, colour scheme
        // entry 1 and the app font.
        dndAdapter = new DragNDropAdapter(getActivity(), new int[]{R.layout.dragitem}, new int[]{R.id.label}
                , poiList
                , getGuideApplication().getColorScheme().get(1)
                , getGuideApplication().getMainAppFont());
        dragNDropListView.setAdapter(dndAdapter);
        dragNDropListView.setOnItemClickListener(this);
        // Each drop, swipe-remove and drag callback below is wired here, and drop and remove both
        // persist the new order.
        dragNDropListView.setDropListener(mDropListener);
        dragNDropListView.setRemoveListener(mRemoveListener);
        dragNDropListView.setDragListener(mDragListener);

        return mainView;
    }

    @Override
    public void onResume() {
        Boolean removedCorruptedData = false;
        super.onResume();
        // Rebuilds the action bar through onPrepareOptionsMenu so the edit icon matches the
        // adapter's current edit mode.
        getGuideActivity().invalidateOptionsMenu();
        for (int i = 0; i < poiList.size(); i++) { // drop null entries from the tour list
            if (poiList.get(i) == null) {
                poiList.remove(i);
                removedCorruptedData = true;
            }
        }
        // Storage is rewritten only when something was actually dropped, which avoids a write on
        // every resume.
        if (removedCorruptedData) {
            dndAdapter.notifyDataSetChanged();
            PersistentStorageHandler.saveCachedTourList(getActivity(), dndAdapter.getPoiIds());
        }
    }

    private DropListener mDropListener = new DropListener() {

        public void onDrop(int from, int to) {

            if (dndAdapter != null) {
                // The adapter moves the item from index from to index to first, so getPoiIds then
                // returns the new order to be saved.
                dndAdapter.onDrop(from, to);
                PersistentStorageHandler.saveCachedTourList(getActivity(), dndAdapter.getPoiIds());
            }

        }
    };

    private RemoveListener mRemoveListener = new RemoveListener() {
        public void onRemove(int which) {

            // Removal happens immediately here with no confirmation, unlike the delete button,
            // which asks first.
            dndAdapter.onRemove(which);
            PersistentStorageHandler.saveCachedTourList(getActivity(), dndAdapter.getPoiIds());
        }
    };

    private DragListener mDragListener = new DragListener() {

        int backgroundColor = -1;

        public void onStartDrag(View itemView) {
            // The dragged row is hidden while it is moved and made visible again in onStopDrag.
            itemView.setVisibility(View.INVISIBLE);
        }

        public void onStopDrag(View itemView) {
            itemView.setVisibility(View.VISIBLE);
        }

        public void onDrag(int x, int y, ListView listView) {

        }
    };

    @Override
    public void onClick(View v) {
        // The delete button's tag is read as the Integer list position of its row.
        if (v.getId() == R.id.delete) {
            final int position = (Integer) v.getTag();

            AlertDialog.Builder builder = new AlertDialog.Builder(getGuideActivity());
            // The row is removed and the new order saved only when the positive button is pressed,
            // and cancelling changes nothing.
            builder.setTitle(getString(R.string.LOC_DELETE_BUTTON) + "?").setPositiveButton(R.string.LOC_DELETE_BUTTON,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dndAdapter.onRemove(position);
                            PersistentStorageHandler.saveCachedTourList(getActivity(), dndAdapter.getPoiIds());
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.LOC_CANCEL_BUTTON_TITLE, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            }).setCancelable(false).setInverseBackgroundForced(true).show();
        } else if (v.getId() == R.id.start_tour) {
            // A tour needs at least two stops: with 0 or 1 an info dialog is shown and the method
            // returns before any map is opened.
            if (dndAdapter.getCount() < 2) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getGuideActivity());
                builder.setTitle(R.string.LOC_INFO_TITLE).setMessage(R.string.LOC_TOUR_INSUFFICIENT_POIS_MSG).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).setInverseBackgroundForced(true).show();
                return;
            }
        }

        // The switch below only has a start_tour case, so a delete click with two or more items
        // does nothing further here.
        if (dndAdapter.getCount() >= 2) {
            Bundle b;
            Intent i;

            switch (v.getId()) {
                case R.id.start_tour:
                    // The tour map is started only while the fragment is visible, with the markers
                    // and title bundled by preparePois.
                    if (isVisible()) {
                        b = preparePois();
                        i = new Intent(getActivity(), MapViewTourActivity.class);
                        i.putExtras(b);
                        startActivity(i);
                    }
                    break;
            }
        }
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        // Guards against a position past the adapter's end, for example a tap arriving after a
        // removal shrank the list.
        if (position >= dndAdapter.getCount()) {
            Log.e(TAG, "Could not open entry. Out of bounds");
            return;
        }

        Log.d(TAG, "Click on item received.");
        Poi poi = dndAdapter.getItem(position);
        if (poi == null) {
            Log.e(TAG, "POI=null. Why?");
            return;
        } else {
            // Open the detail view matching the type of the selected POI
            Bundle extras = new Bundle();
            extras.putInt("KEY_POI_ID", poi.id);
            // The detail screen receives the POI id plus a from_tour_view flag, which is set to
            // false here.
            extras.putBoolean("from_tour_view", false);

            // A true cc_poi opens CCPoiDetailActivity, and a false one opens
            // NonCCPoiDetailActivity.
            if (poi.cc_poi) {
                Intent nextActivity = new Intent(getActivity(), CCPoiDetailActivity.class);
                nextActivity.putExtras(extras);
                startActivity(nextActivity);
            } else {
                Intent nextActivity = new Intent(getActivity(), NonCCPoiDetailActivity.class);
                nextActivity.putExtras(extras);
                startActivity(nextActivity);
            }
        }
    }

    /**
     * Builds the action bar menu while the fragment is visible, otherwise clears it.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (isVisible()) {
            menu.clear();

            getGuideActivity().getSupportMenuInflater().inflate(R.menu.actionbar_my_tour, menu);
            MenuItem editButton = menu.findItem(R.id.menu_edit);

            // The adapter is null if the menu is prepared before onCreateView ran, and in that
            // case the plain edit icon is shown.
            if (dndAdapter != null && dndAdapter.isInEditMode()) {
                editButton.setIcon(R.drawable.edit_icon_pressed);
            } else {
                editButton.setIcon(R.drawable.edit_icon);
            }
        } else {
            menu.clear();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Menu actions are handled only while visible, and a hidden fragment returns false so
        // other handlers can take the item.
        if (isVisible()) {
            switch (item.getItemId()) {
                case R.id.menu_map:
                    // Unlike start_tour, the map item has no minimum count, so a tour with zero or
                    // one stop still opens MapViewActivity.
                    Bundle b = preparePois();
                    Intent i = new Intent(getActivity(), MapViewActivity.class);
                    i.putExtras(b);
                    startActivity(i);
                    break;
                case R.id.menu_share:
                    // Sharing takes the same two-stop minimum, then needs isOnline because getUrl
                    // shortens the link through Google.shorten.
                    if (dndAdapter.getCount() < 2) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getGuideActivity());
                        builder.setTitle(R.string.LOC_INFO_TITLE).setMessage(R.string.LOC_TOUR_INSUFFICIENT_POIS_MSG).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).setCancelable(false).setInverseBackgroundForced(true).show();
                    } else if (getGuideApplication().isOnline()) {
                        share();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getGuideActivity());
                        builder.setTitle(R.string.LOC_INFO_TITLE).setMessage(R.string.LOC_NO_CONNECTION_TITLE).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).setCancelable(false).setInverseBackgroundForced(true).show();
                    }
                    break;
                case R.id.menu_edit:
                    // Flips edit mode, and the menu invalidation that follows swaps the edit icon
                    // to match.
                    dndAdapter.setInEditMode(dndAdapter.isInEditMode() ? false : true);
                    // update the icon
                    getGuideActivity().invalidateOptionsMenu();
                    break;
            }

            return super.onOptionsItemSelected(item);
        } else {
            return false;
        }
    }

    /**
     * Builds a maps directions URL in which the first marker is saddr and each later marker is
     * appended after "+to:". Coordinates are stored as E6 integers and divided by 1E6 to get
     * degrees, so latitudeE6 48137154 becomes 48.137154. With stops A, B and C the middle reads
     * saddr=A+to:B+to:C. An empty list throws at get(0). The callers reach this only after the
     * two-stop check.
     */
    public String getUrl() {
        ArrayList<PoiMapMarker> mapMarkerList = getPoiMapMarkerList();

        // initialize
        String url = "http://maps.google.com/maps?f=d&hl=en";
        // add start point
        url += "&saddr=";
        url += mapMarkerList.get(0).getGeoPoint().getLatitudeE6() / 1E6;
        url += ",";
        url += mapMarkerList.get(0).getGeoPoint().getLongitudeE6() / 1E6;
        // add way points
        for (int i = 1; i < mapMarkerList.size(); i++) {
            url += "+to:";
            url += mapMarkerList.get(i).getGeoPoint().getLatitudeE6() / 1E6;
            url += ",";
            url += mapMarkerList.get(i).getGeoPoint().getLongitudeE6() / 1E6;
        }
        // add tail
        url += "&ie=UTF8&0&om=0&output=kml";
        // shortened url
        url = Google.shorten(url);
        return url;
    }

    /**
     * Packs the tour's markers under KEY_MAP_MARKERS and the "my tour" title under KEY_TITLE for
     * the map activities.
     */
    private Bundle preparePois() {
        ArrayList<PoiMapMarker> mapMarkerList = getPoiMapMarkerList();

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("KEY_MAP_MARKERS", mapMarkerList);
        bundle.putString("KEY_TITLE", getString(R.string.LOC_MY_TOUR));

        return bundle;
    }

    private ArrayList<PoiMapMarker> getPoiMapMarkerList() {
        // One marker is made per POI, in list order, so the map sees the same sequence as the
        // list.
        ArrayList<PoiMapMarker> mapMarkerList = new ArrayList<PoiMapMarker>(poiList.size());
        for (Poi poi : poiList) {
            mapMarkerList.add(new PoiMapMarker(poi));
        }

        return mapMarkerList;
    }

    private void share() {
        // The order of this array sets the click positions: 0 sends mail and 1 opens the general
        // share chooser.
        final String[] options = new String[]{
                getString(R.string.LOC_SHARE_EMAIL),
                getString(R.string.share_via),
                getString(R.string.LOC_REPORT_FACT_CHANGE)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int position) {
                switch (position) {
                    case 0:
                        shareViaMail();
                        break;
                    case 1:
                        shareViaOthers();
                        break;
                }
                // The chooser is dismissed after any item is picked.
                dialogInterface.dismiss();
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).show();
    }

    /**
     * Joins titles as prefix, first title, comma-separated middle titles, suffix and last title.
     * For A, B, C this gives "prefix A, B suffix C", and for A, B it gives "prefix A suffix B". An
     * empty list throws at get(0), and a single stop would name the same title twice.
     */
    private String getTourStops() {
        String tourStops = getString(R.string.tour_stops_prefix) + " " + poiList.get(0).title;
        for (int i = 1; i < poiList.size() - 1; i++) {
            tourStops += ", " + poiList.get(i).title;
        }
        tourStops += " " + getString(R.string.tour_stops_suffix) + " " + poiList.get(poiList.size() - 1).title;

        return tourStops;
    }

    private void shareViaMail() {
        // The format arguments are, in order, the localized city name, the shortened tour URL and
        // the stops sentence.
        String body = String.format(getString(R.string.share_tour_email),
                getString(R.string.city_name_localized),
                getUrl(),
                getTourStops());

        // ACTION_SENDTO with a bare mailto: URI limits the chooser to mail apps, and no recipient
        // is filled in.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_TEXT, body);

        startActivity(Intent.createChooser(intent, getString(R.string.LOC_MESSEGUIDE_FAIR_CONTACT_MAIL_TITLE)));
    }

    private void shareViaOthers() {
        String body = String.format(getString(R.string.share_tour_others),
                getString(R.string.city_name_localized),
                getUrl(),
                getTourStops());

        // ACTION_SEND with text/plain lets any app that accepts plain text receive the same kind
        // of body.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, body);

        startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
    }
}
