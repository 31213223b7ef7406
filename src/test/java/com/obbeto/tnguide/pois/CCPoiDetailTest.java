/*
 * Drives the detail screen of cool-cities POIs the way a user would. Each test opens a POI through
 * the base class's search-and-show path, lets posted work run with settle, and then reads the
 * screen back. It reads through texts and pictureWidth, and through the Robolectric shadows'
 * record of started activities and dialogs. The tests share only the application object and
 * fixture content from PoisTestBase, so each one opens its own screen. The locale test changes a
 * JVM-wide default and must restore it in finally, or every later test would run in German.
 */
package com.obbeto.tnguide.pois;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.CCPoiDetailActivity;
import com.obbeto.tnguide.activities.MapViewActivity;
import com.obbeto.tnguide.animations.Flip3dAnimation;
import com.obbeto.tnguide.data.PersistentStorageHandler;
import com.obbeto.tnguide.helpers.OpeningTimeLocalizer;
import com.obbeto.tnguide.widget.ViewPagerContainer;

import org.junit.Test;

import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CCPoiDetailTest extends PoisTestBase {

    @Test
    public void doorsOpenOnPagerWithTouchPointsAndTheTextPanelRowsLeadOn() throws Exception {
        // Telephony is declared before the screen is built, because the last assertions of this
        // test expect the phone row to start a tel: intent.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        CCPoiDetailActivity detail = openFound(openMainMenu(), "Grand Palace", CCPoiDetailActivity.class);
        settle();

        // the doors with category and title flip open, then the action bar shows
        assertEquals(Arrays.asList("COOL SIGHTS", "Grand Palace"), texts((View) detail.findViewById(R.id.door_left).getParent()));
        assertTrue(detail.findViewById(R.id.door_left).getAnimation() instanceof Flip3dAnimation);
        assertTrue(detail.isAnimationDone() && detail.getSupportActionBar().isShowing());

        // three pictures with their indicator; the first carries the two touch points of poi_101.xml
        ViewPagerContainer container = (ViewPagerContainer) detail.findViewById(R.id.pager_container);
        ViewPager pager = container.getViewPager();
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.indicator).getVisibility());
        // The pager's first page wraps its picture in a view group, so the image view is that
        // group's first child; 200 is the width of the fixture bitmap.
        assertEquals(200, pictureWidth(((ViewGroup) pager.getChildAt(0)).getChildAt(0))); // poi_101_1.jpg
        // The container holds the pager plus one view per touch point, so children 1 and 2 are the
        // two touch points; see the count of 1 further down.
        assertEquals(3, container.getChildCount());
        container.getChildAt(1).performClick();
        AlertDialog popup = waitForDialog(AlertDialog.class, latestDialog());
        assertEquals(200, pictureWidth(popup.findViewById(R.id.fullimage)));
        // Tapping the full picture dismisses the popup it sits in.
        popup.findViewById(R.id.fullimage).performClick();
        assertFalse(popup.isShowing());
        container.getChildAt(2).performClick();
        // The second touch point starts a screen for its link; only the intent's data string is
        // checked.
        assertEquals("http://www.cityguide.example/bangkok/grand-palace", shadowOf(detail).getNextStartedActivity().getDataString());
        // Changing the page only redraws the touch points once the main looper has run, hence
        // settle before counting.
        pager.setCurrentItem(1);
        settle();
        assertEquals(1, container.getChildCount()); // no touch points on the second picture

        // the picture toggles the text panel; back closes it before it closes the screen
        detail.findViewById(R.id.poi_detail_text).performClick();
        // The expanded panel lists description, address, web, phone, transport and hours, with the
        // title as its last text.
        assertEquals(Arrays.asList("The former royal residence with its glittering halls and the Emerald Buddha.",
                "Na Phra Lan Road", "www.palace.example", "+66 2 000 0101", "Tha Chang pier", "Daily 8.30am - 3.30pm",
                "Grand Palace"), texts(detail.findViewById(R.id.poi_detail_content)));
        // The first back press only collapses the panel; isFinishing staying false proves the
        // screen itself was not closed.
        detail.onBackPressed();
        assertEquals(View.GONE, detail.findViewById(R.id.poi_detail_content).getVisibility());
        assertFalse(detail.isFinishing());

        // address -> map, web, phone: one screen each
        Intent map = tap(detail, R.id.address);
        assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Grand Palace", map.getStringExtra("KEY_TITLE"));
        // A single marker, for this POI alone.
        assertEquals(1, map.getParcelableArrayListExtra("KEY_MAP_MARKERS").size());
        assertEquals("http://www.palace.example", tap(detail, R.id.website).getDataString());
        assertEquals("tel:+66 2 000 0101", tap(detail, R.id.phone).getDataString());
        // Every started intent was consumed by the taps above, so null here means no tap started a
        // second screen.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void rowsFollowTheDataFavouriteAndTourToggleInThePopupShareAndReportGoByMail() throws Exception {
        CCPoiDetailActivity detail = openFound(openMainMenu(), "Sample Noodle House", CCPoiDetailActivity.class);
        // Only rows with data appear, in the order shown; price, payment and cuisine are rows this
        // POI has and the palace lacks.
        assertEquals(Arrays.asList("Boat noodles and crispy pork in a tiny shophouse.", "Soi 38, Sukhumvit Road",
                "noodles.example", "info@noodles.example", "+66 2 000 0201", "Price category: Budget", "Cash", "Cuisine: Thai",
                "Mon-Sat 11am - 10pm, Sun closed"), texts(detail.findViewById(R.id.poi_detail_text)));

        // The favourite action opens a dialog; button1 adds POI 201 to the favourites, and button2
        // in a second round adds it to the tour. Both results are read back from persistent
        // storage.
        shadowOf(detail).clickMenuItem(R.id.menu_favorite);
        latestDialog().findViewById(R.id.button1).performClick();
        assertTrue(PersistentStorageHandler.getCachedFavoriteList(app).contains(201));
        shadowOf(detail).clickMenuItem(R.id.menu_favorite);
        latestDialog().findViewById(R.id.button2).performClick();
        assertTrue(PersistentStorageHandler.isInTour(app, 201));

        Intent mail = share(detail, 0);
        assertEquals("mailto:", mail.getDataString());
        assertEquals("I found this in the Bangkok guide:\n\nSample Noodle House\nSoi 38, Sukhumvit Road\nSukhumvit, Bangkok\nhttp://noodles.example",
                mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Intent.ACTION_SEND, share(detail, 1).getAction());
        // Entry 2 starts nothing at once but opens a list asking what changed, so share returns
        // null and latestDialog is now that list.
        assertNull(share(detail, 2)); // report a change: what has changed?
        // The body is checked only as a prefix: place, city and district lines, then the text of
        // the chosen reason.
        shadowOf(latestDialog().getListView()).performItemClick(1);
        Intent report = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@guide-app.example", report.getDataString());
        assertTrue(report.getStringExtra(Intent.EXTRA_TEXT).startsWith("Place: Sample Noodle House\nCity: Bangkok\nDistrict: Sukhumvit\n\n"
                + app.getString(R.string.report_poi_text_moved)));
    }

    /** Picks an entry of the share menu; returns the intent inside the chooser it starts. */
    private static Intent share(CCPoiDetailActivity detail, int which) {
        shadowOf(detail).clickMenuItem(R.id.menu_share);
        shadowOf(latestDialog().getListView()).performItemClick(which);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        // A chooser carries the real intent in EXTRA_INTENT; when nothing was started, null is
        // handed back so callers can assert it.
        return chooser == null ? null : (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void aGermanUserGetsTheGermanTextAndLocalizedHoursAndRowsWithoutDataStayHidden() throws Exception {
        // The current default is saved so that finally can put it back even when an assertion
        // fails.
        Locale english = Locale.getDefault();
        Locale.setDefault(Locale.GERMAN);
        try {
            CCPoiDetailActivity detail = openFound(openMainMenu(), "Flower Market", CCPoiDetailActivity.class);
            // The description comes in German while the hours text stays as shown, and rows
            // without data are left out, which leaves only three texts.
            assertEquals(Arrays.asList("Girlanden und Orchideen rund um die Uhr.", "Chak Phet Road", "Daily 24 Hours"),
                    texts(detail.findViewById(R.id.poi_detail_text)));
        } finally {
            Locale.setDefault(english);
        }
    }

    @Test
    public void twentyFourHourTimesKeepAllMinutesAndMidnightIsZero() {
        // Worked case: 12 am gives 00:00, 12.30 am gives 00:30, 7.10 pm gives 7+12 = 19:10 and
        // 11.50 pm gives 23:50. Minutes and the dash and comma separators are kept as they are.
        assertEquals("00:00–00:30, 19:10–23:50",
                new OpeningTimeLocalizer().transformToTwentyFourHourSystem("12 am–12.30 am, 7.10 pm–11.50 pm"));
    }
}
