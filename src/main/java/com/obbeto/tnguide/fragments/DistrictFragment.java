/*
 * Shows one district's points of interest as a sortable list with sticky headers. onCreateView
 * looks up the district from the "district_id" argument, picks the sort modes for the app type,
 * builds the adapter with the district's advertisement items and fills it through
 * setupListItemsWithSortMode. Row 0 opens the district's visual tour and the other rows open a POI
 * detail screen. The map action passes every listed POI as a marker to a map screen. The sort
 * button opens a single-choice dialog, and the confirmed choice re-sorts poiList and refreshes the
 * adapter. firstVisible tracks the scroll position across state saving, and isFullScreenEvent
 * decides in onDetach whether the fragment removes itself.
 */
package com.obbeto.tnguide.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.CCPoiDetailActivity;
import com.obbeto.tnguide.activities.MapViewActivity;
import com.obbeto.tnguide.activities.NonCCPoiDetailActivity;
import com.obbeto.tnguide.activities.VisualTourActivity;
import com.obbeto.tnguide.adapters.SortablePoiListAdapter;
import com.obbeto.tnguide.entities.District;
import com.obbeto.tnguide.entities.Poi;
import com.obbeto.tnguide.entities.SortMode;
import com.obbeto.tnguide.helpers.Constants;
import com.obbeto.tnguide.widget.PoiMapMarker;
import com.obbeto.tnguide.widget.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DistrictFragment extends GuideFragmentWithDynamicItems implements AbsListView.OnScrollListener, StickyListHeadersListView.OnHeaderClickListener, AdapterView.OnItemClickListener {

    /**
     * Bundle key under which onSaveInstanceState stores firstVisible and onCreateView reads it
     * back.
     */
    private final static String KEY_LIST_POSITION = "KEY_LIST_POSITION";

    /**
     * Sort choices for this screen; their order is also the order of the dialog entries, so
     * selectedSortModeIndex indexes both.
     */
    SortMode[] sortModes;
    /**
     * Starts at 0, so the first list build uses the first sort mode; only the OK button of the
     * sort dialog changes it.
     */
    private int selectedSortModeIndex;
    Menu menu;
    Bundle extras;

    private District district;

    /**
     * POIs in the current sort order; a list position p of 1 or more maps to index p - 1 here,
     * because position 0 is the district row.
     */
    ArrayList<Poi> poiList = new ArrayList<Poi>();
    private SortablePoiListAdapter adapter;
    /**
     * Index of the first visible list row, kept current by onScroll and restored after recreation.
     */
    private int firstVisible = 0;
    private View contentView;
    /**
     * Last sort dialog shown, kept so a second tap while it is open does not stack another dialog.
     */
    AlertDialog sortDialog = null;

    public DistrictFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_district, container, false);
        setHasOptionsMenu(true);

        extras = getArguments();
        // Requires arguments holding "district_id"; the district drives the headline, the
        // advertisements and the POI list below.
        this.district = getGuideApplication().getDistrict(extras.getInt("district_id"));

        setHeadline(district.title.toUpperCase());

        // style headline
        TextView headline = (TextView) this.contentView.findViewById(R.id.fragment_headline);
        if (headline != null)
            headline.setBackgroundColor(getGuideApplication().getColorScheme().get(0).colorInt);

        Context ctx = getGuideActivity();
        // Hotel apps sort by city first and also offer subtype; other apps sort by category first;
        // both offer alphabetic and price.
        if (GuideApplication.appType == Constants.AppType.HOTELS_APP) {
            // setup sort modes
            this.sortModes = new SortMode[]{
                    new SortMode(SortMode.SortModeType.kSortModeByCity, ctx),
                    new SortMode(SortMode.SortModeType.kSortModeAlphabetic, ctx),
                    new SortMode(SortMode.SortModeType.kSortModeBySubtype, ctx),
                    new SortMode(SortMode.SortModeType.kSortModeByPrice, ctx)};
        }else {
            this.sortModes = new SortMode[]{
                    new SortMode(SortMode.SortModeType.kSortModeByCategory, ctx),
                    new SortMode(SortMode.SortModeType.kSortModeAlphabetic, ctx),
                    new SortMode(SortMode.SortModeType.kSortModeByPrice, ctx)};
        }

        StickyListHeadersListView stickyList = (StickyListHeadersListView) this.contentView.findViewById(R.id.district_detail_list);
        stickyList.setOnScrollListener(this);
        stickyList.setOnHeaderClickListener(this);

        stickyList.setOnItemClickListener(this);

        // Only show ads in menus if there is a dynamic string list
        if (getGuideApplication().getMenuAdvertisement() != null) {
            // Advertisements are used only when the application has them and one is registered for
            // this district id; otherwise dynamicItems keeps the value it already had.
            if (getGuideApplication().getMenuAdvertisement().districtAdvertisements.get(district.id) != null)
                dynamicItems = getGuideApplication().getMenuAdvertisement().districtAdvertisements.get(district.id);
        }
        //Set up the listview adapter
        adapter = new SortablePoiListAdapter(getGuideActivity(), dynamicItems, getGuideApplication().getColorScheme(), getGuideApplication().getColorScheme().get(0).colorInt, getGuideApplication().getColorScheme().get(1).colorInt, district, getGuideApplication().getMainAppFont());
        // Must run after the adapter is created, since setupListItemsWithSortMode hands the sorted
        // list to this.adapter; it also fills poiList, which the sort button check below reads.
        setupListItemsWithSortMode(sortModes[selectedSortModeIndex]);

        // style sort button
        Button sortButton = (Button) this.contentView.findViewById(R.id.button_sort);
        // The sort button shows only with three or more POIs: with 2 POIs, size() > 2 is false and
        // the button is hidden.
        if (poiList.size() > 2) {
            sortButton.setBackgroundColor(getGuideApplication().getColorScheme().get(0).colorInt);
            sortButton.setText(getString(R.string.LOC_MESSEGUIDE_SORT_BUTTON_TITLE).toUpperCase());
            sortButton.setTypeface(getGuideApplication().getMainAppFont());
        } else {
            sortButton.setVisibility(View.GONE);
        }
        //Attach the adapter
        stickyList.setAdapter(adapter);
        // Restores the scroll position saved in onSaveInstanceState; on a fresh start firstVisible
        // stays 0 and the list opens at the top.
        if (savedInstanceState != null) {
            firstVisible = savedInstanceState.getInt(KEY_LIST_POSITION);
        }
        stickyList.setSelection(firstVisible);
        return contentView;
    }

    @Override
    public void onResume() {
        // After resuming, the options menu is invalidated so onPrepareOptionsMenu rebuilds this
        // fragment's action bar items.
        super.onResume();

        // update menu
        getGuideActivity().invalidateOptionsMenu();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(KEY_LIST_POSITION, firstVisible);
    }


    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Recorded on every scroll so onSaveInstanceState has the current first row.
        firstVisible = firstVisibleItem;
    }

    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, boolean currentlySticky) {

    }

    @Override
    public void onContentItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 is the district entry and opens its visual tour; a row p > 0 is the POI at poiList
        // index p - 1, e.g. position 3 opens poiList.get(2).
        if (position == 0) {
            Log.d(TAG, "Click on district item received");

            // Setting isFullScreenEvent before leaving stops onDetach from hiding the view and
            // removing the fragment.
            isFullScreenEvent = true; // VERY IMPORTANT
            Intent intent = new Intent(getActivity(), VisualTourActivity.class);
            intent.putExtra("district_id", district.id);
            startActivity(intent);
        } else {

            Poi poi;
            // The assignment inside the condition fetches the POI and checks it in one step; a
            // null list or null entry is logged and the click ignored.
            if (this.poiList == null || (poi = this.poiList.get(position - 1)) == null) {
                Log.e(TAG, "POI=null. Why?");
                return;
            }

            // cc_poi decides which detail activity opens; both get the POI id and from_tour_view
            // false, and only this branch sets isFullScreenEvent.
            if (poi.cc_poi) {
                Log.d(TAG, "Click on poi received");

                isFullScreenEvent = true; // VERY IMPORTANT

                Bundle extras = new Bundle();
                extras.putInt("KEY_POI_ID", poi.id);
                extras.putBoolean("from_tour_view", false);

                Intent intent = new Intent(getActivity(), CCPoiDetailActivity.class);
                intent.putExtras(extras);

                startActivity(intent);
            } else {
                Bundle extras = new Bundle();
                extras.putInt("KEY_POI_ID", poi.id);
                extras.putBoolean("from_tour_view", false);

                Intent intent = new Intent(getActivity(), NonCCPoiDetailActivity.class);
                intent.putExtras(extras);

                startActivity(intent);
            }
        }

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clears first so that inflating the POI list menu on every prepare does not add duplicate
        // items.
        menu.clear();

        getGuideActivity().getSupportMenuInflater().inflate(R.menu.actionbar_poi_list, menu);

        // store menu for later use
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Ignores menu events while this fragment is not visible, returning false so the item
        // counts as unhandled.
        if (isVisible() == false) return false;

        switch (menuItem.getItemId()) {
            case R.id.menu_map:
                // Builds one marker per POI in the current sort order and passes them, with the
                // action bar title, to the map screen.
                ArrayList<PoiMapMarker> mapMarkers = new ArrayList<PoiMapMarker>(poiList.size());
                Bundle extras = new Bundle();
                for (Poi poi : poiList) {
                    mapMarkers.add(new PoiMapMarker(poi));
                }
                extras.putParcelableArrayList("KEY_MAP_MARKERS", mapMarkers);
                extras.putString("KEY_TITLE", getGuideActivity().getSupportActionBar().getTitle().toString());

                Intent intent = new Intent(getActivity(), MapViewActivity.class);
                intent.putExtras(extras);

                startActivity(intent);

                return true;
        }
        return false;
    }

    @Override
    public void onClick(View clickedView) {
        // Clicks are ignored while the fragment is not visible.
        if (isVisible() == false) return;

        switch (clickedView.getId()) {
            case R.id.button_sort:
                //Prevent multiple dialogs on double tap
                if (sortDialog != null && sortDialog.isShowing()) {
                    return;
                } else {
                    // Dialog entries follow sortModes order, and the current index is pre-checked.
                    ArrayList<String> buttons = new ArrayList<String>();
                    for (SortMode sortMode : this.sortModes) {

                        buttons.add(sortMode.title);
                    }

                    // The null item listener means tapping an entry only moves the check; the new
                    // sort applies when OK is pressed.
                    sortDialog = new AlertDialog.Builder(getActivity())
                            .setSingleChoiceItems(buttons.toArray(new String[buttons.size()]), this.selectedSortModeIndex, null)
                            .setPositiveButton(R.string.LOC_OK_BUTTON_TITLE, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    // Reads the checked row from the dialog's list view; with the
                                    // three non-hotel modes, choosing the last entry gives index
                                    // 2, the price mode.
                                    DistrictFragment.this.selectedSortModeIndex = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                    SortMode selectedSortMode = DistrictFragment.this.sortModes[DistrictFragment.this.selectedSortModeIndex];

                                    DistrictFragment.this.setupListItemsWithSortMode(selectedSortMode);
                                }
                            })
                            .show();
                }
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unless a full-screen activity was started from here, detaching hides the content and
        // removes the fragment.
        if (!isFullScreenEvent) {
            this.contentView.setVisibility(View.GONE);
            removeFragment();
        }
    }

    /**
     * Rebuilds poiList in place: empties it, fetches the district's POIs, sorts them with the
     * mode's comparator, then hands the list and mode to the adapter before notifying it.
     */
    private void setupListItemsWithSortMode(SortMode sortMode) {
        if (this.poiList == null) {
            this.poiList = new ArrayList<Poi>();
        }else
            this.poiList.clear();

        List<Poi> sortedPois = district.getPois(getGuideApplication());
        Log.d("BERLIN", "pois: "+ sortedPois);

        // Collections.sort orders the list returned by getPois in place, and its contents are then
        // copied into poiList.
        Collections.sort(sortedPois, sortMode.comparator);

        this.poiList.addAll(sortedPois);
        this.adapter.setupWithListItemsAndSortMode(this.poiList, sortMode);
        this.adapter.notifyDataSetChanged();

    }
}
