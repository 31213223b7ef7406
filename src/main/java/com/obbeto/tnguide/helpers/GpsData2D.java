/*
 * Converts an Android location into a map GeoPoint in microdegrees.
 */
package com.obbeto.tnguide.helpers;

import android.location.Location;

import com.google.android.maps.GeoPoint;

public abstract class GpsData2D {

    /**
     * Degrees are multiplied by 1E6 and truncated, e.g. 48.137154 becomes 48137154.
     */
    public static GeoPoint locationToGeoPoint(Location location) {
        // The int cast drops the fraction toward zero, for negative coordinates as well.
        return new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
    }
}
