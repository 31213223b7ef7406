/*
 * Gives the POI tests a vocabulary of user steps on top of GuideTestBase. The steps cover opening
 * the menu, searching, and tapping rows and views, and reading back texts, rows, pictures, dialogs
 * and started screens. Most steps end with settle, so callers can read results straight after.
 * Started intents are taken with getNextStartedActivity, which removes them from the shadow's
 * queue, so each one can be read only once. Dialogs are found as ShadowDialog's latest, so helpers
 * compare against the one showing before an action.
 */
package com.obbeto.tnguide.pois;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbeto.tnguide.GuideTestBase;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.GuideActivity;
import com.obbeto.tnguide.activities.MainMenuActivity;
import com.obbeto.tnguide.entities.DynamicMenuItem;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps a user takes on the main menu, its lists and the screens they open. */
abstract class PoisTestBase extends GuideTestBase {

    /** Lets worker threads post back to the main thread. */
    static void settle() throws Exception {
        // Eight rounds of running main-looper tasks, with 50 ms sleeps in between, give worker
        // threads about 400 ms to post their results; anything slower is not seen.
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    MainMenuActivity openMainMenu() throws Exception {
        return (MainMenuActivity) installAndOpenMainMenu();
    }

    /** The fragment the phone's one column shows. */
    static Fragment shown(GuideActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        // Pending transactions are run first, so a fragment committed just now is already found
        // under the "LEFT" tag.
        return activity.getSupportFragmentManager().findFragmentByTag("LEFT");
    }

    /** Builds the activity the screen started, as the system would. */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with a NullPointerException when nothing was started, and with an assertion error
        // when another activity was.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The new activity gets the same intent and is run through Robolectric's setup lifecycle
        // until it is visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The visible non-empty texts under a view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // A view that is invisible or gone adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            // Empty texts are skipped, which is why a row with only a picture reads as "".
            if (((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are walked depth-first, so texts come out in layout order.
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The rows of a list as the adapter draws them, one text line per row. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter and its texts are joined with "|". For
            // example, a row with a header reads "HEADER|Title|Type".
            rows.add(String.join("|", texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    /** Taps the first row showing the text, or the menu item so labelled (an image row). */
    static void tapRow(ListView list, String text) throws Exception {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Text matches by substring and the first match wins; image rows have no text, so they
            // match by their item's label instead.
            if (rows.get(i).contains(text) || item instanceof DynamicMenuItem && text.equals(((DynamicMenuItem) item).label)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                settle();
                return;
            }
        }
        // The message lists every row, to show what was there instead.
        throw new AssertionError("no row " + text + " in " + rows);
    }

    /** Types the query into the search dialog and confirms it. */
    static void search(MainMenuActivity menu, String query) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.search).performClick();
        AlertDialog dialog = waitForDialog(AlertDialog.class, before);
        // The query field is the first child of the dialog's custom view.
        EditText input = (EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        input.setText(query);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Taps a view and returns what that started, if anything. */
    static Intent tap(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        settle();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The width of the picture an image view shows. */
    static int pictureWidth(View image) {
        // Assumes the image view holds a BitmapDrawable; any other drawable throws a
        // ClassCastException, and no drawable throws a NullPointerException.
        return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getWidth();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The answer dialog that follows a search. */
    static AlertDialog answer() {
        // Fails unless the latest dialog is still showing, that is, unless the search produced an
        // answer.
        assertTrue(latestDialog().isShowing());
        return latestDialog();
    }

    /** Searches a single POI and opens it with the answer's "show" button. */
    static <T extends Activity> T openFound(MainMenuActivity menu, String query, Class<T> type) throws Exception {
        search(menu, query);
        // The answer's positive button opens the found POI, whose screen is then taken from the
        // started queue.
        answer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        return started(menu, type);
    }
}
