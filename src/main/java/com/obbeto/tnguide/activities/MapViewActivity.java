/*
 * Shows a map of point-of-interest markers read from the launching intent. It can locate the user
 * and draw a walking route from the user to a single marker. Markers are rebuilt in onResume
 * through renderMarkers and showPoisOnMap and torn down in onPause, so overlays, markers, the user
 * position and route overlays exist only while the activity is resumed. A location lookup started
 * by toggleUserLocationDisplay ends in gotLocation, which records userLocation and adds the
 * position overlay; the route flow waits on that state from a background task, fetches directions
 * into routeToSinglePoi and hands them to renderRoute through routes(). Framing goes through
 * adjustMapViewBox, which writes the four bounding-box fields that fitOverlays and
 * animateToSpanLocationAndAllSpots then read.
 */
package com.obbeto.tnguide.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockMapActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.entities.Fair;
import com.obbeto.tnguide.helpers.AndroidUtils;
import com.obbeto.tnguide.helpers.Constants;
import com.obbeto.tnguide.helpers.GpsData2D;
import com.obbeto.tnguide.helpers.LocationHelper;
import com.obbeto.tnguide.helpers.Parser;
import com.obbeto.tnguide.helpers.Route;
import com.obbeto.tnguide.widget.PoiBalloonItemizedOverlay;
import com.obbeto.tnguide.widget.PoiMapMarker;
import com.obbeto.tnguide.widget.PoiOverlayItem;
import com.obbeto.tnguide.widget.RouteOverlay;
import com.obbeto.tnguide.xml.GoogleParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also registered as a LocationListener; its only non-empty callback discards the cached position
 * so the next locate request starts a fresh lookup.
 */
public class MapViewActivity extends SherlockMapActivity implements LocationListener {

    private static final String TAG = MapViewActivity.class.getName();

    protected MapView mapView;

    protected Bundle extras;

    protected PoiBalloonItemizedOverlay itemizedOverlay;

    /**
     * Markers on the map: a copy of the intent's list plus any fair markers. It is null after
     * onPause until renderMarkers runs again.
     */
    protected List<PoiMapMarker> poiMapMarkers;

    /**
     * True from the start of a location lookup until gotLocation. It survives onPause so onResume
     * can show the dialog again, and the route task polls it to know when to stop waiting.
     */
    protected boolean locating;

    protected LocationHelper locationHelper;

    protected Location userLocation;

    /**
     * Overlay that draws userLocation; null means no position is known, which makes
     * toggleUserLocationDisplay start a new lookup.
     */
    protected CurrentPositionMapViewOverlay userLocationMarker = null;

    protected ArrayList<RouteOverlay> routeOverlayList = new ArrayList<RouteOverlay>();

    /**
     * Only one routing task is kept; starting a new one cancels the previous one.
     */
    protected AsyncTask renderRouteTask;

    protected MenuItem routeButton;

    protected ProgressDialog locatingDialog;

    /**
     * Bounding box in microdegrees, written by adjustMapViewBox and read right after by the two
     * framing methods.
     */
    protected int maxLatitude;
    protected int maxLongitude;
    protected int minLatitude;
    protected int minLongitude;

    /**
     * Read from the intent and passed to every PoiOverlayItem.
     */
    private boolean popBackToSinglePoi;

    /**
     * Route from the user to the single marker. It is assigned on the route task's background
     * thread and read by routes() and isRouteDisplayed.
     */
    private Route routeToSinglePoi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The orientation is applied only when the hook returns something other than unspecified,
        // so an override returning unspecified leaves rotation free.
        if (getActivityOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(getActivityOrientation());
        }

        setContentView(R.layout.activity_mapview);

        extras = getIntent().getExtras();
        // Without extras there is nothing to show, so the activity closes.
        if (extras == null) {
            finish();
        } else {
            popBackToSinglePoi = extras.getBoolean("KEY_MAP_VIEW_SHOULD_POP_BACK", false);
            if (getSupportActionBar() != null) {
                if (GuideApplication.appType != Constants.AppType.MESSEGUIDE_APP) {
                    getSupportActionBar().setIcon(R.drawable.plus_white);
                }
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                String title = extras.getString("KEY_TITLE");
                if (title != null) {
                    // The title is shown upper-cased; the raw value is also compared against fair
                    // titles in addFairMarkers.
                    getSupportActionBar().setTitle(title.toUpperCase());
                }

            }
            mapView = (MapView) findViewById(R.id.map_mapview);
            mapView.setReticleDrawMode(MapView.ReticleDrawMode.DRAW_RETICLE_UNDER);
        }
    }

    /**
     * Tablets get sensor landscape, all other devices portrait.
     */
    protected int getActivityOrientation() {
        return AndroidUtils.isTabletDevice(this) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                                                 : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * Called from every onResume; the marker list is rebuilt from the intent because onPause sets
     * it to null.
     */
    protected void renderMarkers() {
        try {
            // a copy, so the fair markers added to it stay out of the intent's list
            poiMapMarkers = new ArrayList<PoiMapMarker>(extras.<PoiMapMarker>getParcelableArrayList("KEY_MAP_MARKERS"));
        }
        catch (NullPointerException ex) {
            // no markers
        }

        // When the intent has no marker list, the copy constructor throws, and poiMapMarkers keeps
        // its previous value. After onPause that value is null, so this branch logs and nothing is
        // drawn.
        if (poiMapMarkers == null || poiMapMarkers.isEmpty()) {
            Log.e(TAG, "Could not load Map Markers from intent data.");
        } else {
            showPoisOnMap();
        }
    }

    protected void showPoisOnMap() {
        // Fair markers are appended first so they get overlay items in the loop below and take
        // part in framing.
        addFairMarkers();

        Drawable d = getResources().getDrawable(R.drawable.pm_icon);
        if (d != null) {
            itemizedOverlay = new PoiBalloonItemizedOverlay(d, mapView);
            // Centers the icon on its point: for example, a 40-pixel-wide icon spans -20 to 20
            // horizontally around the marker position.
            d.setBounds(-d.getIntrinsicWidth() / 2, -d.getIntrinsicHeight() / 2,
                        d.getIntrinsicWidth() / 2, d.getIntrinsicHeight() / 2);

            for (PoiMapMarker markerIt : poiMapMarkers) {
                Log.v(TAG, "Adding marker for " + markerIt.title + ": " + markerIt.lat + "," +
                           markerIt.lng);
                itemizedOverlay.addOverlay(new PoiOverlayItem(getGuideApplication(), markerIt,
                                                              popBackToSinglePoi));
            }

            // Hook that adds nothing here; it runs after the POI items are added and before the
            // map is framed.
            addCurrentTourPointMarker();
            // Frames the markers without the user position, which is not known after a resume
            // because onPause cleared it.
            fitOverlays(false);
            mapView.getOverlays().add(itemizedOverlay);
        }
    }

    /**
     * Fair markers appear only for the MESSEGUIDE app type, and only when the show-fairs
     * preference is on (default true).
     */
    protected void addFairMarkers() {
        if (GuideApplication.appType != Constants.AppType.MESSEGUIDE_APP ||
            poiMapMarkers == null) {
            return;
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        if (!pref.getBoolean(getString(R.string.PREF_SHOW_FAIRS_ON_MAP), true)) {
            return;
        }

        HashMap<String, Fair> fairsMap = getGuideApplication().getFairList();
        ArrayList<Fair> mainFairs = new ArrayList<Fair>();
        // Which three fair ids are used depends on the Shanghai flag.
        if (GuideApplication.isMesseguideShanghai) {
            String[] fairIds = new String[]{"sniec", "cncc", "ciec"};
            for (String id : fairIds) {
                Fair fair = fairsMap.get(id);
                mainFairs.add(fair);
            }
        } else {
            String[] fairIds = new String[]{"mmi", "icm", "moc"};

            for (String id : fairIds) {
                Fair fair = fairsMap.get(id);
                mainFairs.add(fair);
            }
        }

        // If the map's title matches one of these fairs' titles, ignoring case, no fair markers
        // are added at all.
        String activityTitle = extras.getString("KEY_TITLE");
        if (activityTitle != null && !activityTitle.equals("")) {
            for (Fair fair : mainFairs) {
                if (fair.title.equalsIgnoreCase(activityTitle)) {
                    return;
                }
            }
        }

        GuideApplication app = getGuideApplication();
        for (Fair fair : mainFairs) {
            poiMapMarkers.add(new PoiMapMarker(fair, app));
        }

    }

    protected void addCurrentTourPointMarker() {
        ; //do nothing
    }

    /* Calculates and sets the box surrounding all POIs. */
    protected void adjustMapViewBox() {
        adjustMapViewBox(null);
    }

    /**
     * Collects the optional extra point, the user position and every marker, then folds them into
     * the min/max fields. Duplicate points do not change the box.
     */
    protected void adjustMapViewBox(GeoPoint point) {
        ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
        if (point != null) {
            geoPoints.add(point);
        }
        if (userLocation != null) {
            geoPoints.add(GpsData2D.locationToGeoPoint(userLocation));
        }
        for (PoiMapMarker p : poiMapMarkers) {
            geoPoints.add(GpsData2D.locationToGeoPoint(p.getLocation()));
        }

        // Calculate the box
        maxLatitude = Integer.MIN_VALUE;
        // Starting from the opposite extremes lets the first point set both bounds of each axis.
        minLatitude = Integer.MAX_VALUE;
        maxLongitude = Integer.MIN_VALUE;
        minLongitude = Integer.MAX_VALUE;

        // With a single point no span can be built, so the city center is added as a second point
        if (geoPoints.size() == 1) {
            // Example: a single marker at latitude 48150000 with the city center at 48140000 gives
            // a 10000-microdegree latitude span instead of zero.
            geoPoints.add(getGuideApplication().getCityCenter());
        }

        for (GeoPoint geoPointit : geoPoints) {
            int currentLat = geoPointit.getLatitudeE6();
            maxLatitude = Math.max(maxLatitude, currentLat);
            minLatitude = Math.min(minLatitude, currentLat);
            int currentLon = geoPointit.getLongitudeE6();
            maxLongitude = Math.max(maxLongitude, currentLon);
            minLongitude = Math.min(minLongitude, currentLon);
        }
    }

    /** Center the map view so that all POI and user location is visible (with some tolerance) **/
    public void fitOverlays(boolean withUserLocation) {
        // The user position counts only when the caller asks for it and one is known.
        boolean containsUserLocation = withUserLocation && userLocation != null;

        // only one POI and no current position
        if (poiMapMarkers.size() == 1 && !containsUserLocation) {
            // move map to POI
            GeoPoint geopoint = GpsData2D.locationToGeoPoint(poiMapMarkers.get(0).getLocation());
            // A one-point box has no span, so a fixed zoom of 16 is used instead of zoomToSpan.
            mapView.getController().animateTo(geopoint);
            mapView.getController().setZoom(16);
        } else {
            try {
                // adjustMapViewBox adds userLocation whenever it is set, whatever withUserLocation
                // says.
                adjustMapViewBox();

                // Set map box
                GeoPoint maxGeoPoint = new GeoPoint(maxLatitude, maxLongitude);
                GeoPoint minGeoPoint = new GeoPoint(minLatitude, minLongitude);
                int maxLat = maxGeoPoint.getLatitudeE6();
                int maxLon = maxGeoPoint.getLongitudeE6();
                int minLat = minGeoPoint.getLatitudeE6();
                int minLon = minGeoPoint.getLongitudeE6();
                // The center is the midpoint of the box; for example, latitudes 48200000 and
                // 48100000 give 48150000.
                GeoPoint center = new GeoPoint((maxLat + minLat) / 2, (maxLon + minLon) / 2);

                // small boxes get a wider span
                double factor = 1.0;
                // Boxes up to 1000000 microdegrees on both axes are widened by 10%. If the
                // latitude side is under 10000 or the longitude side under 120000, the factor
                // becomes 2.2. Example: 5000 by 80000 gives spans 11000 by 176000; 500000 by
                // 500000 gives 550000 each; larger boxes keep factor 1.
                if (maxLat - minLat <= 1000000 &&
                    maxLon - minLon <= 1000000) {
                    factor = 1.1;

                    if (maxLat - minLat < 10000 || maxLon - minLon < 120000) {
                        factor = 2.2;
                    }
                }

                int spanLat = (int) Math.abs((maxLat - minLat) * factor);
                int spanLon = (int) Math.abs((maxLon - minLon) * factor);

                // Zoom is set before the map moves to the center.
                mapView.getController().zoomToSpan(spanLat, spanLon);
                mapView.getController().animateTo(center);
            }
            catch (Exception ex) {
                Log.e(TAG, "Could not move map view to include all spots.", ex);
            }
        }
    }

    /** Center the map view so that user location and all POIs are visible (with some tolerance) **/
    protected void animateToSpanLocationAndAllSpots(Location location) {
        Log.d(TAG, "Figuring out the span and animating to center");

        try {
            GeoPoint geoPoint = GpsData2D.locationToGeoPoint(location);
            // The given location is added as an extra point, and userLocation, if set, is added as
            // well. The box covers both, every marker, and the city center when only one point
            // results.
            adjustMapViewBox(geoPoint);

            // Set map box
            GeoPoint maxGeoPoint = new GeoPoint(maxLatitude, maxLongitude);
            GeoPoint minGeoPoint = new GeoPoint(minLatitude, minLongitude);
            int maxLat = maxGeoPoint.getLatitudeE6();
            int maxLon = maxGeoPoint.getLongitudeE6();
            int minLat = minGeoPoint.getLatitudeE6();
            int minLon = minGeoPoint.getLongitudeE6();
            GeoPoint center = new GeoPoint((maxLat + minLat) / 2, (maxLon + minLon) / 2);

            // No widening factor is applied here. Every caller in this class calls
            // fitOverlays(true) afterwards, which issues its own zoom and move last.
            int spanLat = (maxLat - minLat);
            int spanLon = (maxLon - minLon);

            mapView.getController().zoomToSpan(spanLat, spanLon);
            mapView.getController().animateTo(center);
        }
        catch (Exception ex) {
            Log.e(TAG, "Could not move map view to include current location and all spots.", ex);
        }
    }

    /**
     * The map framework asks this; it reports true once a route to the single marker has been
     * fetched.
     */
    protected boolean isRouteDisplayed() {
        return routeToSinglePoi != null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.actionbar_map_view, menu);
        this.routeButton = menu.findItem(R.id.menu_route);
        // Routing is offered only when exactly one marker is shown; that marker is the route's
        // destination.
        this.routeButton.setVisible(poiMapMarkers != null && poiMapMarkers.size() == 1);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = false;
        switch (item.getItemId()) {
            case android.R.id.home: {
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                    retVal = true;
                } break;

            case R.id.menu_locate_me: {
                    // Locates and frames the user without computing a route.
                    toggleUserLocationDisplay(true, false);
                    retVal = true;
                } break;
            case R.id.menu_route: {
                    // Reachable only while the button is visible, that is, with exactly one
                    // marker.
                    showRouteToPoi(poiMapMarkers.get(0));
                    retVal = true;
                } break;
            default: {
                    retVal = super.onOptionsItemSelected(item);
                }
        }

        return retVal;
    }

    /**
     * With no position overlay, it starts a lookup whose result goes to gotLocation; otherwise it
     * only reframes and re-adds the overlay. The callback holds the activity weakly, so a pending
     * lookup does not keep a finished activity alive, and the result is dropped if the activity
     * was collected.
     */
    protected void toggleUserLocationDisplay(final boolean showLocation, final boolean showRoute) {
        if (userLocationMarker == null) {
            locating = true;
            showLocatingDialog();
            final WeakReference<MapViewActivity> weakThis = new WeakReference<MapViewActivity>(this);
            LocationHelper.LocationHelperCallback callback = new LocationHelper.LocationHelperCallback() {
                @Override
                public void gotLocation(Location location) {
                    if (weakThis.get() != null) {
                        weakThis.get().gotLocation(location, showLocation, showRoute);
                    }
                }
            };

            if (locationHelper != null) {
                // Stops the timer of any previous lookup so that only the new one can report.
                locationHelper.cancelTimer();
            }
            locationHelper = new LocationHelper();
            // With no provider enabled the helper calls no callback, so the lookup fails here.
            if (!locationHelper.getLocation(getBaseContext(), callback)) {
                gotLocation(null, showLocation, showRoute);
            }
        } else {
            if (showLocation) {
                animateToSpanLocationAndAllSpots(userLocation);
                // Removing and then adding moves the overlay to the end of the list, so it is
                // drawn above the others.
                mapView.getOverlays().remove(userLocationMarker);
                userLocationMarker = new CurrentPositionMapViewOverlay();
                mapView.getOverlays().add(userLocationMarker);

                fitOverlays(true);
            }
        }
    }

    /**
     * Ends every lookup: it clears the locating flag, which also releases the route task's wait
     * loop, and closes the dialog. A null location only shows a failure toast and leaves the
     * previous position state as it was.
     */
    protected void gotLocation(Location location, boolean showLocation, boolean showRoute) {
        locating = false;
        dismissLocatingDialog();

        if (location == null) {
            Toast.makeText(this, R.string.LOC_LOCATING_FAILED, Toast.LENGTH_SHORT).show();
        } else {
            userLocation = location;
            userLocationMarker = new CurrentPositionMapViewOverlay();

            // mapView is null when onCreate finished early without extras.
            if (mapView != null) {
                mapView.getOverlays().add(userLocationMarker);
                if (showRoute) {
                    // This only starts the route task; its overlays are added later on the UI
                    // thread.
                    renderRoute();
                }

                if (showLocation) {
                    animateToSpanLocationAndAllSpots(userLocation);
                    fitOverlays(true);
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every close uses the same slide-out animation.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    protected void showLocatingDialog() {
        // At most one dialog exists; repeated calls while it is showing have no effect.
        if (locatingDialog == null) {
            locatingDialog = new ProgressDialog(this);
            locatingDialog.setCancelable(true);
            locatingDialog.setMessage(getString(R.string.LOC_LOCATING));
            locatingDialog.show();
        }
    }

    protected void dismissLocatingDialog() {
        if (locatingDialog != null) {
            locatingDialog.dismiss();
            // Nulling it lets showLocatingDialog create a fresh dialog next time.
            locatingDialog = null;
        }
    }

    @Override
    protected void onPause() {

        // The dialog closes because the window goes away; the locating flag stays set so onResume
        // can show it again.
        dismissLocatingDialog();

        if (locationHelper != null) {
            locationHelper.cancelTimer();
        }

        if (renderRouteTask != null) {
            // Cancelling with interrupt also breaks the route task's sleep; its loop then sees
            // isCancelled and stops waiting.
            renderRouteTask.cancel(true);
            renderRouteTask = null;
        }

        // Everything built from the intent is dropped. onResume rebuilds the markers, but the user
        // position and route overlays are not restored.
        mapView.getOverlays().clear();
        poiMapMarkers = null;
        itemizedOverlay = null;
        routeOverlayList.clear();
        userLocation = null;
        userLocationMarker = null;

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        renderMarkers();

        // A lookup still pending from before the pause gets its dialog back.
        if (locating) {
            showLocatingDialog();
        }

        // The menu may have been created while markers were null, which hid the button; this shows
        // it once a single marker is loaded.
        if (poiMapMarkers != null && poiMapMarkers.size() == 1 && routeButton != null) {
            routeButton.setVisible(true);
        }
    }

    /**
     * Builds a walking-directions request to the Google Directions endpoint from microdegree
     * coordinates, so 48137000 becomes 48.137. Parsing is left to GoogleParser; in this class the
     * method is called only from the route task's background thread.
     */
    protected Route directions(GeoPoint start, GeoPoint dest) {
        String url = "http://maps.googleapis.com/maps/api/directions/json?";
        url += "origin=";
        url += start.getLatitudeE6() / 1E6;
        url += ",";
        url += start.getLongitudeE6() / 1E6;
        url += "&destination=";
        url += dest.getLatitudeE6() / 1E6;
        url += ",";
        url += dest.getLongitudeE6() / 1E6;
        url += "&sensor=true&mode=walking";
        Parser parser = new GoogleParser(url);
        Route route = parser.parse();
        return route;
    }

    protected void renderRoute() {
        renderRoute(false);
    }

    /**
     * Removes the existing route overlays, builds new ones off the UI thread from routes(), and
     * adds them in onPostExecute. Result codes: -2 offline, -1 no routes, -3 a runtime exception
     * (nothing shown), 1 success.
     */
    protected void renderRoute(final boolean reFocus) {
        if (renderRouteTask != null) {
            renderRouteTask.cancel(true);
            renderRouteTask = null;
        }

        for (RouteOverlay route : routeOverlayList) {
            mapView.getOverlays().remove(route);
        }
        routeOverlayList.clear();

        renderRouteTask = new AsyncTask<Integer, Integer, Integer>() {
            // built in the background and handed to routeOverlayList on the UI thread
            private final ArrayList<RouteOverlay> built = new ArrayList<RouteOverlay>();

            @Override
            protected Integer doInBackground(Integer... integers) {
                Integer rendered;

                if (!isOnline()) {
                    rendered = -2;
                } else {
                    try {
                        ArrayList<Route> routes = routes();

                        // render the routes
                        for(Route route : routes){
                            built.add(new RouteOverlay(route, Color.BLUE));
                        }

                        rendered = built.isEmpty() ? -1 : 1;
                    }
                    catch (RuntimeException ex) {
                        rendered = -3;
                    }
                }

                return rendered;
            }

            @Override
            protected void onPostExecute(Integer rendered) {
                if (mapView == null || rendered == -3) {
                    return;
                } else if (rendered == -2) {
                    showNoOfflineRoutingAlert();
                } else if (rendered == -1) {
                    Toast.makeText(getBaseContext(), R.string.LOC_ROUTE_CALC_FAILED, Toast.LENGTH_LONG).show();
                } else {
                    // This task touches the shared overlay list only here, on the UI thread.
                    routeOverlayList.addAll(built);
                    for (RouteOverlay routeOverlayIt : routeOverlayList) {
                        mapView.getOverlays().add(routeOverlayIt);
                    }

                    // always draw user location on top
                    if (userLocation != null) {
                        mapView.getOverlays().add(userLocationMarker);
                    }
                    mapView.invalidate();

                    // With reFocus the map frames around the user first; fitOverlays(true) then
                    // runs in every success case.
                    if (reFocus && userLocation != null) {
                        animateToSpanLocationAndAllSpots(userLocation);
                    }
                    fitOverlays(true);
                }
            }
        }.execute();
    }

    /**
     * Holds at most one route: the one to the single marker, once it has been fetched.
     */
    protected ArrayList<Route> routes() {
        ArrayList<Route> routes = new ArrayList<Route>();
        if(routeToSinglePoi != null)
            routes.add(routeToSinglePoi);
        return routes;
    }

    /**
     * Clears the known position so the lookup branch of toggleUserLocationDisplay runs. It then
     * waits in the background until that lookup ends, fetches directions and draws them through
     * renderRoute(true).
     */
    private void showRouteToPoi(final PoiMapMarker point) {
        if (!isOnline()) {
            showNoOfflineRoutingAlert();
        } else {

            if (renderRouteTask != null) {
                renderRouteTask.cancel(true);
                renderRouteTask = null;
            }

            renderRouteTask = new AsyncTask<Integer, Integer, Boolean>() {

                @Override
                protected void onPreExecute() {
                    // Runs on the UI thread before the background wait, so locating is already set
                    // when polling begins. If no provider is enabled, gotLocation(null) has
                    // already cleared it, and the wait ends at once.
                    userLocationMarker = null;
                    userLocation = null;
                    toggleUserLocationDisplay(true, false);
                }

                @Override
                protected Boolean doInBackground(Integer... integers) {
                    // wait until user Location has been found, the lookup has failed or the task is
                    // cancelled.
                    while (userLocation == null && locating && !isCancelled()) {
                        try {
                            // Polls every 300 ms; userLocation and locating are written on the UI
                            // thread by gotLocation.
                            Thread.sleep(300);
                        }
                        catch (InterruptedException ex) {
                        }
                    }

                    Boolean routeFound = false;
                    // The lookup failed or the task was cancelled; gotLocation has already shown
                    // its toast, and onPostExecute does nothing.
                    if (userLocation == null) {
                        routeFound = false;
                    } else {
                        GeoPoint start = GpsData2D.locationToGeoPoint(userLocation);
                        GeoPoint end = point.getGeoPoint();
                        // Stored in the field so that routes() returns it to renderRoute.
                        routeToSinglePoi = directions(start, end);
                        routeFound = routeToSinglePoi != null;
                    }

                    return routeFound;
                }

                @Override
                protected void onPostExecute(Boolean routeFound) {
                    if (routeFound) {
                        // reFocus true frames the map around the user and the marker once the
                        // route is drawn.
                        renderRoute(true);
                    }
                }
            }.execute();
        }
    }

    protected void showNoOfflineRoutingAlert() {
        // Non-cancelable dialog with a single OK button that closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.LOC_INFORMATION_ALERT))
               .setMessage(getString(R.string.LOC_NO_OFFLINE_ROUTING))
               .setPositiveButton(getString(R.string.LOC_OK_BUTTON_TITLE),
                   new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface popupDialog, int button) {
                           popupDialog.dismiss();
                       }
                   })
               .setCancelable(false)
               .setInverseBackgroundForced(true);

        builder.create().show();
    }

    protected boolean isOnline() {
        boolean connected = false;
        boolean wifiConnected = false;
        boolean mobileConnected = false;

        // The device counts as online when any network of type WIFI or MOBILE reports connected.
        // Other types are ignored, and a null network array counts as offline.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        if (netInfo != null) {
            for (NetworkInfo ni : netInfo) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (ni.isConnected()) {
                        wifiConnected = true;
                    }
                } else if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (ni.isConnected()) {
                        mobileConnected = true;
                    }
                }
            }
            connected = wifiConnected || mobileConnected;
        }

        return connected;
    }

    protected GuideApplication getGuideApplication() {
        return (GuideApplication) this.getApplication();
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "user location changed");
        // Discards the cached position instead of using the new one, so the next locate request
        // performs a fresh lookup. Any position overlay already on the map stays but draws nothing
        // while userLocation is null.
        userLocation = null;
        userLocationMarker = null;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Reads userLocation on every map redraw, so it follows changes to the field without being
     * recreated.
     */
    protected class CurrentPositionMapViewOverlay extends Overlay {

        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            super.draw(canvas, mapView, shadow);

            if (userLocation != null) {
                GeoPoint loc = GpsData2D.locationToGeoPoint(userLocation);
                Point curPos = new Point();
                // toPixels converts the microdegree point into screen pixels for the current
                // projection.
                curPos = mapView.getProjection().toPixels(loc, curPos);
                // Draws a filled circle of radius 18 pixels, then an outline of the same radius in
                // a second color on top.
                int r = 18;

                Paint p = new Paint();
                p.setARGB(0x96, 0x24, 0x72, 0xad);
                p.setStyle(Paint.Style.FILL);
                canvas.drawCircle(curPos.x, curPos.y, r, p);

                p.setARGB(0xff, 0x00, 0x00, 0x00);
                p.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(curPos.x, curPos.y, r, p);
            }
        }
    }
}
