/*
 * Checks the favourites entry of the personal section. With only an id that matches no place
 * stored, it shows its empty placeholder and an empty map. Two places are then favourited from
 * their detail pages through the around me list. The test checks that they appear under their
 * categories, open their detail page, and reach the map in list order. openFavourites asserts the
 * section's two entries and opens the first one.
 */
package com.obbeto.tnguide.places;

import android.view.View;
import android.widget.ListView;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.CCPoiDetailActivity;
import com.obbeto.tnguide.activities.MapViewActivity;
import com.obbeto.tnguide.data.PersistentStorageHandler;
import com.obbeto.tnguide.fragments.GuideFragment;
import com.obbeto.tnguide.fragments.MyFavoritesFragment;
import com.obbeto.tnguide.widget.PoiMapMarker;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FavoritesTest extends PlacesTestBase {

    private GuideFragment openFavourites() {
        ListView entries = (ListView) openMenuEntry(app.getPersonalSectionTitle()).getView().findViewById(R.id.simplelist);
        assertEquals("MY FAVORITES\nMY TOUR", rows(entries));
        return clickAndGetFragment(entries, 0);
    }

    @Test
    public void favouritesAddedOnDetailPagesShowUnderTheirCategoriesOpenAndShowOnTheMap() throws Exception {
        setPosition(LAT, LNG);
        openMainMenu();
        // The screen must skip this id, so the placeholder stays visible and the map gets no
        // marker.
        PersistentStorageHandler.addToCachedFavoriteList(app, 999); // a place the content no longer has
        GuideFragment favourites = openFavourites();
        assertTrue(favourites instanceof MyFavoritesFragment);
        assertEquals(View.VISIBLE, favourites.getView().findViewById(R.id.emptyFavoritesPlaceholder).getVisibility());
        clickMenu(menu, R.id.menu_map);
        assertTrue(startedIntent(menu, MapViewActivity.class).getParcelableArrayListExtra("KEY_MAP_MARKERS").isEmpty());

        backToMainMenu();
        ListView around = (ListView) openMenuEntry(app.getAroundMeTitle()).getView().findViewById(android.R.id.list);
        // Around me rows follow the position set above. Row 3 opens place 201 and row 0 opens
        // place 102, as addFromDetailPage asserts. button1 is the popup's favourites choice.
        click(around, 3);
        addFromDetailPage(menu, 201, R.id.button1);
        click(around, 0);
        addFromDetailPage(menu, 102, R.id.button1);

        backToMainMenu();
        favourites = openFavourites();
        assertEquals(View.GONE, favourites.getView().findViewById(R.id.emptyFavoritesPlaceholder).getVisibility());
        ListView list = (ListView) favourites.getView().findViewById(android.R.id.list);
        assertEquals("COOL SIGHTS|Wat Pho\nRESTAURANTS & CAFÉS|Sample Noodle House", rows(list));

        // Row 1 is the noodle house, whose id is 201.
        click(list, 1);
        assertEquals(201, startedIntent(menu, CCPoiDetailActivity.class).getIntExtra("KEY_POI_ID", 0));
        clickMenu(menu, R.id.menu_map);
        ArrayList<PoiMapMarker> markers = startedIntent(menu, MapViewActivity.class).getParcelableArrayListExtra("KEY_MAP_MARKERS");
        assertEquals("Wat Pho", markers.get(0).title);
        assertEquals("Sample Noodle House", markers.get(1).title);
    }
}
