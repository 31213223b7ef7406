/*
 * Lists the filter types for one category passed in the intent, with separate hotel and non-hotel
 * lists and shorter variants when GuideApplication.isMesseguideShanghai is set. Tapping a type
 * opens a range screen for stars, prices and fair distance, or a multiple-choice screen for the
 * rest, passing along the original extras plus the tapped label. Filter values live in
 * PersistentStorageHandler under separate key sets for hotel and other categories; the reset
 * button clears them and the profile checkbox toggles a stored boolean. The list is rebuilt on
 * every resume, and the screen closes itself when the application-wide filter flag is set.
 */
package com.obbeto.tnguide.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.adapters.FilterListSubtitleAdapter;
import com.obbeto.tnguide.data.PersistentStorageHandler;
import com.obbeto.tnguide.entities.Category;

public class PoiFilterActivity extends GuideActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	/**
	 * Extras of the launching intent; reused as the payload for each sub-screen, with KEY_TITLE
	 * overwritten on every tap.
	 */
	Bundle extras;
	/**
	 * Labels shown in the list; onItemClick picks the sub-screen by comparing these strings, not
	 * by position, so their order can vary between variants.
	 */
	String[] values;
	Context context;
	Category category;
	CheckBox box;
	FilterListSubtitleAdapter customAdapter;
	
	/**
	 * Only extras and the layout are set up here; the list is built in onResume so it is rebuilt
	 * whenever the screen comes back.
	 */
	public void onCreate(Bundle savedInstanceState) { 
		 super.onCreate(savedInstanceState);
		 
		extras = getIntent().getExtras();
		setContentView(R.layout.activity_filter);
		
		context = this;
	}
	 
	@Override
	protected void onResume() {
		super.onResume();
		
		// The extras must hold the category under KEY_CATEGORY. When the filter flag is set,
		// finish only marks the activity to close, so the rest of this method still runs.
		category = (Category) getIntent().getExtras().get("KEY_CATEGORY");
		
		// finish when the filter flag is set
		if (GuideApplication.isFilterFlag())
			finish();

		
		// Hotel categories start with stars and include accommodation, while other categories
		// start with cuisine; the flagged variant drops facility and location, giving a hotel list
		// of 4 entries instead of 7.
		if(category.isHotelCategory) {

			if(GuideApplication.isMesseguideShanghai) {
				values = new String[] { 
						getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_STARS),
						getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_PRICES),
						getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_FAIRDISTANCE),
						getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_DISTRICT_SINGULAR),
				};
			}
			else {
				values = new String[] { 
						getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_STARS),
						getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_ACCOMMODATION_SINGULAR),
						getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_FACILITY_SINGULAR),
						getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_PRICES),
						getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_FAIRDISTANCE),
						getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_LOCATION_SINGULAR),
						getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_DISTRICT_SINGULAR),
				};
			}
		}
		else {

			if(GuideApplication.isMesseguideShanghai) {
				values = new String[] { 
						getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_CUISINE_SINGULAR),
						getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_PRICES),
						getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_FAIRDISTANCE),
						getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_DISTRICT_SINGULAR),
				};
			}
			else {
				values = new String[] { 
						getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_CUISINE_SINGULAR),
						getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_PRICES),
						getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_FACILITY_SINGULAR),
						getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_FAIRDISTANCE),
						getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_LOCATION_SINGULAR),
						getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_DISTRICT_SINGULAR),
				}; 
			}
		}
		
		box = (CheckBox) findViewById(R.id.checkbox);
		// The flagged variant hides the profile checkbox and its row; otherwise the box shows the
		// stored profile value under the category's key.
		if(GuideApplication.isMesseguideShanghai) {
			box.setVisibility(View.GONE);
			findViewById(R.id.profil_filter).setVisibility(View.GONE);
		}
		else {
			if (category.isHotelCategory) {
				box.setChecked(PersistentStorageHandler.getCachedFilterBool(context, "profil_filter_hotel"));
			}
			else {
				box.setChecked(PersistentStorageHandler.getCachedFilterBool(context, "profil_filter"));
			}
		}
		ListView list = (ListView) findViewById(R.id.filterlist);
		// A new adapter is built on each resume from the current values array and the category.
		customAdapter = new FilterListSubtitleAdapter(this, R.layout.include_2line_item_2lines_max, values, category );
		list.setAdapter(customAdapter);
		list.setOnItemClickListener(this);
		customAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		// The clear button asks for confirmation first; every other click reaching this handler
		// toggles the profile filter.
		if (v.getId() == R.id.clear_filter) {
			
			if (category.isHotelCategory) { 
			
				new AlertDialog.Builder(this).setTitle(R.string.LOC_MESSEGUIDE_FILTER_RESET_FILTERS_TITLE)
						.setPositiveButton(R.string.LOC_OK_BUTTON_TITLE, new DialogInterface.OnClickListener() {
				
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								
								// Clears every stored hotel filter: the four string filters and
								// the min/max pairs for stars, price and distance.
								PersistentStorageHandler.clearFilterString(context, "accommodation_filter");
								PersistentStorageHandler.clearFilterString(context, "service_filter_hotel");
								PersistentStorageHandler.clearFilterString(context, "lage_filter_hotel");
								PersistentStorageHandler.clearFilterString(context, "district_filter_hotel");
								PersistentStorageHandler.clearFilterInt(context, "star_filter_hotel_min");
								PersistentStorageHandler.clearFilterInt(context, "star_filter_hotel_max");
								PersistentStorageHandler.clearFilterInt(context, "price_filter_min_hotel");
								PersistentStorageHandler.clearFilterInt(context, "price_filter_max_hotel");
								PersistentStorageHandler.clearFilterInt(context, "distance_filter_min_hotel");
								PersistentStorageHandler.clearFilterInt(context, "distance_filter_max_hotel");
								// Refreshes the list after the stored values change, then resets
								// the profile flag and reads it back into the box.
								customAdapter.notifyDataSetChanged();
								PersistentStorageHandler.saveFilterBool(context, "profil_filter_hotel", false);
								box.setChecked(PersistentStorageHandler.getCachedFilterBool(context, "profil_filter_hotel"));
								dialog.dismiss();
							}
						}
				).setNegativeButton(R.string.LOC_CANCEL_BUTTON_TITLE, new DialogInterface.OnClickListener() {
		
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).show();
			
			} else {
				
				new AlertDialog.Builder(this).setTitle(R.string.LOC_MESSEGUIDE_FILTER_RESET_FILTERS_TITLE)
						.setPositiveButton(R.string.LOC_OK_BUTTON_TITLE, new DialogInterface.OnClickListener() {
				
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// Same reset for other categories, using their own key set, which
								// has no star range.
								PersistentStorageHandler.clearFilterString(context, "kitchen_filter");
								PersistentStorageHandler.clearFilterString(context, "service_filter");
								PersistentStorageHandler.clearFilterString(context, "lage_filter");
								PersistentStorageHandler.clearFilterString(context, "district_filter");
								PersistentStorageHandler.clearFilterInt(context, "price_filter_min");
								PersistentStorageHandler.clearFilterInt(context, "price_filter_max");
								PersistentStorageHandler.clearFilterInt(context, "distance_filter_min");
								PersistentStorageHandler.clearFilterInt(context, "distance_filter_max");
								customAdapter.notifyDataSetChanged();
								PersistentStorageHandler.saveFilterBool(context, "profil_filter", false);
								box.setChecked(PersistentStorageHandler.getCachedFilterBool(context, "profil_filter"));
								dialog.dismiss();
							}
						}
				).setNegativeButton(R.string.LOC_CANCEL_BUTTON_TITLE, new DialogInterface.OnClickListener() {
		
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).show();
			}
		
		} else {
			
			if (category.isHotelCategory) {
				// Stores the inverse of the box's current state and then reads it back, so the box
				// shows the stored value; for example, an unchecked box saves true and becomes
				// checked.
				PersistentStorageHandler.saveFilterBool(context, "profil_filter_hotel", !box.isChecked());
				box.setChecked(PersistentStorageHandler.getCachedFilterBool(context, "profil_filter_hotel"));
			} else {
				PersistentStorageHandler.saveFilterBool(context, "profil_filter", !box.isChecked());
				box.setChecked(PersistentStorageHandler.getCachedFilterBool(context, "profil_filter"));
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Stars, prices and fair distance are ranges, and any other label goes to the
		// multiple-choice screen; both branches overwrite KEY_TITLE in the shared extras and clear
		// the filter flag after starting the sub-screen.
		if (values[position].equals(getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_STARS)) ||
			values[position].equals(getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_PRICES)) ||
			values[position].equals(getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_FAIRDISTANCE))
		) {
			extras.putString("KEY_TITLE", values[position]);
			gotoIntent(getGuideApplication(), PoiFilterRangeActivity.class, extras);
			GuideApplication.setFilterFlag(false);
		} else {
			extras.putString("KEY_TITLE", values[position]);
			gotoIntent(getGuideApplication(), PoiFilterMultipleChoiceActivity.class, extras);
			GuideApplication.setFilterFlag(false);
		}
	}
}
