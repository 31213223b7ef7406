package com.obbeto.tnguide.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.data.PersistentStorageHandler;
import com.obbeto.tnguide.entities.Poi;
import com.obbeto.tnguide.helpers.GpsData2D;
import com.obbeto.tnguide.helpers.Route;
import com.obbeto.tnguide.widget.PoiMapMarker;
import com.obbeto.tnguide.widget.PoiOverlayItem;

import java.util.ArrayList;

/**
 * Tour map showing the route from the user's position to the current tour point; forward and
 * backward menu items open the detail view of a tour point.
 */
public class MapViewTourActivity extends MapViewActivity implements LocationListener {

    private static final String TAG = MapViewTourActivity.class.getName();
    MenuItem backward, forward, placeholder;
    boolean firstStart = true;
    boolean showUserLoc = false;
    int currentPoint = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // set current point to zero before the call to the super
        currentPoint = 0;

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // show user current position
        toggleUserLocationDisplay(true, true);

        // check if this is the first time we've been open, and if so,
        // show some info about how this works
        if (PersistentStorageHandler.isFirstTour(this)) {
            showFirstTourIntro();
        }
        // check for new points
        int change = GuideApplication.getTourPoiDirection();
        // A value of 1 means the tour moved on while another screen was open. It is reset to 0 so
        // a later resume does not advance again. Other values leave the point unchanged.
        if (change == 1) {
            // set it back to no change
            GuideApplication.setTourPoiDirection(0);
            // increase the current point
            currentPoint++;
            // show the backward button
            backward.setVisible(true);
        }

        // Only on later resumes: the stored location may be from an earlier tour point, so it is
        // dropped and looked up again.
        if (!firstStart) {

            // reset the user location so that a new one is found here
            userLocationMarker = null;
            userLocation = null;

            this.toggleUserLocationDisplay(true, true);
        }

        firstStart = false;
    }

    // do nothing
    @Override
    protected void addFairMarkers() {

    }

    @Override
    protected void addCurrentTourPointMarker() {
        // Only the current tour point gets a marker; currentPoint has to be a valid index into
        // poiMapMarkers.
        if (poiMapMarkers != null && itemizedOverlay != null) {
            PoiMapMarker marker = poiMapMarkers.get(currentPoint);
            Log.d(TAG, "Adding current tour point marker to map: " + marker);
            itemizedOverlay.addOverlay(new PoiOverlayItem(getGuideApplication(), marker, false));
        }
    }

    @Override
    protected boolean isRouteDisplayed() {
        return true;
    }


    /* Called when the menu button is pressed. Use the Sherlock menu inflater
    * for the actionbar menu. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.actionbar_map_view_tour, menu);

        // Hidden at the start because the tour begins at point 0; onResume shows it once the point
        // advances.
        backward = menu.findItem(R.id.menu_backward);
        backward.setVisible(false);
        forward = menu.findItem(R.id.menu_forward);

        // placeholder item stays hidden and disabled
        placeholder = menu.findItem(R.id.menu_placeholder);
        placeholder.setVisible(false);
        placeholder.setEnabled(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;

        switch (item.getItemId()) {

            // Each press alternates: with showUserLoc true the overlays are rebuilt and the route
            // is requested again; otherwise a pending route task is cancelled and the user
            // location is shown.
            case R.id.menu_locate_me:
                // get user location
                if (showUserLoc) {
                    // cancel(false) does not interrupt a task that is already running; it only
                    // marks it as cancelled.
                    if (renderRouteTask != null) {
                        renderRouteTask.cancel(false);
                    }

                    // Old overlays, including drawn route lines, are cleared before the markers
                    // and the route are drawn again.
                    mapView.getOverlays().clear();
                    itemizedOverlay.hideAllBalloons();
                    renderMarkers();
                    this.toggleUserLocationDisplay(false, true);

                    // Offline, only the markers are shown.
                    if(isOnline()) {
                        renderRoute();
                    }
                } else {
                    if (renderRouteTask != null) {
                        renderRouteTask.cancel(false);
                    }
                    this.toggleUserLocationDisplay(true, true);
                }
                // switch flag to opposite
                showUserLoc = !showUserLoc;
                break;

            // The item is hidden at point 0, which keeps currentPoint from going below zero.
            case R.id.menu_backward:
                // back one point
                currentPoint--;
                // set last tour item back to false
                // if we were already at last point
                GuideApplication.setLastTourItem(false);
                if (renderRouteTask != null) {
                    renderRouteTask.cancel(false);
                }
                // call the detail view of the previous poi
                gotoDetail();

                // if it's the first point, make the back menu item disappear
                if (currentPoint == 0) {
                    backward.setVisible(false);
                }

                break;

            // currentPoint is not changed here; it advances in onResume when the tour direction
            // flag is 1.
            case R.id.menu_forward:
                // check if we're currently at the last POI in the list
                if (currentPoint == poiMapMarkers.size() - 1) {
                    GuideApplication.setLastTourItem(true);
                }
                if (renderRouteTask != null) {
                    renderRouteTask.cancel(false);
                }
                // call the detail view of the current poi
                gotoDetail();

                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }



    /**
     * Opens the detail screen for the POI at currentPoint. cc_poi selects the activity, and both
     * receive the same extras with from_tour_view true. If no POI is found, this only logs and
     * returns.
     */
    private void gotoDetail() {

        Bundle extras = null;
        // get the current POI to display
        Poi poi = getGuideApplication().getPoi(poiMapMarkers.get(currentPoint).id);

        Intent i = null;
        // return if poi is null
        if (poi == null) {
            Log.e(TAG, "POI=null. Why?");
            return;
        } else if (poi.cc_poi) {
            i = new Intent(this, CCPoiDetailActivity.class);
            extras = new Bundle();
            extras.putInt("KEY_POI_ID", poi.id);
            extras.putBoolean("from_tour_view", true);
        } else {
            i = new Intent(this, NonCCPoiDetailActivity.class);
            extras = new Bundle();
            extras.putInt("KEY_POI_ID", poi.id);
            extras.putBoolean("from_tour_view", true);
        }

        i.putExtras(extras);
        startActivity(i);
    }

    // get direction from user to CurrentPoi
    @Override
    protected ArrayList<Route> routes() {

        // new array list of routes
        ArrayList<Route> routes = new ArrayList<Route>();
        // Exactly one route, from the user's location to the current point; userLocation must
        // already be set.
        routes.add(directions(
                GpsData2D.locationToGeoPoint(userLocation),
                poiMapMarkers.get(currentPoint).getGeoPoint()));

        return routes;

    }

    /**
     * Helper method to show the first tour intro in an alert dialog
     */
    protected void showFirstTourIntro() {

        // new AlertDialog Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.LOC_INFORMATION_ALERT))
                .setMessage(getString(R.string.LOC_FIRST_TOUR_INTRO));

        // The dialog cannot be cancelled, so OK is the only way out. Until it is pressed the
        // first-tour flag stays set and the intro appears again on the next resume.
        builder.setPositiveButton(getString(R.string.LOC_OK_BUTTON_TITLE),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // we saw the dialog, so set field to false
                        PersistentStorageHandler.saveFirstTour(getBaseContext(), false);

                        dialog.dismiss();
                    }
                }).
                setCancelable(false).
                setInverseBackgroundForced(true).create().show();

    }

}
