/*
 * Follows a guided city walk on the tour map. The walk's dialog starts MapViewTourActivity, which
 * is driven through an ActivityController so it can be paused while a stop's detail page is open
 * and resumed afterwards. Each step presses forward or backward on the map, checks which stop's
 * page opened and that it is flagged as coming from the tour, then presses a button there. The map
 * must then route from the position to the next stop. waitForRouteTo checks this on the overlays
 * and on the directions requests that the server recorded.
 */
package com.obbeto.tnguide.places;

import android.app.AlertDialog;
import android.widget.ListView;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.CCPoiDetailActivity;
import com.obbeto.tnguide.activities.MapViewTourActivity;
import com.obbeto.tnguide.widget.RouteOverlay;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TourMapTest extends PlacesTestBase {

    private ActivityController<MapViewTourActivity> tour;

    /** Waits until the map shows a route and the last directions asked for ended at the stop. */
    private void waitForRouteTo(final String stop) throws Exception {
        final MapView mapView = (MapView) tour.get().findViewById(R.id.map_mapview);
        waitFor("the route to " + stop, 20, () -> {
            boolean drawn = false;
            for (Overlay overlay : mapView.getOverlays()) {
                // Any RouteOverlay among the overlays counts as a drawn route.
                drawn |= overlay instanceof RouteOverlay;
            }
            String last = "";
            for (String request : server.requests()) {
                // Keeps only the last directions request, so earlier routes cannot satisfy the
                // check.
                last = request.contains("/directions/") ? request : last;
            }
            // The trailing "&" makes the destination match exactly, instead of matching a prefix
            // of a longer coordinate.
            return drawn && last.contains("origin=13.7465,100.493&destination=" + stop + "&");
        });
    }

    /** A tour map button, then on the stop's detail page the given button; returns to the map. */
    private CCPoiDetailActivity step(int mapButton, int poiId) {
        clickMenu(tour.get(), mapButton);
        // Pausing mimics the map going into the background while the stop's page is shown.
        tour.pause();
        CCPoiDetailActivity detail = next(tour.get(), CCPoiDetailActivity.class);
        assertEquals(poiId, detail.getIntent().getIntExtra("KEY_POI_ID", 0));
        assertTrue(detail.getIntent().getBooleanExtra("from_tour_view", false));
        return detail;
    }

    private void back(CCPoiDetailActivity detail, int detailButton) {
        clickMenu(detail, detailButton);
        // The detail page's button must finish it. The map reacts only when resumed.
        assertTrue(detail.isFinishing());
        tour.resume();
    }

    @Test
    public void theTourMapRoutesToEachStopInTurnUntilTheEnd() throws Exception {
        setPosition(LAT, LNG);
        ListView walks = (ListView) openFromMainMenu(app.getCityWalksTitle()).getView().findViewById(R.id.simplelist);
        click(walks, 1);
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        tour = Robolectric.buildActivity(MapViewTourActivity.class, startedIntent(menu, MapViewTourActivity.class)).setup();
        // The intro dialog comes first and is dismissed before any route is asked for.
        assertEquals(app.getString(R.string.LOC_FIRST_TOUR_INTRO), shadowOf(latestAlert()).getMessage().toString());
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForRouteTo("13.75,100.491302");
        // At the first stop there is no way back.
        assertFalse(optionsMenu(tour.get()).findItem(R.id.menu_backward).isVisible());

        // forward shows the stop's page; its forward moves the map on to the next stop
        back(step(R.id.menu_forward, 101), R.id.menu_forward);
        waitForRouteTo("13.7465,100.492996");
        assertTrue(optionsMenu(tour.get()).findItem(R.id.menu_backward).isVisible());
        back(step(R.id.menu_forward, 102), R.id.menu_forward);
        waitForRouteTo("13.737299,100.560302");

        // the last stop's page has no forward: the tour ends there
        CCPoiDetailActivity last = step(R.id.menu_forward, 201);
        // The last stop, 201, shows a placeholder where forward would be.
        assertFalse(optionsMenu(last).findItem(R.id.menu_forward).isVisible());
        assertTrue(optionsMenu(last).findItem(R.id.menu_placeholder).isVisible());
        back(last, R.id.menu_backward);

        // backward goes to the previous stop's page, which offers forward again
        CCPoiDetailActivity previous = step(R.id.menu_backward, 102);
        assertTrue(optionsMenu(previous).findItem(R.id.menu_forward).isVisible());
        back(previous, R.id.menu_backward);
        // Going backward from 102 routes again to the stop before it.
        waitForRouteTo("13.7465,100.492996");
    }
}
