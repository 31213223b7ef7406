/*
 * Gives the place tests one menu activity and helpers that act as the user. They set a GPS fix,
 * open main menu entries by label, tap list rows and action bar items, and go back. They also pick
 * up started activities, favourite or add to tour from a detail page, and flatten the visible
 * texts of rows into strings for assertions. Almost every action ends with idle, so main-looper
 * work posted by a tap has run before the next step reads views. menu must be set by openMainMenu
 * or openFromMainMenu before any helper that uses it.
 */
package com.obbeto.tnguide.places;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obbeto.tnguide.GuideTestBase;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.CCPoiDetailActivity;
import com.obbeto.tnguide.activities.GuideActivity;
import com.obbeto.tnguide.entities.DynamicMenuItem;
import com.obbeto.tnguide.fragments.GuideFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the tests of districts, around me, city walks, my city and the maps. */
abstract class PlacesTestBase extends GuideTestBase {

    /** Near Wat Pho in the old town. */
    static final double LAT = 13.7465, LNG = 100.4930;

    /**
     * Set by openMainMenu. openMenuEntry, backToMainMenu, clickAndGetFragment and the tests act on
     * it.
     */
    protected GuideActivity menu;

    /** The device's position, as the host's location service gives it (null: GPS on, no fix yet). */
    protected void setPosition(Double lat, Double lng) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = null;
        // lng is read only when lat is not null, so a null lat means no fix whatever lng is.
        if (lat != null) {
            location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(lat);
            location.setLongitude(lng);
            location.setTime(System.currentTimeMillis());
        }
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Installs and opens the main menu. */
    protected void openMainMenu() throws Exception {
        menu = (GuideActivity) installAndOpenMainMenu();
    }

    /** Installs, opens the main menu and taps the entry with the given label. */
    protected GuideFragment openFromMainMenu(String label) throws Exception {
        openMainMenu();
        return openMenuEntry(label);
    }

    /** Taps the main menu entry with the given label on the menu shown now. */
    protected GuideFragment openMenuEntry(String label) {
        ListView list = (ListView) menu.findViewById(R.id.menu_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Labels are compared ignoring case. The first match wins, and no match fails the test
            // with the label.
            if (label.equalsIgnoreCase(((DynamicMenuItem) list.getAdapter().getItem(i)).label)) {
                return clickAndGetFragment(list, i);
            }
        }
        throw new AssertionError("no main menu entry " + label);
    }

    /** Goes back on the menu activity until the main menu shows. */
    protected void backToMainMenu() {
        // Idling after each back press lets the pop finish before the count is read again.
        while (menu.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            menu.onBackPressed();
            idle();
        }
    }

    /** Taps a row of a list on the menu activity and returns the fragment shown then. */
    protected GuideFragment clickAndGetFragment(ListView list, int position) {
        click(list, position);
        // The fragment under the LEFT tag. The cast fails if something other than a GuideFragment
        // is there.
        return (GuideFragment) menu.getSupportFragmentManager().findFragmentByTag("LEFT");
    }

    /** Taps the row at position as the user does. */
    protected static void click(ListView list, int position) {
        // The row is laid out first, so the click gets a real view.
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** The row view at position, laid out. */
    protected static View row(ListView list, int position) {
        list.setSelection(position);
        shadowOf(list).populateItems();
        // setSelection brings the position on screen and populateItems lays out the children. The
        // child index is relative to the first visible row: position 7 with row 5 first visible
        // gives child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps an action bar item of the activity (and its fragments). */
    protected static void clickMenu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /** The activity the given one started last, created and resumed. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = startedIntent(from, type);
        // setup runs the activity through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static Intent startedIntent(Activity from, Class<?> type) {
        // Idling first makes sure a start posted by a click has been recorded.
        // getNextStartedActivity consumes that start, so each call reads the next one.
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        // The started component must be exactly the expected class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** On the detail page the activity opened: the action bar's favourite button, then the popup's button. */
    protected static void addFromDetailPage(Activity from, int poiId, int popupButton) {
        CCPoiDetailActivity detail = next(from, CCPoiDetailActivity.class);
        assertEquals(poiId, detail.getIntent().getIntExtra("KEY_POI_ID", 0));
        clickMenu(detail, R.id.menu_favorite);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(popupButton).performClick();
        // The detail page is finished, so it does not stay on the started stack.
        detail.finish();
    }

    /** All texts a view shows, joined with "|". */
    protected static String text(View view) {
        // Hidden views and empty texts contribute nothing, so no "||" appears. For example, a row
        // with "Wat Pho", a gone image and "Temple" gives "Wat Pho|Temple".
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        } else if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String t = text(((ViewGroup) view).getChildAt(i));
                if (t.length() > 0) {
                    sb.append(sb.length() > 0 ? "|" : "").append(t);
                }
            }
        }
        return sb.toString();
    }

    /** The texts of all rows of a list, one string per row. */
    protected static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are joined with newlines. A row with no visible text gives an empty line, as
            // the ad row at the start of the districts list does.
            sb.append(i > 0 ? "\n" : "").append(text(row(list, i)));
        }
        return sb.toString();
    }

    protected static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
