/*
 * Lists the categories the application supplies for the trade-fair city guide and opens the
 * matching screen when one is tapped. Every target is reached by posting a NextScreenEvent on the
 * EventBus, with a bundle holding the category and its localized name as title. Hotel and
 * restaurant categories are checked first. The rest are matched by English name against the
 * personal section, city tours and around-me titles, and anything left goes to a general list.
 */
package com.obbeto.tnguide.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.MyCityActivity;
import com.obbeto.tnguide.adapters.OneLineAdapter;
import com.obbeto.tnguide.data.PersistentStorageHandler;
import com.obbeto.tnguide.entities.Category;
import com.obbeto.tnguide.events.NextScreenEvent;
import com.obbeto.tnguide.helpers.Constants;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MesseGuideCityGuideFragment extends GuideFragment
        implements AdapterView.OnItemClickListener {

	/**
	 * Kept so a click position maps straight to the Category shown in that row.
	 */
	List<Category> categoryList;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View contentView = inflater.inflate(R.layout.activity_category_list, container, false);
		if (contentView == null) {
			contentView = null;
		} else {
			setHasOptionsMenu(true);

			categoryList = getGuideApplication().getCategoriesForMesseGuideCityGuide();

			ListView listView = (ListView) contentView.findViewById(android.R.id.list);
			listView.setAdapter(new OneLineAdapter(getActivity(), categoryList, Category.class, getGuideApplication().getMainAppFont()));
			// The empty view shows when the application returns no categories.
			listView.setEmptyView(contentView.findViewById(android.R.id.empty));

			listView.setOnItemClickListener(this);


		}

		return contentView;
	}

	/**
	 * Target screens open in the RIGHT position. The Shanghai variant's hotel and restaurant
	 * branch is the only exception and always uses RIGHT explicitly.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
		// Get the category from the list
		Category category = categoryList.get(pos);

		if (category == null) {
			Log.e(TAG, "Could not find category object in list.");
		} else {

			Log.d(TAG, "User clicked: " + category.englishName);

			//store category object
			Bundle extras = new Bundle();
			extras.putParcelable("KEY_CATEGORY", category);
			extras.putString("KEY_TITLE", category.localizedName);
			Constants.FRAGMENT_POSITION targetPosition = Constants.FRAGMENT_POSITION.RIGHT;


			// Evaluate which category has been clicked
			if (category.isHotelCategory || category.isRestaurantCategory) {

				// For the Shanghai build, stored filters are cleared before the POI list opens, so
				// it starts unfiltered instead of going through the district list.
				if (GuideApplication.isMesseguideShanghai) {
					//just show POIs with all filters cleared
					PersistentStorageHandler.clearAllFilters(getActivity());
					EventBus.getDefault().post(new NextScreenEvent(PoiFilterSortListFragment.class, extras, Constants.FRAGMENT_POSITION.RIGHT));
				} else {
					//show the city districts
					EventBus.getDefault().post(new NextScreenEvent(MesseGuideGeoCategoryListFragment.class, extras, targetPosition));
				}
			} else if (category.englishName.equalsIgnoreCase(getGuideApplication().getPersonalSectionTitle())) {

				// The personal section opens an activity, so no fragment position is passed.
				EventBus.getDefault().post(new NextScreenEvent(MyCityActivity.class, extras));

			} else if (category.englishName.equalsIgnoreCase(getString(R.string.LOC_MESSEGUIDE_CITYTOURS_TITLE))) {

				//city walks
				EventBus.getDefault().post(new NextScreenEvent(CityTourSelectionFragment.class, extras, targetPosition));

			} else if (category.englishName.equalsIgnoreCase(getString(R.string.LOC_AROUND_ME_TITLE))) {

				//around me
				EventBus.getDefault().post(new NextScreenEvent(AroundMeFragment.class, targetPosition));

			} else {

				//all others
				EventBus.getDefault().post(new NextScreenEvent(MesseGuideStickyListFragment.class, extras, targetPosition));

			}

		}
	}

	/**
	 * Sets the action bar title on every resume, so the title is correct again when the user
	 * returns to this screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getGuideActivity().getSupportActionBar().setTitle(getGuideApplication().getSecondaryCategorizationTitle().toUpperCase());

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
	}

}
