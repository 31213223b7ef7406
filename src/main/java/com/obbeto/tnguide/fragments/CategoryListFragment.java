/*
 * Lists the app's categories together with the category menu advertisements through
 * CategoryColorAdapter. A tap on a category, delivered through onContentItemClick, posts a
 * NextScreenEvent on the default EventBus. That event opens PoiFilterSortListFragment at the
 * right-hand position with the category and its localized name.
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
import com.obbeto.tnguide.adapters.CategoryColorAdapter;
import com.obbeto.tnguide.entities.Category;
import com.obbeto.tnguide.events.NextScreenEvent;
import com.obbeto.tnguide.helpers.Constants;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CategoryListFragment extends GuideFragmentWithDynamicItems implements ListView.OnItemClickListener {
	
	/**
	 * Filled only while empty, so recreating the view does not append the categories a second
	 * time.
	 */
	ArrayList<Category> categoryList = new ArrayList<Category>();	

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View contentView = inflater.inflate(R.layout.activity_category_list, container, false);		
		if (contentView == null) 
			contentView = null;
		else 
		{
			setHasOptionsMenu(true);			
			List<Category> list = getGuideApplication().getCategories();
			if(categoryList.isEmpty())
				categoryList.addAll(list);
			GuideApplication app = getGuideApplication();
			// If reading the advertisements throws, the stack trace is printed and dynamicItems
			// keeps whatever it held before.
			try {
				dynamicItems = app.getMenuAdvertisement().categoriesMenuAdvertisements;
			} catch (Exception e) {
				e.printStackTrace();
			}
			ListView listView = (ListView) contentView.findViewById(android.R.id.list);
			CategoryColorAdapter myArrayAdapter = new CategoryColorAdapter(getGuideActivity(),categoryList, dynamicItems, app.getColorScheme(), app.getMainAppFont());
			listView.setAdapter(myArrayAdapter);
			// The empty view is shown whenever the adapter has no rows.
			listView.setEmptyView(contentView.findViewById(android.R.id.empty));	
			listView.setOnItemClickListener(this);			
		}
		return contentView;
	}	

	@Override
	public void onResume() {
		super.onResume();
		// The action bar title is set again, in upper case, on every resume.
		getGuideActivity().getSupportActionBar().setTitle(getGuideApplication().getSecondaryCategorizationTitle().toUpperCase());		
	}

	@Override
	public void onContentItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
		Category category = categoryList.get(pos);
		if (category == null)
			Log.e(TAG, "Could not find category object in list.");
		else {
			Log.d(TAG, "User clicked: " + category.englishName);
			Bundle extras = new Bundle();      
			// The category travels as a parcelable; its localized name becomes the next screen's
			// title.
			extras.putParcelable("KEY_CATEGORY", category);      
			extras.putString("KEY_TITLE", category.localizedName);
			EventBus.getDefault().post(new NextScreenEvent(PoiFilterSortListFragment.class, extras, Constants.FRAGMENT_POSITION.RIGHT));
		}
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing the menu leaves this screen without action bar items.
		menu.clear();
	}	
}
