package com.obbeto.tnguide.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.adapters.OneLineAdapter;
import com.obbeto.tnguide.data.PersistentStorageHandler;
import com.obbeto.tnguide.entities.Category;
import com.obbeto.tnguide.events.NextScreenEvent;
import com.obbeto.tnguide.helpers.Constants;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Fragment which is displayed when clicking a geo category of POIs. Depending
 * on the category that the user clicked on, this view will show multiple
 * options, which this view will switch to.
 * 
 */
public class MesseGuideGeoCategoryListFragment extends GuideFragment implements AdapterView.OnItemClickListener {

    View contentView;
    /** The category for which list the menu is being shown. */
    Category             category;

    /**
     * String resource ids of the menu entries. The click position indexes this list, and the id
     * itself is passed on as the filter id.
     */
    ArrayList<Integer>   items = new ArrayList<Integer>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.activity_poi_special_menu, container, false);
        
        // store category Object
        Bundle arguments = getArguments();
        // Missing arguments throw here. The exception is swallowed, so category stays null and the
        // fragment is removed below.
        try {
            category = (Category) arguments.get("KEY_CATEGORY");
        }
        catch (NullPointerException e) { }
        
        if (category == null) {
            Log.e(TAG, "Category could not be retrieved from intent data");
            removeFragment();
            return null;
        }
        setHeadline(category.localizedName);
        // set category title
        TextView headline = (TextView) contentView.findViewById(R.id.fragment_headline);
        headline.setText(category.localizedName);
        
        // Fill the items array.
        buildItemList();
        
        ListView lv = (ListView) contentView.findViewById(android.R.id.list);
        lv.setAdapter(new OneLineAdapter(getActivity(), items, Integer.class, getGuideApplication().getMainAppFont()));
        
        lv.setOnItemClickListener(this);
        return contentView;
    }

    /**
     * Fills the items array with the list entries, depending on the type of
     * this category.
     */
    private void buildItemList() {
        // Filled only when empty, so recreating the view on the same instance does not duplicate
        // entries.
        if (items.size() == 0) {
            items.add(R.string.poi_special_menu_item_cc_tips);
            // Hotel wins if both flags are set. A hotel category gets 7 entries, a restaurant
            // category 6, and any other category 5.
            if (category.isHotelCategory) {
                items.add(R.string.poi_special_menu_item_hotel_az);
            } else if (category.isRestaurantCategory) {
                items.add(R.string.poi_special_menu_item_restaurant_az);
            }
            items.add(R.string.LOC_MESSEGUIDE_GEOGRAPHICAL_CAT_ONE);
            items.add(R.string.LOC_MESSEGUIDE_GEOGRAPHICAL_CAT_TWO);
            items.add(R.string.LOC_MESSEGUIDE_GEOGRAPHICAL_CAT_THREE_PREFIX);
            items.add(R.string.LOC_MESSEGUIDE_GEOGRAPHICAL_CAT_FOUR);
            if (category.isHotelCategory) {
                items.add(R.string.LOC_MESSEGUIDE_GEOGRAPHICAL_CAT_FIVE_PREFIX);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        String kitchenStyleSelected = getString(items.get(position));
        Log.d(TAG, "User kitchenStyleSelected: " + kitchenStyleSelected);
      
        // Stored filters are cleared before posting, so the filter list opens without earlier
        // filters. It identifies the chosen entry by the string resource id in KEY_FILTER_ID.
        Bundle args = new Bundle();
        args.putParcelable("KEY_CATEGORY", category);
        args.putInt("KEY_FILTER_ID", items.get(position));
        args = keepOnOpenOnBackstack(args);
        
        // clear the filter
        PersistentStorageHandler.clearAllFilters(getActivity());

        // Go to filterSortListView
        EventBus.getDefault().post(new NextScreenEvent(PoiFilterSortListFragment.class, args, Constants.FRAGMENT_POSITION.RIGHT));
    }
}
