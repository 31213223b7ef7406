/*
 * Shared Robolectric base for the guide's tests. Before each test it mounts external storage and
 * starts a GuideServer for the flavor named by the system property guide.flavor, defaulting to
 * coolcities. It then takes the application and puts the device online over Wi-Fi. After each test
 * it stops the server and clears EventBus's static default instance. waitFor polls a condition
 * while idling the main looper, and waitForDialog, launch, install and installAndOpenMainMenu
 * build on one another in that order to walk a first start from the launcher intent to the screen
 * after the splash.
 */
package com.obbeto.tnguide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Environment;
import android.os.Looper;

import com.actionbarsherlock.view.Menu;
import com.obbeto.tnguide.activities.StartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import guideserver.GuideServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in guide server for each test and gives the steps a user takes on the first
 * start. The device's storage is mounted, as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GuideTestBase {

    /**
     * Created in startServer and stopped in stopServer, so every test talks to its own server.
     */
    protected GuideServer server;
    protected GuideApplication app;

    @Before
    public void startServer() throws Exception {
        // Set before the server and application are touched, so storage lookups made during setup
        // see mounted storage; a test may change it later, as InstallRulesTest does with
        // read-only.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = GuideServer.start(System.getProperty("guide.flavor", "coolcities"));
        app = (GuideApplication) RuntimeEnvironment.getApplication();
        // Every test starts online; setOnline(false) takes the device offline.
        setOnline(true);
    }

    /** The phone's networks as a device names them (the host's have no type names): Wi-Fi, up or down, and mobile data off. */
    protected void setOnline(boolean online) {
        // Both type slots are filled so a lookup by type always finds a NetworkInfo; the active
        // network is the Wi-Fi info when online and null when offline, so code that asks only for
        // the active network sees no connection.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, "WIFI", online);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
        shadowOf(cm).setActiveNetworkInfo(online ? wifi : null);
    }

    /**
     * Detailed state and the connected flag both follow connected; subtype is 0 and available is
     * true in either case.
     */
    private static NetworkInfo network(int type, String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
                type, 0, true, connected);
        // newInstance takes no type name, so it is set by reflection to the name a device reports,
        // e.g. WIFI.
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // the bus is static: the next test's application starts with a fresh one
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds, failing after the given seconds. */
    protected static void waitFor(String what, int seconds, Callable<Boolean> condition) throws Exception {
        // Wall-clock deadline computed in long, e.g. 20 seconds gives now plus 20000 ms.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            // Idling first runs work posted to the main thread, so results that background threads
            // post back are delivered before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The pause gives background downloads and parsing time to progress between polls.
            Thread.sleep(50);
        }
        // Reached only after the deadline passes without the condition holding; fail throws, so a
        // caller never continues after a timeout.
        fail("timed out waiting for " + what);
    }

    /** Waits for a new dialog to show and returns it. */
    protected static <T extends Dialog> T waitForDialog(final Class<T> type, final Dialog previous) throws Exception {
        waitFor("a dialog", 20, new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // A dialog equal to previous is skipped, so a prompt counts only when a new
                // instance is shown; passing null accepts the first matching dialog.
                return d != previous && type.isInstance(d) && d.isShowing();
            }
        });
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** The action bar menu as ActionBarSherlock built it for the activity. */
    protected static Menu optionsMenu(Activity activity) {
        // Calls getSherlock() on the activity and reads that object's mMenu field by reflection.
        return ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(activity, "getSherlock"), "mMenu");
    }

    /** Starts the app as the launcher does. */
    protected StartActivity launch() {
        // The package manager's launch intent is the one the launcher sends, so StartActivity
        // starts with it rather than with a bare intent.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start, postCreate, resume and visible, so the activity is showing
        // when returned.
        return Robolectric.buildActivity(StartActivity.class, launch).setup().get();
    }

    /** First start: the download prompt, "download now", then the app parses its content. */
    protected StartActivity install() throws Exception {
        StartActivity start = launch();
        AlertDialog prompt = waitForDialog(AlertDialog.class, null);
        // The positive button is "download now"; the negative one chooses online mode instead, as
        // InstallTest shows.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Up to 30 seconds for download, unzip and parsing, which end when app.isReady() turns
        // true.
        waitFor("the app to be ready", 30, new Callable<Boolean>() {
            public Boolean call() {
                return app.isReady();
            }
        });
        return start;
    }

    /** First start up to the main menu: install, then the tap on the splash. */
    protected Activity installAndOpenMainMenu() throws Exception {
        final StartActivity start = install();
        start.findViewById(R.id.product_name).performClick();
        waitFor("the next screen", 20, new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent queued so getNextStartedActivity below can still take it.
                return shadowOf(start).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(start).getNextStartedActivity();
        // The splash finishes itself when it hands over to the next screen.
        assertTrue(start.isFinishing());
        try {
            // The next screen's class is read from the intent's component, so the helper works
            // whichever activity follows the splash in a flavor.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            // A missing class fails the test rather than forcing callers to catch a checked
            // exception.
            throw new AssertionError(e);
        }
    }
}
