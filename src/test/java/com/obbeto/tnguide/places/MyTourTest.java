/*
 * Builds a personal tour by adding places from their detail pages through the around me list. It
 * then checks the tour list after its view is rebuilt, reordering by drag in edit mode, deleting
 * after a confirmation, starting the tour map, and sharing by mail and by short text. The shared
 * link must redirect to a route through both stops. The test also checks the refusals for fewer
 * than two stops and for a missing connection. After each edit, the stored order in
 * PersistentStorageHandler is compared with the list, so screen and storage must agree.
 */
package com.obbeto.tnguide.places;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.MapViewTourActivity;
import com.obbeto.tnguide.data.PersistentStorageHandler;
import com.obbeto.tnguide.fragments.GuideFragment;
import com.obbeto.tnguide.fragments.MyTourFragment;
import com.obbeto.tnguide.widget.PoiMapMarker;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyTourTest extends PlacesTestBase {

    /** Main menu -> around me -> the detail pages of the given rows -> "add to tour" each. */
    private void addStops(int... aroundMeRows) {
        ListView around = (ListView) openMenuEntry(app.getAroundMeTitle()).getView().findViewById(android.R.id.list);
        // The id each around me row must open, indexed by row; this holds only after setPosition
        // has been called.
        int[] ids = {102, 101, 104, 201};
        for (int row : aroundMeRows) {
            click(around, row);
            // button2 is the popup's tour choice, where button1 in the favourites tests is the
            // favourites choice.
            addFromDetailPage(menu, ids[row], R.id.button2);
        }
        // Returns to the main menu, so the next openMenuEntry finds its list.
        backToMainMenu();
    }

    private GuideFragment openMyTour() {
        ListView entries = (ListView) openMenuEntry(app.getPersonalSectionTitle()).getView().findViewById(R.id.simplelist);
        // Row 1 of the personal section is the tour.
        return clickAndGetFragment(entries, 1);
    }

    /** Drags the row at from by its handle onto the row at to. */
    private static void drag(ListView list, int from, int to) {
        View handle = row(list, from).findViewById(R.id.move);
        Rect hit = new Rect();
        handle.getDrawingRect(hit);
        // Converts the handle's bounds into the list's coordinates, so the down event lands on the
        // handle.
        list.offsetDescendantRectToMyCoords(handle, hit);
        View target = list.getChildAt(to - list.getFirstVisiblePosition());
        // The vertical middle of the target row, so the drop falls inside that row.
        float toY = target.getTop() + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, hit.centerX(), hit.centerY(), 0));
        // A single move straight to the target row, followed by the up event at the same height.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, hit.centerX(), toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, hit.centerX(), toY, 0));
        idle();
    }

    private String sharedText(int option) {
        clickMenu(menu, R.id.menu_share);
        shadowOf(latestAlert()).clickOnItem(option);
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        // Share starts a chooser, and the text sits on the wrapped intent it carries in
        // EXTRA_INTENT.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void stopsAddedOnDetailPagesAreReorderedDeletedStartedAndShared() throws Exception {
        setPosition(LAT, LNG);
        openMainMenu();
        // Rows 0, 1 and 3 add ids 102, 101 and 201, in that stored order.
        addStops(0, 1, 3);
        GuideFragment tour = openMyTour();
        assertTrue(tour instanceof MyTourFragment);
        // its view built again, as on a return from the back stack: each stop once
        menu.getSupportFragmentManager().beginTransaction().detach(tour).attach(tour).commit();
        menu.getSupportFragmentManager().executePendingTransactions();
        ListView stops = (ListView) tour.getView().findViewById(R.id.dndlist);
        assertEquals("Wat Pho\nGrand Palace\nSample Noodle House", rows(stops));

        // edit mode: the first stop dragged by its handle to the end, the order is kept
        clickMenu(menu, R.id.menu_edit);
        drag(stops, 0, 2);
        assertEquals("Grand Palace\nSample Noodle House\nWat Pho", rows(stops));
        // Moving index 0 to the end turns [102, 101, 201] into [101, 201, 102].
        assertEquals(Arrays.asList(101, 201, 102), PersistentStorageHandler.getCachedTourList(app));

        // delete, after the question
        row(stops, 1).findViewById(R.id.delete).performClick();
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Grand Palace\nWat Pho", rows(stops));
        // Deleting row 1, which is 201, leaves [101, 102].
        assertEquals(Arrays.asList(101, 102), PersistentStorageHandler.getCachedTourList(app));

        tour.getView().findViewById(R.id.start_tour).performClick();
        ArrayList<PoiMapMarker> markers = startedIntent(menu, MapViewTourActivity.class).getParcelableArrayListExtra("KEY_MAP_MARKERS");
        assertEquals("Grand Palace", markers.get(0).title);
        assertEquals("Wat Pho", markers.get(1).title);

        // Option 0 is the mail text and option 1 is the short text.
        String mail = sharedText(0);
        assertTrue(mail, mail.startsWith("My tour through Bangkok:\nFrom Grand Palace to Wat Pho\n\nhttp://goo.gl/"));
        // The short text ends with the same link as the mail, taken from the mail's last "http".
        assertEquals("My Bangkok tour: From Grand Palace to Wat Pho " + mail.substring(mail.lastIndexOf("http")), sharedText(1));
        // the short link leads to the maps route through both stops
        Matcher link = Pattern.compile("http://goo.gl/\\w+").matcher(mail);
        assertTrue(link.find());
        HttpURLConnection connection = (HttpURLConnection) new URL(link.group()).openConnection();
        // Redirects are not followed, so the shortener's Location header can be read. This step
        // needs real network access.
        connection.setInstanceFollowRedirects(false);
        // The route's start and destination are the two stops in tour order.
        assertTrue(connection.getHeaderField("Location"), connection.getHeaderField("Location").contains("saddr=13.75,100.491302+to:13.7465,100.492996&"));
    }

    @Test
    public void aTourNeedsTwoStopsAndSharingAConnection() throws Exception {
        setPosition(LAT, LNG);
        openMainMenu();
        // A single stop, so both starting and sharing are refused.
        addStops(0);
        GuideFragment tour = openMyTour();
        tour.getView().findViewById(R.id.start_tour).performClick();
        assertEquals(app.getString(R.string.LOC_TOUR_INSUFFICIENT_POIS_MSG), shadowOf(latestAlert()).getMessage().toString());
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        clickMenu(menu, R.id.menu_share);
        assertEquals(app.getString(R.string.LOC_TOUR_INSUFFICIENT_POIS_MSG), shadowOf(latestAlert()).getMessage().toString());
        // The refusal starts no chooser.
        assertTrue(shadowOf(menu).getNextStartedActivity() == null);

        backToMainMenu();
        // A second stop takes away the stop-count refusal, so being offline is the only reason
        // left for the message.
        addStops(1);
        openMyTour();
        setOnline(false);
        clickMenu(menu, R.id.menu_share);
        assertEquals(app.getString(R.string.LOC_NO_CONNECTION_TITLE), shadowOf(latestAlert()).getMessage().toString());
    }
}
