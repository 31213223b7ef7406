/*
 * Robolectric tests that walk the hotels app from its main menu through each entry: the map,
 * countries, world areas, hotel types, price ranges, the gallery and a hotel's detail. Each test
 * opens the menu with openMenu and taps rows by their visible text with tap. It then reads the
 * screen that follows through shown for fragments or next for started activities. Finally it
 * compares the row texts from rows against the sample hotels. Steps must run in screen order,
 * because shown and next only see what the previous tap put up.
 */
package com.obbeto.tnguide.hotels;

import android.app.Instrumentation;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.CCPoiDetailActivity;
import com.obbeto.tnguide.activities.GalleryActivity;
import com.obbeto.tnguide.activities.MainMenuActivity;
import com.obbeto.tnguide.activities.MapViewActivity;
import com.obbeto.tnguide.fragments.DistrictFragment;
import com.obbeto.tnguide.fragments.DynamicSubmenuFragment;
import com.obbeto.tnguide.fragments.PoiFilterSortListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HotelsJobsTest extends HotelsTestBase {

    @Test
    public void mainMenuOffersTheHotelsEntries() throws Exception {
        MainMenuActivity menu = openMenu();
        assertEquals("BOUTIQUE HOTELS", menu.getSupportActionBar().getTitle().toString());
        List<String> expected = Arrays.asList("EXPLORE BY MAP", "EXPLORE BY COUNTRY", "WORLD AREAS", "HOTEL TYPES",
                "PRICE RANGES", "GALLERY", "MY FAVORITES", "SETTINGS & MORE");
        // Only the first eight rows are compared, so extra entries after SETTINGS & MORE do not
        // fail the test; fewer than eight rows make subList throw.
        assertEquals(expected, rows(menuList(menu)).subList(0, expected.size()));
    }

    @Test
    public void worldMapShowsEveryHotel() throws Exception {
        MainMenuActivity menu = openMenu();
        tap(menuList(menu), "EXPLORE BY MAP");
        MapViewActivity map = next(menu, MapViewActivity.class);
        assertEquals("EXPLORE BY MAP", map.getSupportActionBar().getTitle().toString());
        MapView mapView = (MapView) map.findViewById(R.id.map_mapview);
        // The map's first overlay holds one item per hotel; five is the whole sample set, the same
        // total the gallery test counts over its columns.
        assertEquals(5, ((ItemizedOverlay<?>) mapView.getOverlays().get(0)).size());
    }

    @Test
    public void countryListsItsHotels() throws Exception {
        MainMenuActivity menu = openMenu();
        tap(menuList(menu), "EXPLORE BY COUNTRY");
        // The country list lives in the menu activity's own layout, so it is looked up there and
        // not in a fragment.
        ListView countries = (ListView) menu.findViewById(R.id.districtList);
        // Japan has no hotel in the free package
        assertEquals(Arrays.asList("ITALY", "PORTUGAL", "THAILAND"), rows(countries));
        tap(countries, "THAILAND");
        DistrictFragment country = (DistrictFragment) shown(menu);
        ListView hotels = (ListView) country.getView().findViewById(R.id.district_detail_list);
        // Passing R.id.title makes rows keep only rows that show a visible title view, so rows
        // without one drop out of the comparison.
        assertEquals(Arrays.asList("Teak House", "Beach Pavilion"), rows(hotels, R.id.title));

        // a restart (after a language switch or a purchase) reads the four countries anew
        menu.restartApp();
        // The restart completes in the background, so the count is read only once app.isReady
        // turns true; the app keeps four countries although the list above showed three.
        waitFor("the app to be ready", 30, () -> app.isReady());
        assertEquals(4, app.getDistrictList().size());
    }

    @Test
    public void worldAreaListsItsHotelsWithTheGalleryAction() throws Exception {
        MainMenuActivity menu = openMenu();
        tap(menuList(menu), "WORLD AREAS");
        ListView areas = (ListView) menu.findViewById(android.R.id.list);
        assertEquals(Arrays.asList("EUROPE", "ASIA"), rows(areas));
        tap(areas, "EUROPE");
        PoiFilterSortListFragment area = (PoiFilterSortListFragment) shown(menu);
        ListView hotels = (ListView) area.getView().findViewById(R.id.sticky_headers_list);
        assertEquals(Arrays.asList("Palazzo Sample", "Villa Limone", "Casa do Rio"), rows(hotels, R.id.title));
        // The gallery action must exist in the activity's options menu before it is clicked, so
        // its absence fails with a clear assertion.
        assertNotNull(menu.menu.findItem(R.id.menu_gallery));
        shadowOf(menu).clickMenuItem(R.id.menu_gallery);
        GalleryActivity gallery = next(menu, GalleryActivity.class);
        // On a phone the area's three hotels are split over two columns, so only their sum is
        // fixed and the split itself is left open.
        assertEquals(3, ((ListView) gallery.findViewById(R.id.listView_0)).getCount()
                + ((ListView) gallery.findViewById(R.id.listView_1)).getCount());
    }

    @Test
    public void hotelTypesAndPriceRangesOpenTheirHotels() throws Exception {
        MainMenuActivity menu = openMenu();
        tap(menuList(menu), "HOTEL TYPES");
        DynamicSubmenuFragment types = (DynamicSubmenuFragment) shown(menu);
        ListView typeList = (ListView) types.getView().findViewById(R.id.submenu_list);
        // Ryokan has no hotel in the free package
        assertEquals(Arrays.asList("BOUTIQUE HOTEL", "DESIGN HOTEL", "RESORT"), rows(typeList));
        tap(typeList, "DESIGN HOTEL");
        PoiFilterSortListFragment design = (PoiFilterSortListFragment) shown(menu);
        // The design list crosses countries: one hotel is in Europe and one in Thailand.
        assertEquals(Arrays.asList("Palazzo Sample", "Beach Pavilion"),
                rows((ListView) design.getView().findViewById(R.id.sticky_headers_list), R.id.title));

        // The first back must return to the type submenu; the second returns to the main menu, and
        // shown is called only to settle that transaction before menuList is read again.
        menu.onBackPressed();
        assertTrue(shown(menu) instanceof DynamicSubmenuFragment);
        menu.onBackPressed();
        shown(menu);
        tap(menuList(menu), "PRICE RANGES");
        DynamicSubmenuFragment ranges = (DynamicSubmenuFragment) shown(menu);
        ListView rangeList = (ListView) ranges.getView().findViewById(R.id.submenu_list);
        assertEquals(Arrays.asList("BUDGET", "MODERATE", "LUXURY"), rows(rangeList));
        tap(rangeList, "LUXURY");
        PoiFilterSortListFragment luxury = (PoiFilterSortListFragment) shown(menu);
        assertEquals(Arrays.asList("Palazzo Sample", "Villa Limone"),
                rows((ListView) luxury.getView().findViewById(R.id.sticky_headers_list), R.id.title));
    }

    @Test
    public void galleryScrollsUntilTouchedAndOpensTheDetail() throws Exception {
        MainMenuActivity menu = openMenu();
        tap(menuList(menu), "GALLERY");
        GalleryActivity gallery = next(menu, GalleryActivity.class);
        ListView left = (ListView) gallery.findViewById(R.id.listView_0);
        ListView right = (ListView) gallery.findViewById(R.id.listView_1);
        assertEquals(5, left.getCount() + right.getCount());
        // top goes negative once a column's first row has moved above the list's top edge, which
        // is the sign that auto-scrolling has started.
        waitFor("both columns to scroll", 10, () -> top(left) < 0 && top(right) < 0);
        // paused, the columns stand still; resumed, they scroll on
        new Instrumentation().callActivityOnPause(gallery);
        // Sleeping and then idling lets the scroll steps posted before the pause run out;
        // pausedTop is sampled only after that, and a further half second must leave it unchanged.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        int pausedTop = top(left);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(pausedTop, top(left));
        new Instrumentation().callActivityOnResume(gallery);
        // After resume the top must move past pausedTop, which proves scrolling went on from where
        // it stood.
        waitFor("the columns to scroll on", 10, () -> top(left) < pausedTop);
        // A touch down at (10, 10) on the left column must stop both columns: after the queued
        // steps are idled, neither top may change over half a second.
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(); // steps already on their way
        int leftTop = top(left);
        int rightTop = top(right);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(leftTop, top(left));
        assertEquals(rightTop, top(right));
        // Position 0 of the left column holds the first hotel placed there; its click starts the
        // detail, which next reads from the menu's queue of started activities.
        left.performItemClick(left.getAdapter().getView(0, null, left), 0, 0);
        CCPoiDetailActivity detail = next(menu, CCPoiDetailActivity.class);
        assertEquals("Palazzo Sample", ((TextView) detail.findViewById(R.id.location_name)).getText().toString());
    }

    /**
     * Returns 0 for a list with no laid-out children, so the waits on a negative top stay false
     * until rows exist; otherwise it returns the first child's top.
     */
    private static int top(ListView list) {
        return list.getChildCount() == 0 ? 0 : list.getChildAt(0).getTop();
    }

    @Test
    public void hotelDetailShowsTheHotelRows() throws Exception {
        MainMenuActivity menu = openMenu();
        tap(menuList(menu), "PRICE RANGES");
        // the only budget hotel opens at once
        tap((ListView) shown(menu).getView().findViewById(R.id.submenu_list), "BUDGET");
        // showDetailText waits for the title and switches to the text view, so every shownText
        // below reads filled rows.
        CCPoiDetailActivity detail = showDetailText(next(menu, CCPoiDetailActivity.class));
        assertEquals("Teak House", shownText(detail, R.id.title));
        // Each row carries its label prefix; shownText returns null for a hidden row, so each
        // equality here also proves that the row is visible.
        assertEquals("Hotel type: Hotel", shownText(detail, R.id.hotelType));
        assertEquals("Garden, yoga deck", shownText(detail, R.id.stars));
        assertEquals("Cooking class", shownText(detail, R.id.services));
        assertEquals("10 rooms", shownText(detail, R.id.beds));
        assertEquals("Near the night bazaar", shownText(detail, R.id.distance_details));
        assertEquals("Price category: Budget", shownText(detail, R.id.price));
    }
}
