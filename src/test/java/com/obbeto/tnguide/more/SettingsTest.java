/*
 * Exercises the settings screen opened from the main menu: content language, distance unit,
 * deleting favourites and the offline download offered in online mode. openSettings follows the
 * menu to the settings entry and builds SettingsActivity from the started intent, because
 * Robolectric does not launch started activities itself. click finds a preference's row through
 * the screen's root adapter and taps it as a user would, and choose also picks an entry in the
 * list dialog this opens. A choice that needs a reload finishes the settings activity and starts
 * it again, so a test that goes on rebuilds it from the started intent.
 */
package com.obbeto.tnguide.more;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.MainMenuActivity;
import com.obbeto.tnguide.activities.SettingsActivity;
import com.obbeto.tnguide.activities.StartActivity;
import com.obbeto.tnguide.data.PersistentStorageHandler;
import com.obbeto.tnguide.data.StorageHelper;
import com.obbeto.tnguide.events.InstallFailureEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends MoreTestBase {

    /**
     * Needs two taps: the main menu's settings title opens the more list, whose settings row
     * starts the activity. The intent is checked before it is built with setup(), which runs
     * create, start and resume.
     */
    private ActivityController<SettingsActivity> openSettings(MainMenuActivity menu) {
        clickRow((ListView) menu.findViewById(R.id.menu_list), app.getSettingsTitle());
        clickRow((ListView) menu.findViewById(android.R.id.list), app.getString(R.string.LOC_SETTINGS));
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup();
    }

    /**
     * Resolves the key from its string resource id, so the lookup follows whatever key string the
     * resources hold.
     */
    private static Preference preference(SettingsActivity settings, int keyId) {
        return settings.findPreference(settings.getString(keyId));
    }

    /** Taps the preference's row in the settings list. */
    private static void click(SettingsActivity settings, Preference preference) {
        // Idles first, so that preferences added on resume are already in the adapter.
        idle();
        ListView list = settings.getListView();
        ListAdapter adapter = settings.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Compares by identity, because the root adapter hands out the Preference objects
            // themselves. The row's position, view and id are passed just as a real tap passes
            // them.
            if (adapter.getItem(i) == preference) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        // Thrown when the preference has no row, for example the offline entry outside online
        // mode.
        throw new AssertionError("no row for " + preference.getKey());
    }

    /** Opens a list setting and picks the entry with the given title. */
    private static void choose(SettingsActivity settings, int keyId, String entry) {
        // The key must name a ListPreference, or the cast fails.
        ListPreference preference = (ListPreference) preference(settings, keyId);
        click(settings, preference);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The entry title is mapped to its index in getEntries(), e.g. "Deutsch" to 1, and that
        // item is clicked in the dialog.
        shadowOf(dialog).clickOnItem(Arrays.asList(preference.getEntries()).indexOf(entry));
        idle();
    }

    @Test
    public void languageOfTheContentSwitchesTheLocaleAndReloadsTheData() throws Exception {
        ActivityController<MainMenuActivity> menu = openMainMenu(false);
        ActivityController<SettingsActivity> controller = openSettings(menu.get());
        SettingsActivity settings = controller.get();
        ListPreference language = (ListPreference) preference(settings, R.string.PREF_LOCALE_USER_CHOICE_KEY);
        assertEquals(Arrays.asList("English", "Deutsch"), Arrays.asList(language.getEntries()));
        // The summary shows the title of the current choice.
        assertEquals("English", language.getSummary());
        // offline mode: no download entry; a second resume starts again from an empty screen
        assertEquals(3, settings.getPreferenceScreen().getPreferenceCount());
        // If resuming added preferences to the existing screen, the count here would be 6 instead
        // of 3.
        controller.pause().resume();
        assertEquals(3, settings.getPreferenceScreen().getPreferenceCount());

        choose(settings, R.string.PREF_LOCALE_USER_CHOICE_KEY, "Deutsch");
        // Picking German changes the process's default locale right away, before any reload.
        assertEquals("de", Locale.getDefault().getLanguage());
        assertTrue(settings.isFinishing());
        // The settings activity finishes and starts a fresh copy of itself.
        assertEquals(SettingsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // back in the main menu, the app restarts and reads its content in German
        menu.pause().resume();
        // Only the resumed main menu starts StartActivity, which reloads the content.
        idle();
        assertEquals(StartActivity.class.getName(), shadowOf(menu.get()).getNextStartedActivity().getComponent().getClassName());
        // Waits with a limit of 30 until the app reports ready; only then is the German
        // introduction loaded.
        waitFor("the data in German", 30, new Callable<Boolean>() {
            public Boolean call() {
                return app.isReady();
            }
        });
        assertTrue(app.getCityInfos().getIntroduction().startsWith("Willkommen in Bangkok"));
    }

    @Test
    public void milesChosenInTheSettingsShowInAroundMe() throws Exception {
        ActivityController<MainMenuActivity> menu = openMainMenu(false);
        SettingsActivity settings = openSettings(menu.get()).get();
        // Before any choice, the unit summary is kilometres.
        assertEquals(app.getString(R.string.measure_km), preference(settings, R.string.PREF_MEASURE_UNIT_USER_CHOICE_KEY).getSummary());
        choose(settings, R.string.PREF_MEASURE_UNIT_USER_CHOICE_KEY, app.getString(R.string.measure_mi));
        assertEquals("mi", app.getDistanceUnit());
        assertTrue(settings.isFinishing());

        // Takes the menu back from the more list to its own list, where the around-me entry is
        // tapped next.
        menu.get().onBackPressed();
        idle();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(13.7500);
        here.setLongitude(100.4913);
        here.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Around-me needs an enabled provider with a last known position; without it the list
        // would wait for a fix.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        clickRow((ListView) menu.get().findViewById(R.id.menu_list), app.getAroundMeTitle());
        final ListView aroundMe = (ListView) menu.get().findViewById(android.R.id.list);
        // The list gets its adapter only once a position is known, so the wait checks both the
        // adapter and a row count.
        waitFor("the places around", 10, new Callable<Boolean>() {
            public Boolean call() {
                return aroundMe.getAdapter() != null && aroundMe.getAdapter().getCount() > 0;
            }
        });
        TextView distance = (TextView) aroundMe.getAdapter().getView(0, null, aroundMe).findViewById(R.id.min_price);
        // The first place is shown in miles because of the earlier choice.
        assertEquals("0 mi", distance.getText().toString());
    }

    @Test
    public void deletingFavouritesAsksFirstAndClearsFavouritesAndTourOnly() throws Exception {
        SettingsActivity settings = openSettings(openMainMenu(false).get()).get();
        // Miles are chosen first, so the end of the test can show that deleting favourites leaves
        // other settings alone.
        choose(settings, R.string.PREF_MEASURE_UNIT_USER_CHOICE_KEY, app.getString(R.string.measure_mi));
        // Choosing the unit restarted the settings activity, so the test continues with the
        // restarted one built from its intent.
        settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // Favourite 101 and tour entry 102 go straight into storage, as the state that the delete
        // entry must clear.
        PersistentStorageHandler.addToCachedFavoriteList(app, 101);
        PersistentStorageHandler.addToCachedTourList(app, 102);
        Preference delete = settings.findPreference("delete_fav");

        click(settings, delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button cancels, so the favourites are still [101].
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Arrays.asList(101), PersistentStorageHandler.getCachedFavoriteList(app));

        click(settings, delete);
        confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second time, the question is checked by its title before it is confirmed.
        assertEquals(app.getString(R.string.LOC_RESET_FAVORITES_DIALOG), shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(PersistentStorageHandler.getCachedFavoriteList(app).isEmpty());
        // Confirming empties both the favourites and the tour list.
        assertTrue(PersistentStorageHandler.getCachedTourList(app).isEmpty());
        // the other settings stay
        assertEquals("mi", app.getDistanceUnit());
    }

    @Test
    public void onlineModeOffersTheOfflineDownloadWithProgress() throws Exception {
        SettingsActivity settings = openSettings(openMainMenu(true).get()).get();
        // Read with a default of false, so a missing key fails the check.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.PREF_ONLINE_MODE), false));
        final StorageHelper storage = new StorageHelper(app);
        // No offline image exists before the download.
        assertFalse(storage.getImageAsset("vt_popup_1.jpg").exists());

        downloadForOffline(settings);
        // Read with a default of true, so the flag must really be stored as false after the
        // confirmation.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.PREF_ONLINE_MODE), true));
        // as on the first start: a bar over the package's bytes
        waitFor("the download progress", 20, new Callable<Boolean>() {
            public Boolean call() {
                // A maximum above ProgressDialog's default of 100 shows that the bar was sized
                // from the package.
                return ShadowDialog.getLatestDialog() instanceof ProgressDialog
                        && ((ProgressDialog) ShadowDialog.getLatestDialog()).getMax() > 100;
            }
        });
        waitFor("the offline images", 30, new Callable<Boolean>() {
            public Boolean call() {
                // Done once the image file exists and the latest dialog, the progress, has closed.
                return storage.getImageAsset("vt_popup_1.jpg").exists() && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    /** The offline download entry, "ok" on its question: the progress dialog. */
    private static ProgressDialog downloadForOffline(SettingsActivity settings) {
        // This entry exists only in online mode; click throws otherwise.
        click(settings, settings.findPreference("pref_offline"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The latest dialog must be the progress dialog, or the cast fails.
        return (ProgressDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aFailedOfflineDownloadClosesItsProgress() throws Exception {
        SettingsActivity settings = openSettings(openMainMenu(true).get()).get();
        // With the server failing, the progress dialog must close by itself within the wait.
        server.setFailing(true);
        final ProgressDialog progress = downloadForOffline(settings);
        waitFor("the progress to close", 20, new Callable<Boolean>() {
            public Boolean call() {
                return !progress.isShowing();
            }
        });

        // once more, and its cancel: "no" after the download failed meanwhile shows no progress
        EventBus.getDefault().removeStickyEvent(InstallFailureEvent.class);
        // Holding the server keeps the second download unfinished while the progress dialog's
        // negative button is tapped.
        server.setHeld(true);
        downloadForOffline(settings).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative tap brings up a question, which is now the latest dialog.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Releasing the server lets the still-failing download end while the question is open.
        server.setHeld(false);
        waitFor("the download to fail", 20, new Callable<Boolean>() {
            public Boolean call() {
                return EventBus.getDefault().getStickyEvent(InstallFailureEvent.class) != null;
            }
        });
        // Idles so that the failure is handled on the main thread before the question is answered.
        idle();
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Answering "no" after the failure shows no new dialog: the latest is still the question,
        // now closed.
        assertSame(ask, ShadowDialog.getLatestDialog());
        assertFalse(ask.isShowing());
    }
}
