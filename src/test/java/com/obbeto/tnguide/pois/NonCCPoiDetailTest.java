/*
 * Opens the premium hotel as a non-CC POI in two ways: as a full screen from search, and as a pane
 * inside the main menu from the hotels category. Both must show the same rows and the same picture
 * scaled to their width. The purchase is marked at the start of the test and reset in @After, so
 * tests that run later see the free version again. Favourite and tour are then exercised from the
 * pane.
 */
package com.obbeto.tnguide.pois;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;

import com.android.vending.billing.StoreBillingService;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.MainMenuActivity;
import com.obbeto.tnguide.activities.MapViewActivity;
import com.obbeto.tnguide.activities.NonCCPoiDetailActivity;
import com.obbeto.tnguide.data.PersistentStorageHandler;
import com.obbeto.tnguide.fragments.NonCCPoiDetailFragment;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The premium hotel as a non-CC POI: a cool-cities build parses every POI as CC, so the test clears
 * the flag. The detail screen's favourite and share are PoiDetailActivity's, as for CC POIs.
 */
public class NonCCPoiDetailTest extends PoisTestBase {

    /**
     * Expected rows in layout order; assertContent compares only this many leading texts, so
     * anything after them is ignored.
     */
    private static final List<String> ROWS = Arrays.asList("Sample Boutique Hotel", "Twenty rooms in a restored teak house.",
            "Hotel type: Hotel", "Soi 11, Sukhumvit Road", "http://hotel.example", "stay@hotel.example", "+66 2 000 0401",
            "4 stars", "2400.00 € to 6900.00 €", "Reception 24 hours");

    @After
    public void forgetPurchase() {
        // The purchase state is kept statically by the billing service, so it must be reset after
        // each test.
        StoreBillingService.reset();
    }

    /** The rows, and the picture filling the width in its 200x150 aspect. */
    private static void assertContent(View content, View image, int width) {
        assertEquals(ROWS, texts(content).subList(0, ROWS.size()));
        assertEquals(200, pictureWidth(image)); // poi_401_1.jpg
        // The height keeps the 200:150 aspect; for a width of 480 it is 480 * 150 / 200 = 360,
        // with integer division rounding down.
        assertEquals(width, image.getLayoutParams().width);
        assertEquals(width * 150 / 200, image.getLayoutParams().height);
    }

    @Test
    public void searchHitOpensTheDetailScreenAndListRowTheDetailPaneWithRowsImageFavouriteAndMap() throws Exception {
        StoreBillingService.markBought("premium");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        MainMenuActivity menu = openMainMenu();
        // The flag is cleared once the menu has loaded the content, so the change applies to the
        // POI the app holds.
        app.getPoi(401).cc_poi = false;

        NonCCPoiDetailActivity screen = openFound(menu, "hotel", NonCCPoiDetailActivity.class);
        assertContent((View) screen.findViewById(R.id.description).getParent(), screen.findViewById(R.id.image),
                app.getResources().getDisplayMetrics().widthPixels);
        shadowOf(screen).clickMenuItem(R.id.menu_map);
        settle();
        assertEquals(MapViewActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        tapRow((ListView) menu.findViewById(R.id.menu_list), "EXPLORE BY CATEGORY");
        tapRow((ListView) menu.findViewById(android.R.id.list), "HOTELS");
        tapRow((ListView) menu.findViewById(R.id.sticky_headers_list), "Sample Boutique Hotel");
        // On a phone the pane takes the single LEFT slot of the menu activity.
        NonCCPoiDetailFragment pane = (NonCCPoiDetailFragment) shown(menu);
        assertEquals("SAMPLE BOUTIQUE HOTEL", menu.getSupportActionBar().getTitle().toString());
        // In the pane, the picture spans the pane's own width instead of the display's.
        assertContent(pane.getView(), menu.findViewById(R.id.image), pane.getView().getWidth());
        assertEquals("tel:+66 2 000 0401", tap(menu, R.id.phone).getDataString());
        // Email goes through a chooser; the mail intent is the one wrapped inside it.
        Intent mail = tap(menu, R.id.email).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:stay@hotel.example", mail.getDataString());
        Intent map = tap(menu, R.id.address);
        assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Sample Boutique Hotel", map.getStringExtra("KEY_TITLE"));
        // the pane offers only the actions it handles
        assertFalse(optionsMenu(menu).findItem(R.id.menu_share).isVisible());
        shadowOf(menu).clickMenuItem(R.id.menu_favorite);
        latestDialog().findViewById(R.id.button1).performClick();
        assertTrue(PersistentStorageHandler.getCachedFavoriteList(app).contains(401));
        shadowOf(menu).clickMenuItem(R.id.menu_favorite);
        latestDialog().findViewById(R.id.button2).performClick();
        assertTrue(PersistentStorageHandler.isInTour(app, 401));
    }
}
