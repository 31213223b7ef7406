/*
 * Lets the user tick any number of values for one POI filter and shows, as they go, how many POIs
 * of the category pass the current filters. onCreate picks the value list and a storage key from
 * the category kind and the KEY_TITLE extra, loads the saved selection for that key, and counts
 * the filtered POIs. Each row tap toggles one value in the shared set, saves the set under the
 * same key, then recounts from the unfiltered list. The close click raises the application's
 * filter flag and finishes.
 */
package com.obbeto.tnguide.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.adapters.ListCheckBoxAdapter;
import com.obbeto.tnguide.data.PersistentStorageHandler;
import com.obbeto.tnguide.entities.Category;
import com.obbeto.tnguide.entities.Poi;
import com.obbeto.tnguide.entities.SearchItem;
import com.obbeto.tnguide.helpers.ApplyFilter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PoiFilterMultipleChoiceActivity extends GuideActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);

		extras = getIntent().getExtras();

		setContentView(R.layout.activity_filter_multiplechoice);


		try {
			category = (Category) getIntent().getExtras().get("KEY_CATEGORY");
			filterId = (Integer) getIntent().getExtras().get("KEY_FILTER_ID");
		} catch (NullPointerException e) {
		}

		// Restaurant categories get the restaurant keys. Every other category falls into the else
		// branch and uses keys ending in _hotel, so the two kinds keep separate saved selections
		// even for the same filter type, such as location.
		if (category.isRestaurantCategory) {
			if (extras.getString("KEY_TITLE").equalsIgnoreCase(getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_CUISINE_SINGULAR))) {
				// Cuisine choices come from the data rather than a resource: the category's POIs
				// are fetched and their localized cuisines collected.
				List<Poi> poiList = category.getMesseGuidePois(getGuideApplication(),
						filterId, true);

				// The HashSet drops duplicates across POIs. For example, two POIs offering Italian
				// and one offering Thai give just two entries, which the sort below orders as
				// Italian, Thai; natural String order is case-sensitive.
				HashSet<String> cuisines = new HashSet<String>();

				for (Iterator<Poi> iterator = poiList.iterator(); iterator.hasNext();) {
					Poi poi = iterator.next();

					cuisines.addAll(poi.getAllLocalizedCuisines());

				}

				String[] cuisineList = cuisines.toArray(new String[cuisines.size()]);
				Arrays.sort(cuisineList);
				values = cuisineList;
				filterString = "kitchen_filter";

			} else if (extras.getString("KEY_TITLE").equalsIgnoreCase(getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_FACILITY_SINGULAR))) {
				values = getResources().getStringArray(R.array.service_array_strings);
				filterString = "service_filter";
			} else if (extras.getString("KEY_TITLE").equalsIgnoreCase(getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_LOCATION_SINGULAR))) {
				values = getResources().getStringArray(R.array.lage_array_values);
				filterString = "lage_filter";

			} else if (extras.getString("KEY_TITLE").equalsIgnoreCase(getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_DISTRICT_SINGULAR))) {
				// District options are the keys of the application's district map. HashMap
				// iteration order is unspecified, hence the sort after copying.
				HashMap<String, SearchItem> districtSearchItems = GuideApplication.getDistrictSearchItems();
				Log.d("BLA", "SIZE: " + districtSearchItems.size());
				String[] districtList = new String[districtSearchItems.size()];
				int i = 0;
				for (Map.Entry<String, SearchItem> entry : districtSearchItems.entrySet()) {
					districtList[i] = entry.getKey();
					i++;
				}

				Arrays.sort(districtList);

				values = districtList;
				filterString = "district_filter";
			}
		} else {
			if (extras.getString("KEY_TITLE").equalsIgnoreCase(getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_ACCOMMODATION_SINGULAR))) {
				values = getResources().getStringArray(R.array.accommodation_array_strings);
				filterString = "accommodation_filter";
			} else if (extras.getString("KEY_TITLE").equalsIgnoreCase(getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_FACILITY_SINGULAR))) {
				values = getResources().getStringArray(R.array.hotel_service_array_strings);
				filterString = "service_filter_hotel";
			} else if (extras.getString("KEY_TITLE").equalsIgnoreCase(getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_LOCATION_SINGULAR))) {
				values = getResources().getStringArray(R.array.lage_array_values);
				filterString = "lage_filter_hotel";
			} else if (extras.getString("KEY_TITLE").equalsIgnoreCase(getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_DISTRICT_SINGULAR))) {
				HashMap<String, SearchItem> districtSearchItems = GuideApplication.getDistrictSearchItems();
				String[] districtList = new String[districtSearchItems.size()];
				int i = 0;
				for (Map.Entry<String, SearchItem> entry : districtSearchItems.entrySet()) {
					districtList[i] = entry.getKey();
					i++;
				}

				Arrays.sort(districtList);

				values = districtList;
				filterString = "district_filter_hotel";

			}
		}


		// The saved selection for this key becomes the checked set and replaces the empty default
		// set created with the field.
		selectedItems = PersistentStorageHandler.getCachedFilterSet(this, filterString);

		// The full list is loaded first and then filtered, so the count shown on opening reflects
		// the filters already stored.
		poiList = category.getMesseGuidePois(getGuideApplication(), filterId, true);

		ApplyFilter filter = new ApplyFilter();
		poiList = filter.getFilteredList(poiList, settings, this, category);

		resultView = (TextView) findViewById(R.id.results);
		resultView.setText(poiList.size() + " " + getString(R.string.LOC_MESSEGUIDE_FILTER_RESULT_NAME_PLURAL));


		ListView listView = (ListView) findViewById(R.id.itemslist);

		//CUSTOM ADAPTER
		customAdapter = new ListCheckBoxAdapter(this, R.layout.include_text_check_item, values, selectedItems);
		// The adapter was built with the same selectedItems instance that onItemClick changes, so
		// notifyDataSetChanged there redraws rows against the updated set.
		listView.setAdapter(customAdapter);

		listView.setOnItemClickListener(this);
	}

	ListCheckBoxAdapter customAdapter;
	private Integer filterId = null;
	/**
	 * Option labels in row order. A tapped row's position indexes this array, so it must match
	 * what the adapter was given.
	 */
	String[] values;
	Category category;

	TextView resultView;
	List<Poi> poiList;
	/**
	 * Values currently ticked, written to storage under filterString on each change.
	 */
	HashSet<String> selectedItems = new HashSet<String>();

	SharedPreferences settings;

	/**
	 * Storage key for this filter's selection, chosen in onCreate from the category kind and
	 * title.
	 */
	String filterString;
	Bundle extras;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Reloads the unfiltered list because poiList holds the last filtered result, and
		// filtering that again could only ever narrow it.
		poiList = category.getMesseGuidePois(getGuideApplication(), filterId, true);


		// Toggle: a second tap on the same row removes the value, and being a set it never holds
		// duplicates.
		if (selectedItems.contains(values[position])) {
			selectedItems.remove(values[position]);
		} else {
			selectedItems.add(values[position]);
		}

		customAdapter.notifyDataSetChanged();

		// Saved before filtering. ApplyFilter is not handed selectedItems, only the list,
		// settings, this context and the category, so it can see the new choice only through what
		// has been stored.
		PersistentStorageHandler.saveFilterString(this, filterString, selectedItems);

		ApplyFilter filter = new ApplyFilter();
		poiList = filter.getFilteredList(poiList, settings, this, category);

		resultView.setText(poiList.size() + " " + getString(R.string.LOC_MESSEGUIDE_FILTER_RESULT_NAME_PLURAL));


	}

	@Override
	public void onClick(View v) {
		// Raises the application-wide filter flag, then closes this screen and returns to the one
		// below it in the back stack.
		GuideApplication.setFilterFlag(true);
		this.finish();
	}
}
