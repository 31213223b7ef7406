/*
 * Checks the main menu's entries, what each one opens, and how ad colours fall back when the
 * colour scheme is short. The open helper clicks a row and waits for some reaction: a fragment
 * other than the menu, a started activity, a new dialog, or a toast other than the still-caching
 * notice. It then names that reaction and returns to the menu, so the next row starts from the
 * same state. The second test overwrites the shared application's colour list.
 */
package com.obbeto.tnguide.pois;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.MainMenuActivity;
import com.obbeto.tnguide.entities.ColorScheme;
import com.obbeto.tnguide.entities.DynamicMenuItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MainMenuTest extends PoisTestBase {

    @Test
    public void menuListsTheEntriesInAppOrderWithTheirImageAndEachOpensItsScreen() throws Exception {
        MainMenuActivity menu = openMainMenu();
        ListView list = (ListView) menu.findViewById(R.id.menu_list);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Labels are read from the adapter's items rather than the drawn rows, because image
            // rows hide their label.
            labels.add(((DynamicMenuItem) list.getAdapter().getItem(i)).label);
        }
        assertEquals(Arrays.asList("TOP SIGHTS", "MORE BANGKOK", "EXPLORE BY CATEGORY", "AROUND ME",
                "EXPLORE BY DISTRICT", "CITY WALKS", "VISUAL TOUR", "MY BANGKOK", "SETTINGS & MORE",
                "ROOFTOP DRINKS", "GET PREMIUM", "MORE CITY GUIDES"), labels);

        // the image item's row shows the picture Picasso loads from the menu server, not its label
        final View top = list.getChildAt(0);
        // The picture loads off the main thread, so the test polls until the image view has a
        // drawable.
        waitFor("the menu image", 20, new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) top.findViewById(R.id.image)).getDrawable() != null;
            }
        });
        assertEquals(120, pictureWidth(top.findViewById(R.id.image))); // top_sights.png
        // Once the picture is shown, the label text is gone.
        assertEquals(View.GONE, top.findViewById(R.id.text).getVisibility());

        List<String> opened = new ArrayList<String>();
        for (int i = 0; i < labels.size(); i++) {
            // Each entry yields a fragment's simple name, an activity's short name, a toast text
            // or a dialog title, in menu order.
            opened.add(open(menu, i));
        }
        assertEquals(Arrays.asList("PoiFilterSortListFragment", "DynamicSubmenuFragment", "CategoryListFragment",
                "AroundMeFragment", "DistrictListFragment", "CityTourSelectionFragment", "VisualTourActivity",
                "MyCityFragment", "SettingsInfoFragment", app.getString(R.string.LOC_MISSING_POI_IN_FREE_VERSION_MSG),
                "Get premium", "AppsListFragment"), opened);
    }

    @Test
    public void aSchemeOfOneColourLeavesTheOtherColoursBlack() throws Exception {
        MainMenuActivity menu = openMainMenu();
        // as parsed from content whose scheme holds a single colour
        app.colorList = new ArrayList<ColorScheme>(app.colorList.subList(0, 1));
        tapRow((ListView) menu.findViewById(R.id.menu_list), "EXPLORE BY CATEGORY");
        tapRow((ListView) menu.findViewById(android.R.id.list), "COOL SIGHTS");
        ListView sights = (ListView) menu.findViewById(R.id.sticky_headers_list);
        // A null convertView makes the adapter build the row fresh.
        View ad = sights.getAdapter().getView(0, null, sights); // an ad of no colour of its own
        assertEquals("TEMPLE PASS", ((TextView) ad.findViewById(R.id.text)).getText().toString());
        // The ad has no colour of its own and the shortened scheme lacks the one it would fall
        // back on, so the background comes out black.
        assertEquals(Color.BLACK, ((ColorDrawable) ad.findViewById(R.id.text).getBackground()).getColor());
    }

    /** Taps a menu row and names what appeared: a screen, a toast or a dialog; then goes back. */
    private String open(final MainMenuActivity menu, int position) throws Exception {
        // The dialog showing before the tap is remembered, so a new one can be told apart by
        // identity.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // Toasts from the previous entry are cleared, so only this tap's toast counts.
        ShadowToast.reset();
        ListView list = (ListView) menu.findViewById(R.id.menu_list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        waitFor("the entry's screen", 20, new Callable<Boolean>() {
            public Boolean call() {
                // Because && binds tighter than ||, a toast ends the wait only when it is not the
                // still-caching notice.
                return !(shown(menu).getClass().getSimpleName().equals("MainMenuFragment"))
                        || shadowOf(menu).peekNextStartedActivity() != null
                        || ShadowDialog.getLatestDialog() != dialog || ShadowToast.shownToastCount() > 0
                        && !ShadowToast.getTextOfLatestToast().equals(menu.getString(R.string.start_still_caching));
            }
        });
        Fragment fragment = shown(menu);
        Intent next = shadowOf(menu).getNextStartedActivity();
        if (!fragment.getClass().getSimpleName().equals("MainMenuFragment")) {
            // A fragment replaced the menu, so the helper goes back first and returns its name
            // after the branches.
            menu.onBackPressed();
            settle();
        } else if (next != null) {
            // The short class name still starts with ".activities.", which is removed to leave the
            // bare activity name.
            return next.getComponent().getShortClassName().replace(".activities.", "");
        } else if (ShadowDialog.getLatestDialog() != dialog) {
            // The dialog is dismissed before its title is read, so the next entry starts with no
            // dialog showing; the shadow keeps the title afterwards.
            ShadowDialog.getLatestDialog().dismiss();
            return shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString();
        } else {
            // Only a toast remains as the reaction.
            return ShadowToast.getTextOfLatestToast();
        }
        return fragment.getClass().getSimpleName();
    }
}
