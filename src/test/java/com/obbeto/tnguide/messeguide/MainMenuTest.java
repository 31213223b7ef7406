/*
 * Covers the guide's first start and its main-menu search. The first two tests answer the install
 * prompt the splash raises: OK installs and leads to the fair main menu, and quit finishes the
 * splash with nothing installed. The third searches from the main menu and checks the order in
 * which hits are chosen: POI titles, then a fair's search string, then keyword sets, else an
 * empty-result message. search returns a result dialog only when a new one appeared, and found
 * pairs a search with the fragment it opened, then goes back so the next search starts from the
 * menu.
 */
package com.obbeto.tnguide.messeguide;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.NonCCPoiDetailActivity;
import com.obbeto.tnguide.activities.StartActivity;
import com.obbeto.tnguide.fragments.MesseGuideCityGuideFragment;
import com.obbeto.tnguide.fragments.MesseGuideCurrentFairsFragment;
import com.obbeto.tnguide.fragments.MesseGuideGeoCategoryListFragment;
import com.obbeto.tnguide.fragments.MesseGuideMainMenuFragment;
import com.obbeto.tnguide.fragments.MesseGuideMajorFairFragment;
import com.obbeto.tnguide.fragments.SettingsInfoFragment;
import com.obbeto.tnguide.helpers.Constants;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainMenuTest extends MesseGuideTestBase {

    @Test
    public void firstStartOkInstallsAndTheSplashOpensTheFairMainMenu() throws Exception {
        StartActivity start = launch();
        AlertDialog prompt = waitForDialog(AlertDialog.class, null);
        assertEquals(app.getString(R.string.quit), prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        press(prompt, AlertDialog.BUTTON_POSITIVE);
        // The splash is tapped only after the app reports ready. Until then the install that OK
        // began is still running.
        waitFor("the app to be ready", 30, () -> app.isReady());

        toMainMenu(start);
        assertEquals(Constants.AppType.MESSEGUIDE_APP, GuideApplication.appType);
        assertFalse(GuideApplication.isMesseguideShanghai);
        // The loaded fairs' keys, in the order the app's map keeps them.
        assertEquals("[mmi, icm, moc, bec, ist, sniec]", app.getFairList().keySet().toString());
        String shown = texts(screen(MesseGuideMainMenuFragment.class));
        // The news title is shown upper-cased, so the resource text is upper-cased before
        // matching, and the shown text serves as the failure message.
        assertTrue(shown, shown.contains(app.getString(R.string.LOC_MESSEGUIDE_NEWS_TITLE).toUpperCase()));
    }

    @Test
    public void quitOnThePromptClosesTheSplashAndInstallsNothing() throws Exception {
        StartActivity start = launch();
        AlertDialog prompt = waitForDialog(AlertDialog.class, null);
        // The prompt can't be cancelled, so only its two buttons end it.
        assertFalse(shadowOf(prompt).isCancelable());
        press(prompt, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(start.isFinishing());
        assertFalse(app.checkInstall());
    }

    @Test
    public void searchFindsPoisFirstThenFairsThenTheKeywordSetsElseNothing() throws Exception {
        openMainMenu();

        // a POI title wins: one hit asks to open it, several are listed
        AlertDialog result = search("lounge");
        // A single hit asks in a dialog that names the POI in quotes. OK starts the detail
        // activity with that POI's id in KEY_POI_ID.
        assertTrue(shadowOf(result).getMessage().toString().contains("\"Sample Lounge\""));
        press(result, AlertDialog.BUTTON_POSITIVE);
        Intent detail = shadowOf(menu).getNextStartedActivity();
        assertEquals(NonCCPoiDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(605, detail.getIntExtra("KEY_POI_ID", 0));
        result = search("sample");
        // Several hits switch the dialog's title and list them, two here.
        assertEquals(app.getString(R.string.LOC_MESSEGUIDE_SEARCH_RESULTS_MULTIPLE_RESULTS), shadowOf(result).getTitle().toString());
        assertEquals(2, result.getListView().getAdapter().getCount());

        // no POI: a fair's search string opens that fair, then the keyword sets
        assertEquals("icm", found(" icm ", MesseGuideMajorFairFragment.class).getArguments().getString("KEY_LOCATION"));
        assertTrue(found("dinner", MesseGuideGeoCategoryListFragment.class).getArguments().toString().contains("RESTAURANTS"));
        found("shopping", MesseGuideCityGuideFragment.class);
        found("imprint", SettingsInfoFragment.class);
        search("exhibitions");
        View fairs = screen(MesseGuideCurrentFairsFragment.class);
        // The current fairs screen fills its texts later, so the wait lasts until event_text3 is
        // non-empty.
        waitFor("the current fairs", 20, () -> text(fairs, R.id.event_text3).length() > 0);
        back();

        result = search("nothing like it");
        // With no hit at all, a dialog shows the empty-result message.
        assertEquals(app.getString(R.string.search_results_empty), shadowOf(result).getMessage().toString());
    }

    private <T extends Fragment> T found(String text, Class<T> type) throws Exception {
        search(text);
        T screen = shown(type);
        // back returns to the menu, so each found call starts from the same screen.
        back();
        return screen;
    }

    /** Taps the search button, types the text, OK; returns the dialog shown then (if any). */
    private AlertDialog search(String text) throws Exception {
        tap(MesseGuideMainMenuFragment.class, R.id.search);
        AlertDialog dialog = dialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // If OK showed no new dialog, the latest dialog is still the search dialog and null is
        // returned. Otherwise the new dialog is returned.
        return dialog() == dialog ? null : dialog();
    }
}
