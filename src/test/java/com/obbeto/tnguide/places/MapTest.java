/*
 * Opens a district's map from the districts list. It checks the category-tinted marker, its
 * balloon and action dialog, the locate-me dot and the walking route line, and when the route item
 * is offered. districtMap reuses the districts list across calls by going back from the previous
 * district page. tap sends a down/up pair to the MapView. draw renders the MapView into an
 * offscreen bitmap, so the shadow canvas records the circles and paths it drew.
 */
package com.obbeto.tnguide.places;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.CCPoiDetailActivity;
import com.obbeto.tnguide.activities.MapViewActivity;
import com.obbeto.tnguide.widget.PoiBalloonItemizedOverlay;

import org.junit.Test;
import org.robolectric.shadows.ShadowCanvas;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapTest extends PlacesTestBase {

    private ListView districts;

    /** Main menu -> districts -> the district in the given row -> its map. */
    private MapViewActivity districtMap(int row) throws Exception {
        // The first call opens the list from the main menu. Later calls first pop the district
        // page the previous call opened.
        if (districts == null) {
            districts = (ListView) openFromMainMenu(app.getGeoCategorizationTitle()).getView().findViewById(R.id.districtList);
        } else {
            menu.onBackPressed();
            idle();
            // After the pop, the list fragment's view is looked up again under the LEFT tag,
            // because the earlier reference may no longer be the list on screen.
            districts = (ListView) menu.getSupportFragmentManager().findFragmentByTag("LEFT").getView().findViewById(R.id.districtList);
        }
        clickAndGetFragment(districts, row);
        clickMenu(menu, R.id.menu_map);
        return next(menu, MapViewActivity.class);
    }

    private static void tap(View view, int x, int y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down event at the same point, so the pair arrives as
        // a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling lets the overlay handle the tap and add its balloon before the caller reads it.
        idle();
    }

    /** What the map draws, as the host's canvas records it. */
    private static ShadowCanvas draw(MapView mapView) {
        // The bitmap takes the view's size, so the map must already be laid out with a non-zero
        // size, or createBitmap throws.
        Canvas canvas = new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888));
        mapView.draw(canvas);
        return shadowOf(canvas);
    }

    @Test
    public void theMarkerTintedByCategoryOffersItsActionsAndTheMapLocatesMeAndRoutes() throws Exception {
        // Lets the device report telephony, so that Call can appear among the balloon's actions.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        setPosition(LAT, LNG);
        // Sukhumvit has the noodle house alone
        MapViewActivity map = districtMap(2);
        final MapView mapView = (MapView) map.findViewById(R.id.map_mapview);
        PoiBalloonItemizedOverlay markers = (PoiBalloonItemizedOverlay) mapView.getOverlays().get(0);
        assertEquals(1, markers.size());
        assertEquals(new PorterDuffColorFilter(Color.rgb(240, 180, 0), PorterDuff.Mode.MULTIPLY),
                markers.getItem(0).getMarker().getColorFilter());

        // Converts the marker's point to screen pixels, so the tap lands on the marker.
        Point poi = mapView.getProjection().toPixels(markers.getItem(0).getPoint(), null);
        tap(mapView, poi.x, poi.y);
        // The balloon is the map's first child view after the tap.
        View balloon = mapView.getChildAt(0);
        assertEquals("Sample Noodle House", text(balloon));
        balloon.performClick();
        assertEquals("[Show details, Call, Show website, Send email]", Arrays.toString(shadowOf(latestAlert()).getItems()));
        // Item 0 is "Show details", which opens the noodle house's page.
        shadowOf(latestAlert()).clickOnItem(0);
        assertEquals(201, startedIntent(map, CCPoiDetailActivity.class).getIntExtra("KEY_POI_ID", 0));

        // locate me: a dot where I am
        clickMenu(map, R.id.menu_locate_me);
        // GeoPoint takes microdegrees, so the degrees are multiplied by 1e6 and truncated: 13.7465
        // becomes 13746500.
        Point me = mapView.getProjection().toPixels(new GeoPoint((int) (LAT * 1e6), (int) (LNG * 1e6)), null);
        ShadowCanvas drawn = draw(mapView);
        assertTrue(drawn.hasDrawnCircle());
        // A tolerance of one pixel absorbs rounding between the projection and the drawn circle.
        assertEquals(me.x, drawn.getDrawnCircle(0).centerX, 1);
        assertEquals(me.y, drawn.getDrawnCircle(0).centerY, 1);

        // route: the walking route from the directions service, drawn as a blue line
        clickMenu(map, R.id.menu_route);
        waitFor("the route", 20, () -> draw(mapView).getPathPaintHistoryCount() > 0);
        // Masking with 0xffffff compares only the RGB bits, so the route paint's alpha does not
        // affect the check.
        assertEquals(Color.BLUE & 0xffffff, draw(mapView).getDrawnPathPaint(0).getColor() & 0xffffff);
        // The origin is the position set above, written as 100.493, and the destination is the
        // single marker's point.
        assertTrue(server.requests().toString().contains("/maps/api/directions/json?origin=13.7465,100.493&destination=13.737299,100.560302"));
    }

    @Test
    public void theRouteIsOfferedForOneMarkerOnlyAndOnlyOnline() throws Exception {
        MapViewActivity map = districtMap(1);
        // District 1 has three markers, so no route is offered.
        assertFalse(optionsMenu(map).findItem(R.id.menu_route).isVisible());

        map = districtMap(2);
        assertTrue(optionsMenu(map).findItem(R.id.menu_route).isVisible());
        // Offline, the route item gives an alert instead of a request.
        setOnline(false);
        clickMenu(map, R.id.menu_route);
        assertEquals(app.getString(R.string.LOC_NO_OFFLINE_ROUTING), shadowOf(latestAlert()).getMessage().toString());
    }
}
