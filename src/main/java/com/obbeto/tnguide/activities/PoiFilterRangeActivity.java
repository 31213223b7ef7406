/*
 * Lets the user pick a minimum and maximum for one numeric POI filter (stars, price or distance)
 * on a two-thumb RangeSeekBar, and shows how many POIs of the category pass the stored filters.
 * onCreate sets the bar's bounds, unit suffix and two storage keys from the category kind and the
 * KEY_TITLE extra, restores the saved thumbs, labels both ends and counts the results. Each thumb
 * move saves only the end that changed and recounts from the unfiltered list. The close click
 * raises the application's filter flag and finishes.
 */
package com.obbeto.tnguide.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.data.PersistentStorageHandler;
import com.obbeto.tnguide.entities.Category;
import com.obbeto.tnguide.entities.Poi;
import com.obbeto.tnguide.helpers.ApplyFilter;
import com.obbeto.tnguide.widget.RangeSeekBar;

import java.util.List;

public class PoiFilterRangeActivity extends GuideActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		extras = getIntent().getExtras();

		setContentView(R.layout.activity_filter_range);

		context = this;

		try {
			category = (Category) getIntent().getExtras().get("KEY_CATEGORY");
			filterId = (Integer) getIntent().getExtras().get("KEY_FILTER_ID");
		} catch (NullPointerException e) {
		}


		// Hotels get three range filters, including stars. Other categories offer only price and
		// distance, with different bounds and with keys that lack the hotel suffix.
		if (category.isHotelCategory) {
			if (extras.getString("KEY_TITLE").equalsIgnoreCase(getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_STARS))) {
				minVal = 1;
				maxVal = 5;
				unit = " ";

				saveKeyMin = "star_filter_hotel_min";
				saveKeyMax = "star_filter_hotel_max";
			} else if (extras.getString("KEY_TITLE").equalsIgnoreCase(getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_PRICES))) {
				// Hotel prices span 30 to 600 with a euro suffix, while non-hotel prices below use
				// 4 to 40.
				minVal = 30;
				maxVal = 600;
				unit = " €" + " ";

				saveKeyMin = "price_filter_min_hotel";
				saveKeyMax = "price_filter_max_hotel";

			} else if (extras.getString("KEY_TITLE").equalsIgnoreCase(getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_FAIRDISTANCE))) {
				minVal = 1;
				maxVal = 30;
				// The distance unit label is the user's chosen measure unit from the default
				// shared preferences, or the app default when none is set. The numbers stay 1 to
				// 30 in either case.
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
				unit = " " + settings.getString(getString(R.string.PREF_MEASURE_UNIT_USER_CHOICE_KEY), getString(R.string.PREF_MEASURE_UNIT_DEFAULT)) + " ";


				saveKeyMin = "distance_filter_min_hotel";
				saveKeyMax = "distance_filter_max_hotel";

			}
		} else {
			if (extras.getString("KEY_TITLE").equalsIgnoreCase(getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_PRICES))) {
				minVal = 4;
				maxVal = 40;
				unit = " €" + " ";


				saveKeyMin = "price_filter_min";
				saveKeyMax = "price_filter_max";

			} else if (extras.getString("KEY_TITLE").equalsIgnoreCase(getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_FAIRDISTANCE))) {
				minVal = 1;
				maxVal = 30;
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
				unit = " " + settings.getString(getString(R.string.PREF_MEASURE_UNIT_USER_CHOICE_KEY), getString(R.string.PREF_MEASURE_UNIT_DEFAULT)) + " ";


				saveKeyMin = "distance_filter_min";
				saveKeyMax = "distance_filter_max";

			}
		}


		// Create RangeSeekBar as Integer range between minVal and maxVal
		final RangeSeekBar<Integer> seekBar = new RangeSeekBar<Integer>(minVal, maxVal, this);


		// The listener fires during the drag, not only on release, so the labels and the count
		// follow the thumb.
		seekBar.setNotifyWhileDragging(true);
		seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
			// Both values arrive on every change. Each end is compared with its current value, and
			// only an end that moved is relabelled, saved under its own key and recounted.
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
				// handle changed range values


				if (currentMinVal != minValue) {
					currentMinVal = minValue;
					minText = (TextView) findViewById(R.id.minText);
					minText.setText(currentMinVal + unit + getMinString());

					PersistentStorageHandler.saveFilterInt(context, saveKeyMin, currentMinVal);


					// The recount starts from the unfiltered list because poiList holds the
					// previous filtered result. The new bound reaches ApplyFilter only through
					// what was just saved, since it is not passed in.
					poiList = category.getMesseGuidePois(getGuideApplication(), filterId, true);

					ApplyFilter filter = new ApplyFilter();
					poiList = filter.getFilteredList(poiList, settings, context, category);

					resultView = (TextView) findViewById(R.id.results);
					resultView.setText(poiList.size() + " " + getString(R.string.LOC_MESSEGUIDE_FILTER_RESULT_NAME_PLURAL));
				}

				if (currentMaxVal != maxValue) {
					currentMaxVal = maxValue;
					maxText = (TextView) findViewById(R.id.maxText);
					maxText.setText(currentMaxVal + unit + getMaxString());

					PersistentStorageHandler.saveFilterInt(context, saveKeyMax, currentMaxVal);


					poiList = category.getMesseGuidePois(getGuideApplication(), filterId, true);

					ApplyFilter filter = new ApplyFilter();
					poiList = filter.getFilteredList(poiList, settings, context, category);

					resultView = (TextView) findViewById(R.id.results);
					resultView.setText(poiList.size() + " " + getString(R.string.LOC_MESSEGUIDE_FILTER_RESULT_NAME_PLURAL));

				}
			}
		});

		// Cached bounds are read after the listener is attached and before the thumbs are placed.
		// minVal and maxVal must already be set by the title branch for the -1 fallback below to
		// work.
		this.currentMinVal = PersistentStorageHandler.getCachedFilterInt(context, saveKeyMin);
		this.currentMaxVal = PersistentStorageHandler.getCachedFilterInt(context, saveKeyMax);

		// -1 means no cached value, so fall back to the full range
		if (currentMinVal == -1)
			currentMinVal = minVal;
		if (currentMaxVal == -1)
			currentMaxVal = maxVal;


		// restore the cached selection
		seekBar.setSelectedMinValue(currentMinVal);
		seekBar.setSelectedMaxValue(currentMaxVal);


		minText = (TextView) findViewById(R.id.minText);
		// Labels join the number, the unit and a direction word. For a non-hotel price, a min
		// thumb at 4 reads "4 € " plus the and-less text, while at 10 it reads "10 € " plus the
		// and-more text.
		minText.setText(currentMinVal + unit + getMinString());

		maxText = (TextView) findViewById(R.id.maxText);
		maxText.setText(currentMaxVal + unit + getMaxString());


		// The initial count uses the stored filters, matching what the listener would show for the
		// restored thumbs.
		poiList = category.getMesseGuidePois(getGuideApplication(), filterId, true);

		ApplyFilter filter = new ApplyFilter();
		poiList = filter.getFilteredList(poiList, settings, this, category);

		resultView = (TextView) findViewById(R.id.results);
		resultView.setText(poiList.size() + " " + getString(R.string.LOC_MESSEGUIDE_FILTER_RESULT_NAME_PLURAL));

		// The bar exists only in code, so it is added to the seekerBar container last, after it
		// already holds the restored values.
		ViewGroup layout = (ViewGroup) findViewById(R.id.seekerBar);
		layout.addView(seekBar);
	}

	/**
	 * At the lower bound the minimum is open-ended, so the label says and-less, while any higher
	 * minimum says and-more. This reads currentMinVal, so that field must be updated before the
	 * label is built.
	 */
	private String getMinString() {
		if (currentMinVal == minVal)
			return getString(R.string.LOC_MESSEGUIDE_FILTER_RANGE_AND_LESS);
		else
			return getString(R.string.LOC_MESSEGUIDE_FILTER_RANGE_AND_MORE);
	}

	/**
	 * Mirror of getMinString: a maximum at the upper bound is open-ended (and-more), and any lower
	 * maximum says and-less. For example, a hotel price max of 600 gives and-more, and 400 gives
	 * and-less.
	 */
	private String getMaxString() {
		if (currentMaxVal == maxVal)
			return getString(R.string.LOC_MESSEGUIDE_FILTER_RANGE_AND_MORE);
		else
			return getString(R.string.LOC_MESSEGUIDE_FILTER_RANGE_AND_LESS);
	}

	Context context;
	Category category;
	Bundle extras;
	List<Poi> poiList;
	TextView resultView, minText, maxText;
	/**
	 * Bounds of the bar and the thumbs' last known values. The current values are also what gets
	 * persisted.
	 */
	int minVal, maxVal, currentMinVal, currentMaxVal;

	/**
	 * Suffix placed between the number and the direction word. Stars use a single space.
	 */
	String unit = "";

	SharedPreferences settings;

	/**
	 * Storage keys for the two ends, chosen per filter and per hotel or non-hotel category.
	 */
	String saveKeyMin, saveKeyMax;

	private Integer filterId = null;

	@Override
	public void onClick(View v) {
		// Raises the application-wide filter flag, then closes this screen and returns to the one
		// below it in the back stack.
		GuideApplication.setFilterFlag(true);
		this.finish();
	}
}
