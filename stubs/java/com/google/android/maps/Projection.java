// Stand-in for the Google Maps v1 add-on's Projection: converts between map positions and view pixels.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {

    /** Pixel position of the point in the map view; fills and returns out (a new Point when null). */
    Point toPixels(GeoPoint in, Point out);

    /** Map position under the pixel (x, y) of the map view. */
    GeoPoint fromPixels(int x, int y);
}
