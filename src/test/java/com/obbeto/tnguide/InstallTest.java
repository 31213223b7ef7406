/*
 * End-to-end tests of the first start and later starts, driven through StartActivity and the main
 * menu against the running GuideServer. The server can be held to keep a download in progress or
 * made to fail. Its request log shows which package the app fetched. Tests wait on app.isReady()
 * and on new dialogs by title, idling the main looper in between. Purchases recorded in
 * StoreBillingService are reset after each test so premium status doesn't carry over.
 */
package com.obbeto.tnguide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.StoreBillingService;
import com.obbeto.tnguide.activities.MainMenuActivity;
import com.obbeto.tnguide.activities.StartActivity;
import com.obbeto.tnguide.data.PersistentStorageHandler;
import com.obbeto.tnguide.data.StorageHelper;
import com.obbeto.tnguide.entities.Advertisement;
import com.obbeto.tnguide.entities.Poi;
import com.obbeto.tnguide.events.InstallFailureEvent;
import com.obbeto.tnguide.events.InstallProgressEvent;
import com.obbeto.tnguide.helpers.StringUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first start, updates, free and premium content, the dynamic menu and the free-app status. */
public class InstallTest extends GuideTestBase {

    @After
    public void forgetPurchases() {
        // JUnit runs a subclass's @After methods before the superclass's, so purchases are cleared
        // before GuideTestBase stops the server.
        StoreBillingService.reset();
    }

    /** The size of a content zip as the server sends it, e.g. for "1.0_free". */
    static String zipSize(String versionAndType) throws Exception {
        // The package name joins the city prefix with the given version and product type, e.g.
        // "1.0_free" reads bangkok_1.0_free.zip.
        URL url = new URL("http://guide.obbeto.com/system/version_zips/bangkok_" + versionAndType + ".zip");
        InputStream in = url.openStream();
        long size = 0;
        // Counting byte by byte gives the exact length, then humanReadableByteCount turns it into
        // text to search for in a dialog message.
        while (in.read() != -1) {
            size++;
        }
        in.close();
        return StringUtils.humanReadableByteCount(size, true);
    }

    /** Waits for a new alert (not a progress dialog) with the given title. */
    private AlertDialog waitForAlert(final int title, final Dialog previous) throws Exception {
        waitFor("the dialog " + app.getString(title), 20, new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // ProgressDialog is a subclass of AlertDialog, so it is excluded explicitly; the
                // title is matched against the resource's text.
                return d != previous && d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
                        && app.getString(title).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()));
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitUntilReady() throws Exception {
        waitFor("the app to be ready", 30, new Callable<Boolean>() {
            public Boolean call() {
                return app.isReady();
            }
        });
    }

    /**
     * Unlike launch(), returns the controller so a test can pause, stop and destroy this activity
     * before starting another.
     */
    private ActivityController<StartActivity> start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(StartActivity.class, launch).setup();
    }

    private List<Integer> poiIds() {
        List<Integer> ids = new ArrayList<Integer>();
        // Ids come in the order getAllPois returns them, which the tests compare with fixed lists.
        for (Poi poi : app.getAllPois()) {
            ids.add(poi.id);
        }
        return ids;
    }

    private static List<String> labels(ListView list) {
        List<String> labels = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built by the adapter with no view to reuse and read through its
            // R.id.text view.
            labels.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.text)).getText().toString());
        }
        return labels;
    }

    /** Opens a list from the main menu, reads its first row and goes back. */
    private static String firstRowOf(Activity menu, String title, int listId) {
        ListView menuList = (ListView) menu.findViewById(R.id.menu_list);
        // Menu rows show upper-case labels, so the title is upper-cased to find its position.
        int position = labels(menuList).indexOf(title.toUpperCase());
        menuList.performItemClick(null, position, position);
        idle();
        // The opened list is found in the same activity, and back returns to the menu for the next
        // call.
        ListView list = (ListView) menu.findViewById(listId);
        String first = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text)).getText().toString();
        menu.onBackPressed();
        idle();
        return first;
    }

    @Test
    public void promptShowsThePackageSizeAndLaterDownloadsTheOnlinePackage() throws Exception {
        launch();
        // A first start without content shows the download prompt; its message carries the free
        // 1.0 package's size in parentheses.
        AlertDialog prompt = waitForAlert(R.string.download_content_needed_title, null);
        assertTrue(shadowOf(prompt).getMessage().toString().contains("(" + zipSize("1.0_free") + ")"));

        // The negative button keeps content online: the app saves online mode, fetches the _online
        // package and still counts as installed.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitUntilReady();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.PREF_ONLINE_MODE), false));
        assertTrue(server.requests().contains("/system/version_zips/bangkok_1.0_free_online.zip"));
        assertTrue(app.checkInstall());
    }

    @Test
    public void progressDialogShowsDownloadThenUnzipProgress() throws Exception {
        StartActivity start = launch();
        AlertDialog prompt = waitForAlert(R.string.download_content_needed_title, null);
        server.setHeld(true); // a slow line: the downloader's own events come later
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // the downloader's events, one a second
        start.onEventMainThread(new InstallProgressEvent(1L, 524288, 2097152, "Downloading"));
        // The first progress event brings up the progress dialog, and later events update that
        // same dialog instead of opening another.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        start.onEventMainThread(new InstallProgressEvent(1L, 1048576, 2097152, "Downloading"));
        assertSame(progress, ShadowDialog.getLatestDialog());
        assertTrue(progress.isShowing());
        assertEquals(1048576, progress.getProgress());
        assertEquals(2097152, progress.getMax());
        // Bytes are shown as sizes, 1048576 of 2097152 reading 1.0 MB of 2.0 MB, and cancel is
        // offered while downloading.
        assertEquals(app.getString(R.string.loading_size_of, "1.0 MB", "2.0 MB"), shadowOf(progress).getMessage().toString());
        assertEquals(View.VISIBLE, progress.getButton(Dialog.BUTTON_NEGATIVE).getVisibility());

        // An Unzip event switches the same dialog to entry counts, 3 of 12, with the unzip text
        // and no cancel button.
        start.onEventMainThread(new InstallProgressEvent(1L, 3, 12, "Unzip"));
        assertSame(progress, ShadowDialog.getLatestDialog());
        assertEquals(3, progress.getProgress());
        assertEquals(12, progress.getMax());
        assertEquals(app.getString(R.string.unzip_size), shadowOf(progress).getMessage().toString());
        assertEquals(View.GONE, progress.getButton(Dialog.BUTTON_NEGATIVE).getVisibility());
        // Releasing the server lets the real download finish, and the dialog is closed once the
        // app is ready.
        server.setHeld(false);
        waitUntilReady();
        assertFalse(progress.isShowing());
    }

    /** "Download now" on the prompt while the server holds its answers, then the progress dialog's cancel. */
    private ProgressDialog cancelDuringTheDownload(AlertDialog prompt) {
        server.setHeld(true); // the download is under way
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Once the click has run, the progress dialog is the latest dialog; its negative button is
        // cancel.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        progress.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        return progress;
    }

    @Test
    public void cancelAsksThenYesStopsTheDownloadAndPromptsAgain() throws Exception {
        launch();
        AlertDialog prompt = waitForAlert(R.string.download_content_needed_title, null);
        ProgressDialog progress = cancelDuringTheDownload(prompt);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.LOC_ARE_YOU_SURE_TITLE), shadowOf(ask).getMessage().toString());

        // Yes closes the progress dialog; once the server lets the held request go, the prompt is
        // shown again as a new dialog.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(progress.isShowing());
        server.setHeld(false);
        AlertDialog again = waitForAlert(R.string.download_content_needed_title, prompt);
        // The stopped download ends in a sticky InstallFailureEvent, and no further dialog
        // replaces the re-shown prompt after it.
        waitFor("the download to stop", 20, new Callable<Boolean>() {
            public Boolean call() {
                return EventBus.getDefault().getStickyEvent(InstallFailureEvent.class) != null;
            }
        });
        idle();
        assertSame(again, ShadowDialog.getLatestDialog()); // no "interrupted" message
        assertFalse(app.checkInstall());

        // The prompt still works after the cancel, and "download now" installs.
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntilReady();
    }

    @Test
    public void noAfterTheDownloadEndedKeepsTheSplash() throws Exception {
        launch();
        cancelDuringTheDownload(waitForAlert(R.string.download_content_needed_title, null));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        server.setHeld(false);
        // The download ends while the confirm dialog is up; no only closes it and no further
        // dialog follows.
        waitUntilReady();
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(ask.isShowing());
        assertSame(ask, ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedDownloadShowsTheInterruptedDialogWhoseButtonsRetry() throws Exception {
        ActivityController<StartActivity> first = start();
        AlertDialog prompt = waitForAlert(R.string.download_content_needed_title, null);
        // With the server failing, "download now" ends in the interrupted dialog.
        server.setFailing(true);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog gaveUp = waitForAlert(R.string.LOC_DOWNLOAD_INTERRUPTED_TITLE, prompt);
        // backing out ends the splash; the next start offers the download again
        gaveUp.cancel();
        idle();
        assertTrue(first.get().isFinishing());
        // The first splash goes through pause, stop and destroy before the relaunch, so it is gone
        // when the prompt comes back.
        first.pause().stop().destroy();
        launch();
        prompt = waitForAlert(R.string.download_content_needed_title, gaveUp);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog interrupted = waitForAlert(R.string.LOC_DOWNLOAD_INTERRUPTED_TITLE, prompt);

        interrupted.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "later" retries in online mode
        // The server still fails, so the retry ends in another interrupted dialog, and online mode
        // has been saved by then.
        AlertDialog again = waitForAlert(R.string.LOC_DOWNLOAD_INTERRUPTED_TITLE, interrupted);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.PREF_ONLINE_MODE), false));

        server.setFailing(false);
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // "download now" retries
        waitUntilReady();
        // The retry after "later" fetched the online package.
        assertTrue(server.requests().contains("/system/version_zips/bangkok_1.0_free_online.zip"));
    }

    @Test
    public void updateIsOfferedWithItsSizeNoKeepsTheInstalledVersionYesInstallsIt() throws Exception {
        ActivityController<StartActivity> first = start();
        waitForAlert(R.string.download_content_needed_title, null).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntilReady();
        assertEquals(Arrays.asList(101, 102, 104, 201), poiIds()); // a free user gets freepois.xml
        // Each splash is destroyed before the next start, so only one StartActivity is alive at a
        // time.
        first.pause().stop().destroy();

        // next start: "no" goes on with version 1.0
        ActivityController<StartActivity> second = start();
        // With 1.0 installed, the next start offers the 2.0 update with its free size in
        // parentheses.
        AlertDialog offer = waitForAlert(R.string.update_available_title, null);
        assertTrue(shadowOf(offer).getMessage().toString().contains("(" + zipSize("2.0_free") + ")"));
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        final StartActivity splash = second.get();
        // After no, tapping the product name opens MainMenuActivity, and the saved version stays
        // 1.0.
        splash.findViewById(R.id.product_name).performClick();
        waitFor("the main menu", 20, new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(splash).peekNextStartedActivity() != null;
            }
        });
        assertEquals(MainMenuActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        StorageHelper storage = new StorageHelper(app);
        assertEquals("1.0", storage.getOfflineVersionName(1L));
        second.pause().stop().destroy();

        // and the next: "yes" installs 2.0, which deletes POI 104's images and brings POI 105
        start();
        // Passing the previous offer makes only a new offer dialog count.
        offer = waitForAlert(R.string.update_available_title, offer);
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The wait needs POI 105 as well as isReady, so it can't end on the ready state before the
        // update has been parsed.
        waitFor("the update to be parsed", 30, new Callable<Boolean>() {
            public Boolean call() {
                return app.isReady() && poiIds().contains(105);
            }
        });
        assertEquals(Arrays.asList(101, 102, 105, 201), poiIds());
        assertEquals("2.0", storage.getOfflineVersionName(1L));
        // POI 104's image is gone while the image of a POI that stays is kept.
        assertFalse(storage.getImageAsset("poi_104_1.jpg").exists());
        assertTrue(storage.getImageAsset("poi_101_1.jpg").exists());
    }

    @Test
    public void premiumUserGetsThePremiumPackageWithAllPois() throws Exception {
        StoreBillingService.markBought("premium"); // bought in an earlier life of the app
        install();
        // The restored purchase makes the app premium, so it fetches the premium package, whose
        // list adds POIs 202, 301 and 401 to the free ones.
        assertTrue(PersistentStorageHandler.isPremium(app));
        assertTrue(server.requests().contains("/system/version_zips/bangkok_1.0_premium.zip"));
        assertEquals(Arrays.asList(101, 102, 104, 201, 202, 301, 401), poiIds());
    }

    @Test
    public void dynamicMenuAddsItemsAboveAndBelowAndItsAdsReachTheLists() throws Exception {
        Activity menu = installAndOpenMainMenu();
        List<String> labels = labels((ListView) menu.findViewById(R.id.menu_list));
        // Two server items come before the fixed entries and one right after settings; an item
        // meant only for iOS is left out.
        assertEquals(Arrays.asList("TOP SIGHTS", "MORE BANGKOK", app.getSecondaryCategorizationTitle()), labels.subList(0, 3));
        int settings = labels.indexOf(app.getSettingsTitle().toUpperCase());
        assertEquals("ROOFTOP DRINKS", labels.get(settings + 1));
        assertFalse(labels.contains("IOS ONLY"));

        // Each list's first row is the dynamic menu's item for that list.
        assertEquals("NEW IN BANGKOK", firstRowOf(menu, app.getSecondaryCategorizationTitle(), android.R.id.list));
        assertEquals("OLD TOWN MAP", firstRowOf(menu, app.getGeoCategorizationTitle(), R.id.districtList));
        assertEquals("GUIDED TOURS", firstRowOf(menu, app.getCityWalksTitle(), R.id.simplelist));
        Advertisement ads = app.getMenuAdvertisement(); // and the lists of one category or district
        // Category ads are keyed by category name.
        assertEquals("TEMPLE PASS", ads.categoryAdvertisements.get("COOL SIGHTS").get(0).label);
        assertEquals("RIVER BOATS", ads.districtAdvertisements.get(1).get(0).label);
    }

    @Test
    public void theServersFreeAppListMarksTheOtherApps() throws Exception {
        Activity menu = installAndOpenMainMenu();
        ListView menuList = (ListView) menu.findViewById(R.id.menu_list);
        // My apps opens the list of the other apps in the same activity.
        int myApps = labels(menuList).indexOf(app.getMyAppsTitle().toUpperCase());
        menuList.performItemClick(null, myApps, myApps);
        idle();
        ListView apps = (ListView) menu.findViewById(R.id.simplelist);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            rows.add(((TextView) apps.getAdapter().getView(i, null, apps).findViewById(R.id.app_name)).getText().toString());
        }
        // An app on the server's free list gets the load-free text, e.g. Chiang Mai, and the
        // others the plain load text; the request log shows the free list was fetched.
        assertEquals(Arrays.asList(app.getString(R.string.LOC_OTHER_APP_LOAD_FREE, "Chiang Mai").toUpperCase(),
                app.getString(R.string.LOC_OTHER_APP_LOAD, "Phuket").toUpperCase()), rows);
        assertTrue(server.requests().contains("/api/free_products_internal_ids.json"));
    }
}
