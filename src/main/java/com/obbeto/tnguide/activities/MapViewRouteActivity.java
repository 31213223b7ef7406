/*
 * Displays point-of-interest markers as a connected route. onCreate keeps, in order, the locations
 * of markers whose drawable is not one of six fair pins. routes() then asks directions() for a leg
 * between each neighbouring pair of those points, and onResume triggers renderRoute after the
 * superclass resume. routes() depends on pointListWithoutFairs having been filled in onCreate.
 * addFairMarkers is overridden empty, so no fair markers are added, and isRouteDisplayed always
 * reports true.
 */
package com.obbeto.tnguide.activities;

import android.location.LocationListener;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.helpers.GpsData2D;
import com.obbeto.tnguide.helpers.Route;
import com.obbeto.tnguide.widget.PoiMapMarker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MapViewRouteActivity extends MapViewActivity implements LocationListener {

    /**
     * Non-fair marker locations, in the same order as poiMapMarkers; consecutive entries become
     * the ends of each route leg.
     */
    List<GeoPoint> pointListWithoutFairs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // filter out fair geopoints
        // get numeric values for drawable fair markers
        Integer[] fairMarkerIds = {
                R.drawable.moc_pin,
                R.drawable.mmi_pin,
                R.drawable.icm_pin,
                R.drawable.sniec_pin,
                R.drawable.cncc_pin,
                R.drawable.ciec_pin};
        pointListWithoutFairs = new ArrayList<GeoPoint>();

        // With no markers the list stays empty, so routes() later makes no directions calls.
        if (poiMapMarkers != null) {
            for (PoiMapMarker poiMapMarker : poiMapMarkers) {
                // The resource id is boxed and compared by value against the six fair pins; a
                // match drops that marker from the route.
                if (!Arrays.asList(fairMarkerIds).contains(poiMapMarker.mapMarkerResId)) {
                    pointListWithoutFairs.add(GpsData2D.locationToGeoPoint(poiMapMarker.getLocation()));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        renderRoute();
    }

    // do nothing
    @Override
    protected void addFairMarkers() {

    }

    @Override
    protected boolean isRouteDisplayed() {
        return true;
    }

    @Override
    protected ArrayList<Route> routes() {

        // new array list of routes
        ArrayList<Route> routes = new ArrayList<Route>();
        // get the way points (without fairs) one by one
        // and put them into route objects
        for (int i = 0; i < pointListWithoutFairs.size() - 1; i++) {

            // The loop runs size()-1 times over consecutive pairs, e.g. four points give legs 0→1,
            // 1→2 and 2→3; zero or one point gives no legs.
            Route route = directions(
                    pointListWithoutFairs.get(i),
                    pointListWithoutFairs.get(i + 1));

            // A leg for which directions() returns null is skipped, so the list can hold fewer
            // than size()-1 routes.
            if (route != null) {
                routes.add(route);
            }
        }

        return routes;
    }

}
