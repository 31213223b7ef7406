/*
 * Checks the around-me list opened from the main menu. With a position set, it shows the nearest
 * places grouped by category with their distances; a tap opens a place, and the map gets the same
 * places as markers. The second test covers the unit setting and the two ways locating fails. A
 * provider with no fix gives up after 20 seconds, while no enabled provider reports at once.
 * setPosition, openFromMainMenu and the other helpers come from PlacesTestBase.
 */
package com.obbeto.tnguide.places;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.CCPoiDetailActivity;
import com.obbeto.tnguide.activities.MapViewActivity;
import com.obbeto.tnguide.fragments.AroundMeFragment;
import com.obbeto.tnguide.fragments.GuideFragment;
import com.obbeto.tnguide.widget.PoiMapMarker;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AroundMeTest extends PlacesTestBase {

    /**
     * The fragment's view must already exist, or getView() yields null here.
     */
    private static ListView list(GuideFragment fragment) {
        return (ListView) fragment.getView().findViewById(android.R.id.list);
    }

    @Test
    public void withAPositionTheNearestPoisShowPerCategoryWithTheirDistance() throws Exception {
        setPosition(LAT, LNG);
        GuideFragment around = openFromMainMenu(app.getAroundMeTitle());
        assertTrue(around instanceof AroundMeFragment);
        ListView list = list(around);
        // The category headers are rows too, and within a category the places follow in order of
        // distance, e.g. 0, then 0.43, then 0.6 km.
        assertEquals("COOL SIGHTS|0 km|Wat Pho|Temple\n0.43 km|Grand Palace|Palace\n0.6 km|Flower Market Stall|Market\n"
                + "RESTAURANTS & CAFÉS|7.35 km|Sample Noodle House|Thai", rows(list));

        // Position 1 is the first place, right after the "COOL SIGHTS" header; it opens the detail
        // for place 101.
        click(list, 1);
        assertEquals(101, startedIntent(menu, CCPoiDetailActivity.class).getIntExtra("KEY_POI_ID", 0));

        clickMenu(menu, R.id.menu_map);
        // The markers follow list order without the headers: index 0 is the first place and index
        // 3 the fourth, the restaurant.
        ArrayList<PoiMapMarker> markers = startedIntent(menu, MapViewActivity.class).getParcelableArrayListExtra("KEY_MAP_MARKERS");
        assertEquals("Wat Pho", markers.get(0).title);
        assertEquals("Sample Noodle House", markers.get(3).title);
    }

    @Test
    public void milesWhenChosenAndAMessageWithoutAPosition() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.PREF_MEASURE_UNIT_USER_CHOICE_KEY), "mi").commit();
        setPosition(LAT, LNG);
        GuideFragment around = openFromMainMenu(app.getAroundMeTitle());
        // Row 1 is the place at 0.43 km; 0.43 / 1.609 is about 0.267, shown rounded to 0.27 mi.
        assertEquals("0.27 mi|Grand Palace|Palace", text(row(list(around), 1)));

        // GPS on but no fix: after 20 s the search gives up
        backToMainMenu();
        setPosition(null, null);
        around = openMenuEntry(app.getAroundMeTitle());
        // After 19 seconds the list still has no adapter and no failure message; the next second
        // reaches the 20-second limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertNull(list(around).getAdapter());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(app.getString(R.string.LOC_LOCATING_FAILED), ShadowToast.getTextOfLatestToast());

        // no location service at all
        backToMainMenu();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        openMenuEntry(app.getAroundMeTitle());
        // With both providers off, the long message appears without any waiting.
        assertEquals(app.getString(R.string.LOC_LOCATING_FAILED_LONG_MSG), ShadowToast.getTextOfLatestToast());
    }
}
