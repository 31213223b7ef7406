/*
 * Shows a list of POIs chosen either by a dynamic menu item passed as JSON or by a category, and
 * lets the user sort it, open details, a map or a gallery. onCreateView reads the arguments and
 * finds both list views; onResume then builds the sort modes, loads the POIs through
 * getAssignedPois and fills one of two lists. The trade-fair app type uses a plain ListView with
 * an extra filtering step, and every other app type uses the sticky-header list. The sort dialog
 * in onClick re-sorts through mgSortListItems or setupListItemsWithSortMode, and isFullScreenEvent
 * decides whether onStop and onDetach remove the fragment.
 */
package com.obbeto.tnguide.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.CCPoiDetailActivity;
import com.obbeto.tnguide.activities.GalleryActivity;
import com.obbeto.tnguide.activities.MapViewActivity;
import com.obbeto.tnguide.activities.PoiFilterActivity;
import com.obbeto.tnguide.adapters.MGPoiListAdapter;
import com.obbeto.tnguide.adapters.SortablePoiListAdapter;
import com.obbeto.tnguide.entities.Category;
import com.obbeto.tnguide.entities.DynamicMenuItem;
import com.obbeto.tnguide.entities.Poi;
import com.obbeto.tnguide.entities.SortMode;
import com.obbeto.tnguide.events.NextScreenEvent;
import com.obbeto.tnguide.helpers.ApplyFilter;
import com.obbeto.tnguide.helpers.Constants;
import com.obbeto.tnguide.widget.PoiMapMarker;
import com.obbeto.tnguide.widget.StickyListHeadersListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PoiFilterSortListFragment extends GuideFragmentWithDynamicItems
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        StickyListHeadersListView.OnHeaderClickListener {

    /**
     * Backing list for both adapters: MGPoiListAdapter sorts this same instance in place, and
     * setupListItemsWithSortMode clears and refills it instead of replacing it.
     */
    private List<Poi> poiList = null;
    ListView mgPoiListView;
    StickyListHeadersListView ccPoiListView;
    Bundle extras;
    /**
     * Only read from the arguments when no dynamic item is given, and then passed on to the
     * trade-fair POI lookup.
     */
    private Integer filterId = null;
    Category category = null;
    DynamicMenuItem item = null;
    AlertDialog sortDialog = null;
    SortMode[] sortModes;
    /**
     * Index into sortModes; it starts at 0 and survives onResume because it is not reset there,
     * while sortModes is rebuilt each time.
     */
    private int selectedSortModeIndex;
    SharedPreferences settings;
    MGPoiListAdapter mgAdapter;
    SortablePoiListAdapter ccAdapter;
    private View contentView;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
        contentView = inflater.inflate(R.layout.activity_poi_filter_sort_list, container, false);

        setHasOptionsMenu(true);

        // A null arguments bundle throws on getString and is swallowed by the catch below, leaving
        // item, category and filterId all null.
        extras = getArguments();
        try{
            // A JSON item takes priority; the category, filter id and title keys are only read
            // when it is absent.
            String itemAsJsonString = extras.getString("dynamic_menu_item_selected");

            if(itemAsJsonString != null){
            	// important. keep this or subitems won't be found
                item = new Gson().fromJson(itemAsJsonString, DynamicMenuItem.class);
                setHeadline(item.label);
            }else{
                category = (Category)extras.get("KEY_CATEGORY");
                filterId = (Integer)extras.get("KEY_FILTER_ID");
                setHeadline(extras.getString("KEY_TITLE"));
            }
        } catch (NullPointerException ignored){
            
        }
      
        mgPoiListView = (ListView) contentView.findViewById(android.R.id.list);
        ccPoiListView = (StickyListHeadersListView) contentView.findViewById(R.id.sticky_headers_list);
        // Listeners are set here once, because onResume may hide this list but never recreates it.
        ccPoiListView.setOnHeaderClickListener(this);
        ccPoiListView.setOnItemClickListener(this);
        
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forces onPrepareOptionsMenu to run again, so the menu matches this fragment whenever it
        // becomes active.
        getGuideActivity().invalidateOptionsMenu();

        GuideApplication.setFilterFlag(false);
        settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Context ctx = getGuideActivity();

        // The trade-fair branch filters the assigned POIs with the stored preferences, while the
        // other branch shows them unfiltered.
        if (GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP) {
            // set the needed SortModes
            if (GuideApplication.isMesseguideShanghai) {
                // The Shanghai variant has three modes and the other variant has four, so a stored
                // index of 3 is only valid for the four-mode array.
                this.sortModes = new SortMode[]{new SortMode(SortMode.SortModeType.kSortModeAlphabetic, ctx), new SortMode(SortMode.SortModeType.kSortModeByPrice, ctx), new SortMode(SortMode.SortModeType.kSortModeByDistance, ctx)};
            } else {
                this.sortModes = new SortMode[]{new SortMode(SortMode.SortModeType.kSortModeAlphabetic, ctx), new SortMode(SortMode.SortModeType.kSortModeByCoolCities, ctx), new SortMode(SortMode.SortModeType.kSortModeByPrice, ctx), new SortMode(SortMode.SortModeType.kSortModeByDistance, ctx)};
            }
            poiList = getAssignedPois();
            // If there even are any POIs, let's filter them
            if (poiList.size() > 0) {
                // Filter Pois
                ApplyFilter filter = new ApplyFilter();
                poiList = filter.getFilteredList(poiList, settings, getActivity(), category);
            }
            mgAdapter = new MGPoiListAdapter(getActivity(), poiList, category, getGuideApplication().getDistanceUnit(),getGuideApplication().getMainAppFont());
            mgPoiListView.setAdapter(mgAdapter);
            ccPoiListView.setVisibility(View.GONE);
            // Passes false so the sort button keeps its plain title on resume; only a choice from
            // the dialog appends the mode indicator.
            mgSortListItems(this.sortModes[selectedSortModeIndex], false);
            mgPoiListView.setOnItemClickListener(this);
        } else {
            // determine which sort modes to display for each app type
            SortMode sortByCity;
            // Only the first sort mode differs by app type; for example the hotels app groups by
            // country, and restaurants and shops group by city.
            switch (GuideApplication.appType) {
                case HOTELS_APP:
                    sortByCity = new SortMode(SortMode.SortModeType.kSortModeByCountry, ctx);
                    break;
                case RESTAURANTS_APP:
                case SHOPS_APP:
                    sortByCity = new SortMode(SortMode.SortModeType.kSortModeByCity, ctx);
                    break;
                case COOL_CITIES_APP:
                    sortByCity = new SortMode(SortMode.SortModeType.kSortModeByDistrict, ctx);
                    break;
                case COOL_ESCAPES_DESTINATION_APP:
                    sortByCity = new SortMode(SortMode.SortModeType.kSortModeByRegion, ctx);
                    break;
                default:
                    sortByCity = new SortMode(SortMode.SortModeType.kSortModeByDistrict, ctx);
                    break;
            }


            // The grouping mode is placed first, so with the default index 0 the list opens
            // grouped by country, city, district or region.
            this.sortModes = new SortMode[]{sortByCity, new SortMode(SortMode.SortModeType.kSortModeAlphabetic, ctx), new SortMode(SortMode.SortModeType.kSortModeBySubtype, ctx), new SortMode(SortMode.SortModeType.kSortModeByPrice, ctx)};

            /*
            These colors are used to style the list and header according to the content type
             */
            int headerBackgroundColor;
            int headerTextColor;

            // Colour source precedence: category first, then the dynamic item's colour, then the
            // first colour of the app scheme.
            if(category != null){
                headerBackgroundColor = category.backgroundColor;
                headerTextColor = category.backgroundColor_noAlpha;
            }else if(item != null && item.colorInt != null){
                headerBackgroundColor = item.colorInt;
                // Rebuilding the colour from its red, green and blue parts drops the alpha, for
                // example 0x80FF0000 becomes 0xFFFF0000 and is used as opaque header text.
                headerTextColor = Color.rgb(Color.red(headerBackgroundColor), Color.green(headerBackgroundColor), Color.blue(headerBackgroundColor));
            }else{
                headerBackgroundColor = getGuideApplication().getColorScheme().get(0).colorInt;
                headerTextColor = Color.rgb(Color.red(headerBackgroundColor), Color.green(headerBackgroundColor), Color.blue(headerBackgroundColor));
            }

            // Category advertisements are looked up by the upper-cased English category name;
            // without a match the dynamic item's sub-items are used instead.
            if(category != null && getGuideApplication().getMenuAdvertisement() != null && GuideApplication.appType != Constants.AppType.MESSEGUIDE_APP && getGuideApplication().getMenuAdvertisement().categoryAdvertisements.containsKey(category.englishName.toUpperCase())){
                dynamicItems = getGuideApplication().getMenuAdvertisement().categoryAdvertisements.get(category.englishName.toUpperCase());
            }else if(item != null){
                dynamicItems = item.subItems;
            }

            // The second colour of the scheme is passed alongside the header colour, so the scheme
            // must hold at least two entries.
            ccAdapter = new SortablePoiListAdapter(getGuideActivity(), dynamicItems, getGuideApplication().getColorScheme(), headerBackgroundColor, getGuideApplication().getColorScheme().get(1).colorInt, null, getGuideApplication().getMainAppFont());
            ccPoiListView.setAdapter(ccAdapter);
            mgPoiListView.setVisibility(View.GONE);
            // Fills poiList and gives it to ccAdapter, so this must run after the adapter is
            // created above.
            setupListItemsWithSortMode(this.sortModes[selectedSortModeIndex]);
            ccPoiListView.setOnItemClickListener(this);

            this.setCustomHeaderColor(headerTextColor);

            // on non messeguides we don't need the filter button, only the sort button
            Button buttonFilter = (Button) contentView.findViewById(R.id.button_filter);
            buttonFilter.setVisibility(View.GONE);
            contentView.findViewById(R.id.filter_sort_button_spacer).setVisibility(View.GONE);
            // custom sort button, only shown for more than two POIs
            Button buttonSortCustom = (Button) contentView.findViewById(R.id.button_sort);
            // poiList was filled just above by setupListItemsWithSortMode, so this count is the
            // number of assigned POIs; with two or fewer the whole button frame is hidden.
            if (poiList.size() > 2) {
            	buttonSortCustom.setBackgroundColor(headerBackgroundColor);
            	buttonSortCustom.setText(getString(R.string.LOC_MESSEGUIDE_SORT_BUTTON_TITLE).toUpperCase());
                buttonSortCustom.setTypeface(getGuideApplication().getMainAppFont());

            } else {
                buttonSortCustom.setVisibility(View.GONE);
                contentView.findViewById(R.id.buttonFrame).setVisibility(View.GONE);
            }
        }
    }



    @Override
    public void onStop() {
        super.onStop();
        // Only the trade-fair app removes the fragment when it stops; opening a detail screen sets
        // isFullScreenEvent first, so the fragment stays for the return.
        if (GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP && !isFullScreenEvent) {
            contentView.setVisibility(View.GONE);
            removeFragment();
        }
    }

    @Override
    public void onClick(View view) {
        // Ignores clicks that arrive while the fragment is hidden, such as from a fragment kept on
        // the back stack.
        if(!isVisible())
            return;
        Intent intent;
        switch (view.getId()) {
            case R.id.button_filter:
                intent = new Intent(getActivity(), PoiFilterActivity.class);
                // Forwards the same arguments this fragment received, so the filter screen sees
                // the same category, filter id and title.
                intent.putExtras(extras);
                startActivity(intent);
                break;
            case R.id.button_sort:
                // Prevents a second dialog from stacking on top of one that is already open.
                if (sortDialog != null && sortDialog.isShowing())
                    return;
                ArrayList<String> sortModeTitles = new ArrayList<String>();
                for (SortMode sortMode : sortModes) {
                    sortModeTitles.add(sortMode.title);
                }

                // The single-choice list has no listener, so moving the selection does nothing
                // until OK reads the checked position.
                sortDialog = new AlertDialog.Builder(getActivity())
                        .setSingleChoiceItems(sortModeTitles.toArray(new String[sortModeTitles.size()]), selectedSortModeIndex, null)
                        .setPositiveButton(R.string.LOC_OK_BUTTON_TITLE, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                // The checked position indexes sortModes because the titles were
                                // built from that array in the same order.
                                selectedSortModeIndex = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                SortMode selectedSortMode = sortModes[selectedSortModeIndex];

                                // Trade-fair lists re-sort the already filtered list in place;
                                // other lists reload the assigned POIs and sort them again.
                                if (GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP) {
                                    mgSortListItems(selectedSortMode, true);
                                } else {
                                    setupListItemsWithSortMode(selectedSortMode);
                                }
                            }
                        }).show();

                break;
        }
    }

    @Override
    public void onHeaderClick(StickyListHeadersListView listView, View header,
                              int itemPosition, boolean currentlySticky) {
    }

    @Override
    public void onContentItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Poi poi = null;
        if (this.poiList != null) {
            // The clicked position is used directly as an index into poiList.
            poi = poiList.get(position);
            if (poi != null) {

                if (poi.cc_poi) {
                    // Marking a full-screen event keeps onStop and onDetach from removing this
                    // fragment while the detail screen is open.
                    this.isFullScreenEvent = true;
                    Bundle extras = new Bundle();
                    extras.putInt("KEY_POI_ID", poi.id);
                    extras.putBoolean("from_tour_view", false);
					
                    Intent intent = new Intent(getActivity(), CCPoiDetailActivity.class);
                    intent.putExtras(extras);
                    startActivity(intent);

                } else {
                	this.isFullScreenEvent = true;
                	Bundle extras = new Bundle();
                    extras.putInt("KEY_POI_ID", poi.id);
                    extras.putBoolean("from_tour_view", false);
                	// Adds the arguments that keep this list on the back stack when the detail
                	// fragment is shown on the right.
                	extras =  keepOnOpenOnBackstack(extras);
                    EventBus.getDefault().post(new NextScreenEvent(NonCCPoiDetailFragment.class, extras, Constants.FRAGMENT_POSITION.RIGHT));
                }

                return;

            }
        }

        Log.e(TAG, "POI=null. Why?");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if(!isVisible())
            return;

        menu.clear();
        int resId;
        // Only the hotels app gets the menu that also contains the gallery entry.
        switch (GuideApplication.appType) {
            case HOTELS_APP:
                resId = R.menu.actionbar_poi_list_with_gallery;
                break;
            default:
                resId = R.menu.actionbar_poi_list;
                break;
        }

        getGuideActivity().getSupportMenuInflater().inflate(resId, menu);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(!isVisible())
            return false;

        if (item.getItemId() == R.id.menu_map) {
            // One map marker per listed POI, in the current sort order, with the action bar title
            // passed on to the map screen.
            ArrayList<PoiMapMarker> markers = new ArrayList<PoiMapMarker>(poiList.size());
            Bundle extras = new Bundle();
            for (Poi poi : poiList) {
                markers.add(new PoiMapMarker(poi));
            }
            extras.putParcelableArrayList("KEY_MAP_MARKERS", markers);

            extras.putString("KEY_TITLE", getGuideActivity().getSupportActionBar().getTitle().toString());
            Intent intent = new Intent(getActivity(), MapViewActivity.class);
            intent.putExtras(extras);
            startActivity(intent);


            return true;
        } else if (item.getItemId() == R.id.menu_gallery) {
            // Returning false leaves the gallery item unhandled when there is nothing to show.
            if (poiList == null || poiList.isEmpty()) {
                return false;
            }

            // Joins the POI ids with semicolons, for example ids 4, 9 and 12 give "4;9;12".
            String ids = "";
            for (Poi poi : poiList) {
                if (ids.length() > 0) {
                    ids += ";";
                }
                ids += poi.id;
            }
            Bundle extras = new Bundle();
            extras.putString("KEY_MULTIPLE_ID_STRING", ids);
            EventBus.getDefault().post(new NextScreenEvent(GalleryActivity.class, extras));
            return true;
        }
        // Any other menu item is still reported as handled.
        return true;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Unlike onStop, this applies to every app type unless a full-screen event is in progress.
        if (!isFullScreenEvent) {
            contentView.setVisibility(View.GONE);
            removeFragment();
        }
    }

    private void setupListItemsWithSortMode(SortMode sortMode) {

        // Empty the POI list if there are any items
        if (poiList == null) {
            this.poiList = new ArrayList<Poi>();
        } else {
            this.poiList.clear();
        }

        // Always starts again from the assigned POIs, so each sort works on the full set rather
        // than on the previous order.
        List<Poi> temp = getAssignedPois();
        Collections.sort(temp, sortMode.comparator);
        poiList.addAll(temp);
        ccAdapter.setupWithListItemsAndSortMode(poiList, sortMode);
        ccAdapter.notifyDataSetChanged();
    }

    /**
     * Sorts poiList in place; this works because mgAdapter was built with the same list instance.
     */
    private void mgSortListItems(SortMode sortMode, Boolean changeSortButtonTitle) {

        // Lists with two or fewer POIs are left as they are, and the button title does not change
        // for them.
        if (poiList.size() > 2) {
            // Sort the filtered list
            Collections.sort(poiList, sortMode.comparator);
            // notify adapter to update gui
            mgAdapter.notifyDataSetChanged();

            if (changeSortButtonTitle) {
                // notify changed sortmode
                Button buttonSort = (Button) contentView.findViewById(R.id.button_sort);
                // Shows the chosen mode next to the button title, as in the sort title followed by
                // the indicator in parentheses.
                buttonSort.setText(getString(R.string.LOC_MESSEGUIDE_SORT_BUTTON_TITLE) + " (" + sortMode.indicator + ")");
            }
        }
    }


    /**
     * Resolves the POIs for whatever selected this screen: the dynamic item if present, otherwise
     * the category.
     */
    private List<Poi> getAssignedPois() {
        List<Poi> pois;

        if (item != null) {
            ArrayList<Poi> ccPois = new ArrayList<Poi>();
            pois = ccPois;
            // Ids that resolve to no POI are skipped, so the result can be shorter than
            // item.poiIds.
            for (Integer poiId : item.poiIds) {
                Poi poi = getGuideApplication().getPoi(poiId);
                if (poi != null) {
                    ccPois.add(poi);
                }
            }
        } else if (category != null) {
            // The trade-fair app asks the category for its POIs with the filter id from the
            // arguments; other app types take all POIs of the category.
            if (GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP)
                pois = category.getMesseGuidePois(getGuideApplication(), filterId, true);
             else
                pois = category.getPois(getGuideApplication());

        } else {
            Log.e(TAG, "started poi list without assigning either a category or a dynamic item with pois!");
            // With neither source set, null is returned, and callers that read the size of the
            // result depend on one of the two being present.
            pois = null;
        }


        return pois;
    }

}
