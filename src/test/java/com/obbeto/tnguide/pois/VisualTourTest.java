/*
 * Drives the visual tour that opens from the main menu. openTour taps the menu row, expects the
 * still-caching toast, polls until an activity start is recorded, and keeps the started
 * VisualTourActivity and its ViewPagerContainer in fields. Every other helper and test reads those
 * fields, so openTour must run first. Touch points are found by child position in the container,
 * after the pager, rather than by id. The tests check each page's caption, its touch-point count
 * and size, and what each point opens: an image popup, a POI detail, a web URL, the free-version
 * message or the video player.
 */
package com.obbeto.tnguide.pois;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.CCPoiDetailActivity;
import com.obbeto.tnguide.activities.VisualTourActivity;
import com.obbeto.tnguide.activities.MainMenuActivity;
import com.obbeto.tnguide.widget.ViewPagerContainer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VisualTourTest extends PoisTestBase {

    /**
     * Set by openTour; caption() and touchPoint() fail until it has run.
     */
    private VisualTourActivity tour;
    private ViewPagerContainer container;

    /** The menu entry: the tour is parsed on the first tap, then its screen opens. */
    private void openTour() throws Exception {
        final MainMenuActivity menu = openMainMenu();
        tapRow((ListView) menu.findViewById(R.id.menu_list), "VISUAL TOUR");
        // The toast is checked straight after the tap, before the wait, because the screen is
        // expected only later.
        assertEquals(app.getString(R.string.start_still_caching), ShadowToast.getTextOfLatestToast());
        // The start is polled for, not asserted at once, because it happens after the tour has
        // been parsed; the wait gives up after 20 in waitFor's unit.
        waitFor("the tour screen", 20, new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(menu).peekNextStartedActivity() != null;
            }
        });
        tour = started(menu, VisualTourActivity.class);
        settle();
        container = (ViewPagerContainer) tour.findViewById(R.id.pager_container);
    }

    private String caption() {
        return ((TextView) tour.findViewById(R.id.image_name)).getText().toString();
    }

    /** The touch points over the page (after the pager), in the order of visual_tour.xml. */
    private View touchPoint(int index) {
        // Child 0 is the pager, so touch point i is child i + 1. Any child added before the points
        // would shift every index.
        return container.getChildAt(1 + index);
    }

    @Test
    public void pagesShowTheirCaptionsAndTouchPointsOpenPopupPoiAndUrl() throws Exception {
        openTour();
        ViewPager pager = container.getViewPager();
        // The sample tour has two pages, and the indicator is checked to be visible.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, tour.findViewById(R.id.indicator).getVisibility());
        assertEquals("Grand Palace from the river", caption()); // the IPTC headline of vt_1.jpg
        assertEquals(4, container.getChildCount()); // the pager and the page's three touch points
        assertEquals(80, touchPoint(0).getLayoutParams().width); // hit area 40..120 on a picture as wide as the screen

        touchPoint(1).performClick();
        // The popup point opens an image dialog whose picture must be 200 wide.
        assertEquals(200, pictureWidth(waitForDialog(AlertDialog.class, latestDialog()).findViewById(R.id.fullimage)));
        touchPoint(0).performClick();
        // The first point opens the detail of POI 101, sent as the KEY_POI_ID extra. The default 0
        // would show that the extra was missing.
        assertEquals(101, started(tour, CCPoiDetailActivity.class).getIntent().getIntExtra("KEY_POI_ID", 0));

        pager.setCurrentItem(1);
        // The settle() after switching pages lets the container show the second page's caption and
        // touch points before they are read.
        settle();
        assertEquals("Chao Phraya at night", caption());
        assertEquals(4, container.getChildCount()); // the page's own point, the POI and the video; not the iOS one
        touchPoint(0).performClick();
        // On the second page the first point is a link, so the next started activity carries that
        // URL as its data.
        assertEquals("http://www.cityguide.example/bangkok/river", shadowOf(tour).getNextStartedActivity().getDataString());
    }

    @Test
    public void videoPointPlaysTheStoredVideoAndAPremiumPoiShowsItsMessage() throws Exception {
        // the video reaches the player through the media store, where the file's bytes are copied
        openTour();
        touchPoint(2).performClick(); // POI 301 is not in the free version
        // The message dialog is the answer to a premium POI; no detail screen is expected.
        assertEquals(app.getString(R.string.LOC_MISSING_POI_IN_FREE_VERSION_MSG), shadowOf(latestDialog()).getMessage().toString());

        container.getViewPager().setCurrentItem(1);
        settle();
        touchPoint(2).performClick();
        // The player starts only after the video has been copied, so the test polls for it.
        waitFor("the video player", 20, new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(tour).peekNextStartedActivity() != null;
            }
        });
        Intent video = shadowOf(tour).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());
        // available() on the stream read back through the content resolver must be 24, the size of
        // the test video.
        assertEquals(24, app.getContentResolver().openInputStream(video.getData()).available()); // vt_video_1.mp4
        assertTrue(latestDialog() instanceof ProgressDialog);
        // A ProgressDialog was the last dialog shown, and it must be dismissed by the time the
        // player starts.
        assertFalse(latestDialog().isShowing());
    }
}
