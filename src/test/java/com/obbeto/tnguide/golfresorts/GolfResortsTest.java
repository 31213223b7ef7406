/*
 * Checks the golf resorts variant's main menu and POI details, using HotelsTestBase's helpers to
 * open the menu, tap rows by label and open the next activity. The menu's first rows come in a
 * fixed order with no hotel types. Only a resort with a golf map shows the golf menu item, which
 * opens its PDF.
 */
package com.obbeto.tnguide.golfresorts;

import android.content.Intent;
import android.widget.ListView;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.CCPoiDetailActivity;
import com.obbeto.tnguide.activities.MainMenuActivity;
import com.obbeto.tnguide.hotels.HotelsTestBase;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The golf resorts variant of the hotels app: no hotel types, and a resort's golf map. */
public class GolfResortsTest extends HotelsTestBase {

    @Test
    public void mainMenuLeavesOutHotelTypesAndOnlyAResortWithAGolfMapOpensIt() throws Exception {
        MainMenuActivity menu = openMenu();
        List<String> expected = Arrays.asList("EXPLORE BY MAP", "EXPLORE BY COUNTRY", "WORLD AREAS", "PRICE RANGES",
                "GALLERY", "MY FAVORITES", "SETTINGS & MORE");
        assertEquals(expected, rows(menuList(menu)).subList(0, expected.size()));

        // each price range holds one resort, which opens at once
        tap(menuList(menu), "PRICE RANGES");
        ListView ranges = (ListView) shown(menu).getView().findViewById(R.id.submenu_list);
        tap(ranges, "LUXURY");
        CCPoiDetailActivity golf = showDetailText(next(menu, CCPoiDetailActivity.class));
        assertEquals("Quinta do Golfe", shownText(golf, R.id.title));
        assertTrue(optionsMenu(golf).findItem(R.id.menu_golf).isVisible());
        // The click starts an intent typed application/pdf whose data path ends in this resort's
        // golf map file.
        shadowOf(golf).clickMenuItem(R.id.menu_golf);
        Intent pdf = shadowOf(golf).getNextStartedActivity();
        assertEquals("application/pdf", pdf.getType());
        assertTrue(pdf.getData().getPath().endsWith("golf_maps/quinta_do_golfe.pdf"));

        // The price range list is still at hand in the menu, so the next range opens from it.
        tap(ranges, "MODERATE");
        CCPoiDetailActivity noGolf = showDetailText(next(menu, CCPoiDetailActivity.class));
        assertEquals("Palm Lagoon Resort", shownText(noGolf, R.id.title));
        assertFalse(optionsMenu(noGolf).findItem(R.id.menu_golf).isVisible());
    }
}
