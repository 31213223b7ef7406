/*
 * Collects the points of a route polyline in the order they are added.
 */
package com.obbeto.tnguide.helpers;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A route as the list of points of its polyline, in travel order.
 */
public class Route {

    private final List<GeoPoint> points = new ArrayList<GeoPoint>();

    public void addPoints(List<GeoPoint> points) {
        this.points.addAll(points);
    }

    /**
     * Returns the live list, not a copy, so changes made through it show here.
     */
    public List<GeoPoint> getPoints() {
        return points;
    }
}
