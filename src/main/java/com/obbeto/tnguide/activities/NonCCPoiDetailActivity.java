/*
 * Detail screen for a POI that is not flagged cc_poi; it reads the inherited poi and fromTour
 * fields after super.onCreate has run. It closes at once when no POI was loaded, and otherwise
 * sets the title and fills its layout through NonCCPoiMixin. Inside a tour its menu offers
 * backward and forward buttons, which store a direction in GuideApplication and then finish the
 * screen.
 */
package com.obbeto.tnguide.activities;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.helpers.NonCCPoiMixin;

public class NonCCPoiDetailActivity extends PoiDetailActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noncc_poi_detail);
		if (poi == null)
			finish();
		else
		{
			Log.v(TAG, "POI loaded="+poi);
			getSupportActionBar().setTitle(poi.title);
			prepareView();
		}

	}
	
	/**
	 * Hands the layout's root view and the screen width in pixels to NonCCPoiMixin, which fills in
	 * the content.
	 */
	protected void prepareView()
	{

		View someSubView = findViewById(R.id.description);
		View contentView = someSubView.getRootView();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		
		NonCCPoiMixin.fillContentView(contentView, width, poi, this, getGuideApplication());

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		if (fromTour)
		{
			getSupportMenuInflater().inflate(R.menu.actionbar_noncc_poi_tour_detail, menu);
			
			/*
			 * Controlling availability of forward backward buttons
			 */
			MenuItem forwardB = menu.findItem(R.id.menu_forward);	
			MenuItem placeholder = menu.findItem(R.id.menu_placeholder);

			// The placeholder is shown, but disabled, only on the last tour item, where it takes
			// the place of the hidden forward button.
			placeholder.setVisible(false);

			if (GuideApplication.isLastTourItem == true) {
				forwardB.setVisible(false);
				placeholder = menu.findItem(R.id.menu_placeholder);
				placeholder.setVisible(true);
				placeholder.setEnabled(false);

			}

		}
		else
			getSupportMenuInflater().inflate(R.menu.actionbar_noncc_poi_detail, menu);	

		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_backward:
			// 0 records a step backward and 1 a step forward before this screen closes.
			GuideApplication.setTourPoiDirection(0);
			finish();
			break;
		case R.id.menu_forward:
			GuideApplication.setTourPoiDirection(1);
			finish();
			break;
		default:
			Log.d(TAG, "User clicked unknown action button.");
			break;
		}

		return super.onOptionsItemSelected(item);
	}
}
