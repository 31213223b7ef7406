// Stand-in for the Google Maps v1 add-on's Overlay: something drawn on a MapView that may handle touches and taps.
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {

    /** Draws the overlay; MapView calls it once per frame, for the non-shadow layer. */
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** Draws via draw(canvas, mapView, shadow); returns whether another frame is wanted. */
    public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
        draw(canvas, mapView, shadow);
        return false;
    }

    /** Sees every touch event on the map first; true consumes it. */
    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        return false;
    }

    /** A tap on the map at point; true stops the tap going to overlays below. */
    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }
}
