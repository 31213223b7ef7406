/*
 * Robolectric tests of the main menu's search, run against the sample places that PoisTestBase
 * provides. Each query goes through search(menu, text), and the test reads the answer dialog's
 * message, title or item list. One hit comes as a message dialog whose positive button opens that
 * place's detail screen. Several hits come as a list whose tapped row opens the chosen place. A
 * blank query gives only a toast, and a settings word swaps the menu's shown fragment.
 */
package com.obbeto.tnguide.pois;

import android.app.AlertDialog;
import android.widget.TextView;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.CCPoiDetailActivity;
import com.obbeto.tnguide.activities.MainMenuActivity;
import com.obbeto.tnguide.fragments.SettingsInfoFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends PoisTestBase {

    /**
     * The helper reads the name shown in the detail screen's R.id.location_name, so the tests
     * check which place was opened rather than only that some detail screen started.
     */
    private static String title(CCPoiDetailActivity detail) {
        return ((TextView) detail.findViewById(R.id.location_name)).getText().toString();
    }

    @Test
    public void oneHitByTitleIsOfferedAndOpensItsDetail() throws Exception {
        MainMenuActivity menu = openMainMenu();
        search(menu, "palace");
        // The message puts the single title in quotes after a blank line, so any change to that
        // wording breaks this exact match.
        assertEquals("One place found:\n\n\"Grand Palace\"", shadowOf(answer()).getMessage().toString());
        answer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The started detail activity is looked up only after settle(), once the button click has
        // been handled.
        settle();
        assertEquals("Grand Palace", title(started(menu, CCPoiDetailActivity.class)));
    }

    @Test
    public void searchMatchesTitleCuisineDistrictOrTypeAndAnswersEachCount() throws Exception {
        MainMenuActivity menu = openMainMenu();
        search(menu, "   "); // refused: a hint, no answer
        assertEquals(app.getString(R.string.search_query_empty), ShadowToast.getTextOfLatestToast());
        // The last dialog must not be showing, which proves the blank query answered with the
        // toast alone.
        assertFalse(latestDialog().isShowing());
        search(menu, "zanzibar");
        assertEquals(app.getString(R.string.search_results_empty), shadowOf(answer()).getMessage().toString());
        search(menu, "thai"); // the cuisine
        assertEquals("One place found:\n\n\"Sample Noodle House\"", shadowOf(answer()).getMessage().toString());
        search(menu, "noodle bar"); // the restaurant type
        assertEquals("One place found:\n\n\"Sample Noodle House\"", shadowOf(answer()).getMessage().toString());

        search(menu, "Rattanakosin"); // the district: several hits to pick from
        assertEquals("Several places found", shadowOf(answer()).getTitle().toString());
        // The assertion pins the list order, so performItemClick(1) picks the second entry, Wat
        // Pho, whose title the next line checks.
        assertEquals(Arrays.asList("Grand Palace", "Wat Pho", "Flower Market Stall"), Arrays.asList(shadowOf(answer()).getItems()));
        shadowOf(answer().getListView()).performItemClick(1);
        assertEquals("Wat Pho", title(started(menu, CCPoiDetailActivity.class)));

        search(menu, "settings"); // a word of the settings opens Settings & more
        assertSame(SettingsInfoFragment.class, shown(menu).getClass());
    }
}
