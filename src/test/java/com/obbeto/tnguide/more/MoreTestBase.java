/*
 * Shared steps for the settings and more tests, built on GuideTestBase. openMainMenu walks a first
 * start through the install prompt, waits for the app and for the splash's started intent, and
 * then builds the main menu from that intent. The list helpers read each row by its first
 * non-empty text, found depth-first. rows lists those texts, and clickRow needs an exact match
 * ignoring case and fails with all labels shown. next idles the looper and builds the activity a
 * screen started last.
 */
package com.obbeto.tnguide.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbeto.tnguide.GuideTestBase;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.MainMenuActivity;
import com.obbeto.tnguide.activities.StartActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the tests of the "settings & more" screens. */
public abstract class MoreTestBase extends GuideTestBase {

    /**
     * First start up to the main menu as installAndOpenMainMenu, with the prompt's "later" (online
     * mode) or "download now"; the splash is destroyed once left, as the system does, so it no
     * longer answers the bus.
     */
    protected ActivityController<MainMenuActivity> openMainMenu(boolean later) throws Exception {
        // The package manager's launch intent starts the splash as the launcher would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class, launch).setup();
        waitForDialog(AlertDialog.class, null).getButton(later ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
        final StartActivity splash = start.get();
        waitFor("the app to be ready", 40, new Callable<Boolean>() {
            public Boolean call() {
                return app.isReady();
            }
        });
        // The splash is tapped only once the app reports ready, with 40 as the wait limit for that
        // step.
        splash.findViewById(R.id.product_name).performClick();
        waitFor("the main menu", 20, new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(splash).peekNextStartedActivity() != null;
            }
        });
        // The intent is taken before the splash is destroyed and then builds the main menu.
        Intent next = shadowOf(splash).getNextStartedActivity();
        start.pause().stop().destroy();
        return Robolectric.buildActivity(MainMenuActivity.class, next).setup();
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** The text a list row shows: the first text of its views. */
    private static String label(ListView list, int position) {
        return text(list.getAdapter().getView(position, null, list));
    }

    private static String text(View view) {
        // Empty text views are passed over, so an empty first view doesn't hide the text after it.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = text(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        // With no text anywhere, null is returned. label then yields null, which equalsIgnoreCase
        // never matches.
        return null;
    }

    protected static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(label(list, i));
        }
        return rows;
    }

    /** Taps the row whose text equals the given one, ignoring case. */
    protected static void clickRow(ListView list, String text) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (text.equalsIgnoreCase(label(list, i))) {
                // Unlike the trade-fair base class, this one passes the adapter's own item id.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        // The failure message lists every row's label, with null for a row that shows no text.
        fail("no row '" + text + "' in " + rows(list));
    }

    /** Builds the activity the given one started last, which must be of the given type. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Only the most recent start is taken, and it must be of the given class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
