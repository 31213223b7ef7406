/*
 * Shared steps for the hotels tests: opening the main menu, reading and tapping list rows by the
 * text their adapters draw, and fetching the fragment or activity a tap brings up. Row text comes
 * from text, a depth-first search of a freshly built row view. tap and rows both use it, so what a
 * test asserts is also what it can tap. Each step idles the main looper before it looks for a
 * result. next builds a started activity itself, because Robolectric only records the start.
 */
package com.obbeto.tnguide.hotels;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbeto.tnguide.GuideTestBase;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.CCPoiDetailActivity;
import com.obbeto.tnguide.activities.MainMenuActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the hotels app: the main menu, taps on list rows, the screens they open. */
public abstract class HotelsTestBase extends GuideTestBase {

    protected MainMenuActivity openMenu() throws Exception {
        // The cast fails the test with a ClassCastException if the opened screen is another
        // activity.
        return (MainMenuActivity) installAndOpenMainMenu();
    }

    /** The main menu's list. */
    protected static ListView menuList(Activity menu) {
        return (ListView) menu.findViewById(R.id.menu_list);
    }

    /** The first non-empty visible text of each row, as the adapter draws it. */
    protected static List<String> rows(ListView list) {
        // View.NO_ID lets any TextView match, and rows then also keeps nulls, so the result has
        // exactly one entry per adapter position.
        return rows(list, View.NO_ID);
    }

    /** The visible text of the view with the given id in each row that shows one. */
    protected static List<String> rows(ListView list, int id) {
        Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        // Each row view is built anew with no convertView, so the text comes from the adapter
        // itself, and rows beyond the screen are counted too.
        for (int i = 0; i < adapter.getCount(); i++) {
            String text = text(adapter.getView(i, null, list), id);
            // With a real id, rows lacking a visible view of that id are skipped, so rows(hotels,
            // R.id.headline) can return fewer entries than the list has rows.
            if (text != null || id == View.NO_ID) {
                rows.add(text);
            }
        }
        return rows;
    }

    /**
     * Depth-first in child order: a view that is not VISIBLE hides its whole subtree, an empty
     * TextView is passed over, and the first match wins.
     */
    private static String text(View view, int id) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && (id == View.NO_ID || view.getId() == id)) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = text(((ViewGroup) view).getChildAt(i), id);
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    /** Taps the row that shows the given text. */
    protected static void tap(ListView list, String text) {
        tap(list, View.NO_ID, text);
    }

    /** Taps the row whose view with the given id shows the given text. */
    protected static void tap(ListView list, int id, String text) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // text may return null, so equals is called on the searched text. The row view is
            // built a second time for the click, with the adapter's item id.
            if (text.equals(text(adapter.getView(i, null, list), id))) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                // Idling runs what the click posted, such as fragment transactions or activity
                // starts, before the caller looks for the next screen.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // On no match, the failure message lists the rows that were seen, read with the same id.
        fail("no row '" + text + "' in " + rows(list, id));
    }

    /** The fragment shown in the (single) column of a phone. */
    protected static Fragment shown(FragmentActivity activity) {
        // Idling and then executing pending transactions makes a replace just posted by a tap
        // visible to findFragmentById.
        ShadowLooper.idleMainLooper();
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_column_1);
    }

    /** The text of a view when it is visible, else null. */
    protected static String shownText(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        // Only VISIBLE counts: INVISIBLE and GONE both give null, which the hidden-row assertions
        // rely on. An id missing from the layout throws here.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** A hotel's detail once its rows are filled: the tap on the image brings up its text. */
    protected static CCPoiDetailActivity showDetailText(final CCPoiDetailActivity detail) throws Exception {
        // The title fills once the detail's data has loaded. The image menu item then shows the
        // text part, which is checked visible before any row is read.
        waitFor("the detail rows", 10, () -> ((TextView) detail.findViewById(R.id.title)).getText().length() > 0);
        shadowOf(detail).clickMenuItem(R.id.menu_image);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.poi_detail_content).getVisibility());
        return detail;
    }

    /** Builds the activity the given one started last, checking its class. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity removes the intent it returns, so each start can be fetched once;
        // null means the tap started nothing.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup drives create, start, resume and visible, so the returned activity is laid out and
        // its views can be clicked.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
