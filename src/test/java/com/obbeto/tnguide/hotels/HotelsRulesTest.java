/*
 * Robolectric tests of the hotels app's layout and list rules, built on the steps of
 * HotelsTestBase: the gallery's column count on a large screen, the headline grouping and sort
 * dialog of an area's hotel list, and the detail rows hidden when a hotel lacks their data.
 */
package com.obbeto.tnguide.hotels;

import android.app.AlertDialog;
import android.widget.ListView;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.CCPoiDetailActivity;
import com.obbeto.tnguide.activities.GalleryActivity;
import com.obbeto.tnguide.activities.MainMenuActivity;
import com.obbeto.tnguide.fragments.PoiFilterSortListFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class HotelsRulesTest extends HotelsTestBase {

    @Test
    @Config(qualifiers = "large")
    public void galleryHasFourColumnsOnATablet() throws Exception {
        MainMenuActivity menu = openMenu();
        tap(menuList(menu), "GALLERY");
        GalleryActivity gallery = next(menu, GalleryActivity.class);
        int[] counts = new int[4];
        for (int i = 0; i < 4; i++) {
            counts[i] = ((ListView) gallery.findViewById(gallery.getResources()
                    .getIdentifier("listView_" + i, "id", gallery.getPackageName()))).getCount();
        }
        // five hotels in four columns: the last one takes the rest
        assertEquals("[1, 1, 1, 2]", Arrays.toString(counts));
    }

    @Test
    public void hotelListsGroupByCountryAndSortByType() throws Exception {
        MainMenuActivity menu = openMenu();
        tap(menuList(menu), "WORLD AREAS");
        tap((ListView) menu.findViewById(android.R.id.list), "EUROPE");
        PoiFilterSortListFragment area = (PoiFilterSortListFragment) shown(menu);
        ListView hotels = (ListView) area.getView().findViewById(R.id.sticky_headers_list);
        // Before sorting, the headline views carry one country per group; rows skips rows without
        // a visible headline, so three hotels yield two entries.
        assertEquals(Arrays.asList("ITALY", "PORTUGAL"), rows(hotels, R.id.headline));

        area.getView().findViewById(R.id.button_sort).performClick();
        AlertDialog sort = waitForDialog(AlertDialog.class, null);
        assertEquals(Arrays.asList("By country", "Alphabetical", "By type", "By price"), rows(sort.getListView()));
        // Index 2 selects By type among the four options listed above; the positive button applies
        // it, and idling lets the list redraw before it is read.
        sort.getListView().setItemChecked(2, true);
        sort.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Casa do Rio", "Palazzo Sample", "Villa Limone"), rows(hotels, R.id.title));
        // Sorted by type, each row's headline names its hotel's types, so the hotel in two types
        // shows both joined by a comma.
        assertEquals(Arrays.asList("BOUTIQUE HOTEL", "BOUTIQUE HOTEL, DESIGN HOTEL", "RESORT"), rows(hotels, R.id.headline));
    }

    @Test
    public void detailHidesTheRowsAHotelLacks() throws Exception {
        MainMenuActivity menu = openMenu();
        tap(menuList(menu), "EXPLORE BY COUNTRY");
        tap((ListView) menu.findViewById(R.id.districtList), "PORTUGAL");
        // Matching on R.id.title compares only each row's title view, not the first text of the
        // row.
        tap((ListView) shown(menu).getView().findViewById(R.id.district_detail_list), R.id.title, "Casa do Rio");
        CCPoiDetailActivity detail = showDetailText(next(menu, CCPoiDetailActivity.class));
        // the raw type "Pension" is shown in English
        assertEquals("Hotel type: Boarding House", shownText(detail, R.id.hotelType));
        assertEquals("Courtyard, bar", shownText(detail, R.id.stars));
        // shownText gives null for any view that is not VISIBLE, so these three nulls mean the
        // rows are hidden for a hotel without services, beds or distance data.
        assertNull(shownText(detail, R.id.services));
        assertNull(shownText(detail, R.id.beds));
        assertNull(shownText(detail, R.id.distance_details));
    }
}
