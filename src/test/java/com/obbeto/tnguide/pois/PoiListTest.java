/*
 * Walks from the category list to one category's POI list. It checks the row layout, each sort
 * mode, the map action and the opening of a detail screen. sortBy drives the sort dialog and
 * returns the redrawn rows, so the three sorts run one after another on the same list. The list
 * view is looked up again after every sort.
 */
package com.obbeto.tnguide.pois;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.CCPoiDetailActivity;
import com.obbeto.tnguide.activities.MainMenuActivity;
import com.obbeto.tnguide.activities.MapViewActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PoiListTest extends PoisTestBase {

    @Test
    public void categoryLeadsToSortableListWithHeadersThumbnailsSubtypesAndMap() throws Exception {
        MainMenuActivity menu = openMainMenu();
        tapRow((ListView) menu.findViewById(R.id.menu_list), "EXPLORE BY CATEGORY");
        ListView categories = (ListView) menu.findViewById(android.R.id.list);
        assertEquals(Arrays.asList("NEW IN BANGKOK", "COOL SIGHTS", "RESTAURANTS & CAFÉS", "BARS, CLUBS, LOUNGES", "HOTELS"),
                rows(categories));

        tapRow(categories, "COOL SIGHTS");
        assertEquals("COOL SIGHTS", menu.getSupportActionBar().getTitle().toString());
        ListView list = (ListView) menu.findViewById(R.id.sticky_headers_list);
        // the category's ad first, then the POIs under their district's header, with their type
        assertEquals(Arrays.asList("TEMPLE PASS", "RATTANAKOSIN|Grand Palace|Palace", "Wat Pho|Temple",
                "Flower Market Stall|Market"), rows(list));
        // Child 1 is the first POI row, whose thumbnail fixture is 60 pixels wide.
        assertEquals(60, pictureWidth(list.getChildAt(1).findViewById(R.id.thumbnail))); // poi_101_thumb.jpg

        // Alphabetical sorting uses each name's first letter as its header, so every POI gets one
        // here.
        assertEquals(Arrays.asList("TEMPLE PASS", "F|Flower Market Stall|Market", "G|Grand Palace|Palace",
                "W|Wat Pho|Temple"), sortBy(menu, 1, "Alphabetical"));
        assertEquals(Arrays.asList("TEMPLE PASS", "MARKET|Flower Market Stall|Market", "PALACE|Grand Palace|Palace",
                "TEMPLE|Wat Pho|Temple"), sortBy(menu, 2, "By type"));
        // By price, the order returns to the unsorted one, and a single header stands before the
        // first row.
        assertEquals(Arrays.asList("TEMPLE PASS", "??|Grand Palace|Palace", "Wat Pho|Temple",
                "Flower Market Stall|Market"), sortBy(menu, 3, "By price"));

        // the map action shows all POIs of the list under the list's title
        shadowOf(menu).clickMenuItem(R.id.menu_map);
        Intent map = shadowOf(menu).getNextStartedActivity();
        assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
        // Three markers, one per POI; the ad gets none.
        assertEquals(3, map.getParcelableArrayListExtra("KEY_MAP_MARKERS").size());
        assertEquals("COOL SIGHTS", map.getStringExtra("KEY_TITLE"));

        tapRow(list, "Wat Pho");
        // The detail screen receives the tapped POI's id as KEY_POI_ID; the default 0 would show
        // up if the extra were missing.
        assertEquals(102, started(menu, CCPoiDetailActivity.class).getIntent().getIntExtra("KEY_POI_ID", 0));
    }

    /** Picks a sort mode in the sort dialog and returns the list's rows. */
    private List<String> sortBy(MainMenuActivity menu, int index, String title) throws Exception {
        menu.findViewById(R.id.button_sort).performClick();
        AlertDialog dialog = latestDialog();
        // The mode title at this index is checked first, so a reordered dialog fails here instead
        // of in the rows.
        assertEquals(title, dialog.getListView().getAdapter().getItem(index));
        shadowOf(dialog.getListView()).performItemClick(index);
        // Choosing an item alone does not apply the sort; the positive button confirms it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        return rows((ListView) menu.findViewById(R.id.sticky_headers_list));
    }
}
