// Stand-in for the Google Maps v1 add-on's OverlayItem: one point of an ItemizedOverlay with title, snippet and marker.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {

    private final GeoPoint point;
    private final String title;
    private final String snippet;
    private Drawable marker;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    /** The marker drawn for this item, its bounds relative to the item's point; null uses the overlay's default. */
    public void setMarker(Drawable marker) {
        this.marker = marker;
    }

    public Drawable getMarker() {
        return marker;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
