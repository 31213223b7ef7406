/*
 * Shows a swipeable gallery of visual tour images with a caption under the current image. onCreate
 * picks the image list: a district's own tour when the intent carries a non-zero "district_id"
 * extra and that district is found, otherwise the application-wide tour list. The overrides at the
 * bottom hand that list to the superclass as a pager adapter, a page count and per-page items.
 * onPageSelected keeps the caption in step with the page shown.
 */
package com.obbeto.tnguide.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.adapters.ImagePagerAdapter;
import com.obbeto.tnguide.entities.District;
import com.obbeto.tnguide.entities.VisualTourItem;
import com.obbeto.tnguide.widget.ViewPagerContainer;

import java.util.ArrayList;
import java.util.List;

public class VisualTourActivity extends ActivityWithTouchPoints {
	TextView imageDescriptionView;

	private ArrayList<VisualTourItem> visualTourList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_visual_tour);

		District district = null;
		Bundle data = getIntent().getExtras();
		if (data != null) {
			int districtId = data.getInt("district_id");
			// getInt returns 0 for a missing key, so 0 is treated as "no district" and the code
			// falls back to the application-wide list.
			if (districtId != 0)
			{
				district = getGuideApplication().getDistrict(districtId);
			}
		}

		if (district != null) {
			visualTourList = district.getVisualTourItems(getApplicationContext());
			Log.d(TAG, "starting district visual tour with " + visualTourList.size() + " items");
		} else {
			// The field now refers to the application's own list object, so both read the same
			// items.
			visualTourList = getGuideApplication().visualTourList;
		}


		imageDescriptionView = (TextView) findViewById(R.id.image_name);
		imageDescriptionView.setVisibility(View.VISIBLE);
		imageDescriptionView.setTypeface(getGuideApplication().getMainAppFont());

		viewPagerContainer = (ViewPagerContainer) findViewById(R.id.pager_container);

	}

	@Override
	protected void onResume() {
		super.onResume();
		getSupportActionBar().setBackgroundDrawable(null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.actionbar_empty, menu);

		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	    	finish();
	    	break;
	    default:
			Log.d(TAG, "User clicked unknown action button.");
	    	
	    	break;
	    }
	    return true;
	}	
	
		
	@Override
	public void onPageSelected(int position) {
		// The caption comes from the item at the same index as the page, which holds because the
		// adapter's file names are built in list order.
		imageDescriptionView.setText(visualTourList.get(position).imageDescription); 
		super.onPageSelected(position);
	}
	
	@Override
	protected boolean canHaveTouchPoints() {
		return true;
	}

	@Override
	protected ImagePagerAdapter instantiatePagerAdapter() {
		// A null list yields no adapter instead of an empty one.
		if (visualTourList == null)
		{
			return null;
		}
		// File names are collected in list order, so page i shows the image of visualTourList item
		// i and matches getVisualTourItem(i).
		List<String> imageFileNames = new ArrayList<>();
		for (VisualTourItem item : visualTourList) {
			imageFileNames.add(item.image);
		}
		return new ImagePagerAdapter(this, imageFileNames);
	}

	@Override
	protected int getPageCount() {
		return visualTourList.size();
	}

	@Override
	protected VisualTourItem getVisualTourItem(int position) {
		return visualTourList.get(position);
	}
}
