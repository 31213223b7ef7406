/*
 * Shared steps for the trade-fair tests, built on GuideTestBase's install, waitFor and app.
 * toMainMenu taps the splash and builds the main menu from the intent the splash started, keeping
 * the controller and activity in fields the later helpers depend on. shown, screen, list and tap
 * look up the fragment under that menu's LEFT tag, and back presses back on it. Started intents
 * are taken with getNextStartedActivity, which removes them from the queue, so each must be taken
 * exactly once, in order. Most actions end with idle, which runs the main looper's queued work so
 * clicks and transactions take effect before the next check.
 */
package com.obbeto.tnguide.messeguide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.obbeto.tnguide.GuideTestBase;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.MesseGuideMainMenuActivity;
import com.obbeto.tnguide.activities.StartActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The trade-fair guide's steps: its splash leads to its main menu, whose screens are fragments in one column. */
public abstract class MesseGuideTestBase extends GuideTestBase {

    /**
     * Set by toMainMenu and replaced on each call. Tests pause and resume it to bring the menu
     * back to the front.
     */
    protected ActivityController<MesseGuideMainMenuActivity> menuController;
    protected MesseGuideMainMenuActivity menu;

    /** First start, then the tap on the splash. */
    protected MesseGuideMainMenuActivity openMainMenu() throws Exception {
        return toMainMenu(install());
    }

    protected MesseGuideMainMenuActivity toMainMenu(StartActivity start) throws Exception {
        // The tap makes the splash start the menu. peekNextStartedActivity only looks, leaving the
        // intent for start to take.
        start.findViewById(R.id.background_text).performClick();
        waitFor("the main menu", 20, () -> shadowOf(start).peekNextStartedActivity() != null);
        menuController = start(start, MesseGuideMainMenuActivity.class);
        menu = menuController.get();
        return menu;
    }

    /** The activity the given one started, of this type. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        return start(from, type).get();
    }

    /** Its controller (a return to a screen: pause, resume). */
    protected static <T extends Activity> ActivityController<T> start(Activity from, Class<T> type) {
        // Idling first ensures that a start posted by an earlier click is queued before the intent
        // is read.
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume, so its views exist when it is
        // returned.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The fragment the main menu shows now, of this type. */
    protected <T extends Fragment> T shown(Class<T> type) throws Exception {
        waitFor(type.getSimpleName(), 20, () -> {
            // Pending fragment transactions are committed on every poll, so a replace that is
            // still queued is counted.
            menu.getSupportFragmentManager().executePendingTransactions();
            Fragment f = menu.getSupportFragmentManager().findFragmentByTag("LEFT");
            // The view must also exist, so screen never returns null for a fragment that is found
            // but not yet laid out.
            return type.isInstance(f) && f.getView() != null;
        });
        return type.cast(menu.getSupportFragmentManager().findFragmentByTag("LEFT"));
    }

    protected View screen(Class<? extends Fragment> type) throws Exception {
        return shown(type).getView();
    }

    protected ListView list(Class<? extends Fragment> type, int id) throws Exception {
        return (ListView) screen(type).findViewById(id);
    }

    protected void tap(Class<? extends Fragment> type, int id) throws Exception {
        screen(type).findViewById(id).performClick();
        idle();
    }

    protected void back() {
        menu.onBackPressed();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static AlertDialog dialog() {
        // The latest dialog shown, which is still an earlier one if nothing new appeared, cast to
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Clicks the first row showing the text (any case). */
    protected static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built by the adapter with no recycled view and matched by upper-cased
            // substring. For example, "Mumbai" finds "Sample Expo Centre Mumbai".
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).toUpperCase().contains(text.toUpperCase())) {
                // The position also serves as the row id.
                list.performItemClick(row, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    protected static String rows(ListView list) {
        String rows = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows += texts(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    /** The titles of the pins a map screen shows. */
    protected static List<String> pins(Activity map) {
        List<String> titles = new ArrayList<String>();
        for (Overlay overlay : ((MapView) map.findViewById(R.id.map_mapview)).getOverlays()) {
            // The instanceof test sits in the loop condition, so overlays that are not itemized
            // add no titles.
            for (int i = 0; overlay instanceof ItemizedOverlay && i < ((ItemizedOverlay<?>) overlay).size(); i++) {
                titles.add(((ItemizedOverlay<?>) overlay).getItem(i).getTitle());
            }
        }
        return titles;
    }

    /** The texts a view shows, one per line. */
    protected static String texts(View view) {
        // A text view adds its text plus a newline when it is non-empty. For example, a layout
        // holding "A" and an empty text view gives "A\n".
        String texts = view instanceof TextView && ((TextView) view).length() > 0 ? ((TextView) view).getText() + "\n" : "";
        // The children of adapter views are skipped, so a list inside the screen adds none of its
        // rows.
        for (int i = 0; view instanceof ViewGroup && !(view instanceof AdapterView) && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        // A view that is not VISIBLE returns nothing, which also drops everything gathered from
        // its children.
        return view.getVisibility() == View.VISIBLE ? texts : "";
    }
}
