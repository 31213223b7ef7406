// Stand-in for the Google Maps v1 add-on's MapController: moves and zooms its MapView (without animation).
package com.google.android.maps;

public class MapController {

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    /** Centres the map on the point at once. */
    public void animateTo(GeoPoint point) {
        mapView.moveTo(point, mapView.getZoomLevel());
    }

    /** Sets the zoom level, kept within 1..21, and returns the level set. */
    public int setZoom(int zoomLevel) {
        mapView.moveTo(mapView.getMapCenter(), zoomLevel);
        return mapView.getZoomLevel();
    }

    /** Picks the closest zoom level at which the given spans (microdegrees) fit in the view. */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        int zoom = MapView.MAX_ZOOM;
        while (zoom > MapView.MIN_ZOOM
                && (lonSpanE6 * MapView.pixelsPerMicroDegree(zoom) > mapView.viewWidth()
                    || latSpanE6 * MapView.pixelsPerMicroDegree(zoom) > mapView.viewHeight())) {
            zoom--;
        }
        mapView.moveTo(mapView.getMapCenter(), zoom);
    }
}
