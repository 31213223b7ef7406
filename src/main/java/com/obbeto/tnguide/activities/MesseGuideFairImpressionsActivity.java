package com.obbeto.tnguide.activities;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.adapters.ImagePagerAdapter;
import com.obbeto.tnguide.entities.Fair;
import com.obbeto.tnguide.widget.PoiMapMarker;
import com.obbeto.tnguide.widget.ViewPagerContainer;

import java.util.ArrayList;

/**
 * Shows a fair's images in a pager, with a menu action that opens the fair on a map.
 */
public class MesseGuideFairImpressionsActivity extends DoorAnimationActivity {

    private Fair fair;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get parameters
        Bundle extras = getIntent().getExtras();

        // set ActionBar title
        getSupportActionBar().setTitle(extras.getString("KEY_TITLE").toUpperCase());

        // get Fair associated with this id
        fair = ((GuideApplication)getApplication()).getFairList().get(extras.getString("KEY_LOCATION"));
        // fair must be set before prepareView, which reads its images; KEY_LOCATION holds the fair
        // id used as the key into the fair list.
        setContentView(R.layout.activity_fair_impressions);

        // do some setup
        prepareView();
        // call method to open the doors
        openDoors();

    }

    @Override
    protected void prepareView() {

        ViewPagerContainer vpc = (ViewPagerContainer)findViewById(R.id.pager_container);

        // Without the container only an error is logged and no images are shown.
        if (vpc != null) {

            //If Fair has no images, hide the view
            if (fair.getImages(context).isEmpty()) {
                // An empty image list hides the container, but the adapter is still set below.
                vpc.setVisibility(View.GONE);
            } else {
                vpc.setVisibility(View.VISIBLE);
            }

            //Set the adapter and the page margin
            ViewPager vp = vpc.getViewPager();
            PagerAdapter pagerAdapter = new ImagePagerAdapter(this, fair.getImages(context));
            vp.setAdapter(pagerAdapter);
            // One page on each side stays loaded; with clipping off, the neighbouring pages can
            // draw outside the pager's bounds next to the current image.
            vp.setOffscreenPageLimit(1);
            vp.setPageMargin(0);
            vp.setClipChildren(false);

        }
        else {
            Log.e(TAG, "Can't find ViewPagerContainer");
        }
    }


    private void openMap() {
        // set parameters
        Bundle extras = new Bundle();
        extras.putString("KEY_TITLE", fair.title);
        // A single marker for the fair itself, hence capacity 1.
        ArrayList<PoiMapMarker> mapMarkers = new ArrayList<PoiMapMarker>(1);
        mapMarkers.add(new PoiMapMarker(fair, getGuideApplication()));

        extras.putParcelableArrayList("KEY_MAP_MARKERS", mapMarkers);

        // go to requested activity
        gotoIntent(getApplicationContext(), MapViewActivity.class, extras);

    }

    /* Called when the menu button is pressed. Use the Sherlock menu inflater
    * for the actionbar menu. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.actionbar_fair_impressions, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The menu is shown unchanged every time.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // if home button is pressed (should act like back)
            case android.R.id.home:
                finish();
                break;

            // if map button is pressed
            case R.id.menu_map:
                openMap();
                break;

            // if a call is made to an unknown function
            default:
                Log.d(TAG, "User clicked unknown action button.");
        }
        // True for every item, unknown ones included, so no item reaches the superclass handler.
        return true;
    }
}
