/*
 * Drives the city walks screen from the main menu. It checks which tours are listed, the colours
 * and the late-loading icon of a tour row, and that a recycled row drops an icon that belonged to
 * another tour. It then taps a tour, reads its description dialog, and checks that the dialog's
 * positive button starts the tour map with the stops as markers.
 */
package com.obbeto.tnguide.places;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.MapViewTourActivity;
import com.obbeto.tnguide.adapters.CityTourAdapter;
import com.obbeto.tnguide.entities.CityTour;
import com.obbeto.tnguide.widget.PoiMapMarker;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CityWalksTest extends PlacesTestBase {

    @Test
    public void theToursWithSeveralPoisShowInTheirColoursAndOneOpensItsTourMap() throws Exception {
        final ListView list = (ListView) openFromMainMenu(app.getCityWalksTitle()).getView().findViewById(R.id.simplelist);
        // the night tour has no POI in the free package, the flower tour only one
        assertEquals("GUIDED TOURS\nTEMPLES OF THE OLD TOWN", rows(list));
        // Row 0 is the section header, so the temples tour is row 1.
        View tour = row(list, 1);
        assertEquals(Color.rgb(200, 40, 60), ((ColorDrawable) tour.getBackground()).getColor());
        assertEquals(Color.WHITE, ((TextView) tour.findViewById(R.id.title)).getCurrentTextColor());
        // The icon is set some time after the row is built, so the check is retried through
        // waitFor instead of being asserted at once.
        waitFor("the tour's icon", 10, () -> ((ImageView) row(list, 1).findViewById(R.id.icon)).getDrawable() != null);

        // a row reused for a tour without an icon before the first tour's icon is read shows none
        CityTour plain = new CityTour();
        plain.title = "Plain tour";
        // A separate adapter over the screen's first tour and an icon-less tour, so that row
        // recycling can be driven directly through getView.
        CityTourAdapter tours = new CityTourAdapter(menu, new ArrayList<>(Arrays.asList(((CityTourAdapter) list.getAdapter()).getContentItem(0), plain)), null, app.getColorScheme(), null);
        View reused = tours.getView(0, null, list);
        tours.getView(1, reused, list);
        // Sleeping and then idling gives any pending icon load for the first tour the time to
        // finish and post its result. Without this, the GONE check could pass before a late load
        // puts the old icon on the reused view.
        Thread.sleep(1000);
        idle();
        assertEquals(View.GONE, reused.findViewById(R.id.icon).getVisibility());

        click(list, 1);
        AlertDialog dialog = latestAlert();
        assertEquals("Temples of the old town", shadowOf(dialog).getTitle().toString());
        assertEquals("A short walk from the Grand Palace to Wat Pho and on to the noodle house.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The stops reach the map as parcelable markers in walking order, so the first and last
        // titles pin the order.
        ArrayList<PoiMapMarker> stops = startedIntent(menu, MapViewTourActivity.class).getParcelableArrayListExtra("KEY_MAP_MARKERS");
        assertEquals(3, stops.size());
        assertEquals("Grand Palace", stops.get(0).title);
        assertEquals("Sample Noodle House", stops.get(2).title);
    }
}
