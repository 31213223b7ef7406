/*
 * Covers the premium purchase started from the main menu's buy entry: the offer dialog, the
 * store's answer and what a successful purchase changes. StoreBillingService is driven through
 * static methods: markBought makes the next purchase succeed, and reset after each test clears
 * that state. A successful purchase is stored, marks a premium download as outstanding, finishes
 * the menu and restarts StartActivity. The download dialog there must be confirmed before the
 * premium places load.
 */
package com.obbeto.tnguide.more;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.android.vending.billing.StoreBillingService;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.MainMenuActivity;
import com.obbeto.tnguide.activities.StartActivity;
import com.obbeto.tnguide.data.PersistentStorageHandler;
import com.obbeto.tnguide.entities.DynamicMenuItem;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PremiumTest extends MoreTestBase {

    /**
     * Runs after every test, including failed ones, because the billing stub's state is reached
     * through static methods and would otherwise carry over to the next test.
     */
    @After
    public void forgetPurchases() {
        StoreBillingService.reset();
    }

    /** Taps the buy entry of the main menu and checks the offer; returns the dialog. */
    private AlertDialog openOffer(MainMenuActivity menu) {
        clickRow((ListView) menu.findViewById(R.id.menu_list), app.getPremiumButtonTitle());
        // Takes the latest dialog, which relies on the tap showing the offer at once.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Get premium", shadowOf(offer).getTitle().toString());
        // The message ends with the price line, formatted with a decimal comma and the euro sign.
        assertEquals("All premium places and tours of the guide\n\nPrice: 2,99 \u20ac", shadowOf(offer).getMessage().toString());
        return offer;
    }

    @Test
    public void buyEntryOffersPremiumButTheStoreLeavesTheUserFree() throws Exception {
        MainMenuActivity menu = openMainMenu(false).get();
        AlertDialog offer = openOffer(menu);
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Without markBought the store reports no purchase, so nothing changes: no flag in memory
        // or in storage, no restart, and place 401 stays unloaded.
        assertFalse(app.isPremium);
        assertFalse(PersistentStorageHandler.isPremium(app));
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertNull(app.getPoi(401));
    }

    @Test
    public void boughtPremiumIsStoredAndTheRestartDownloadsThePremiumPlaces() throws Exception {
        MainMenuActivity menu = openMainMenu(false).get();
        // Set before the tap, so the purchase that the tap starts succeeds.
        StoreBillingService.markBought("premium");
        openOffer(menu).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(PersistentStorageHandler.isPremium(app));
        // The outstanding flag stays set until the premium places have been downloaded, as the
        // check after the wait shows.
        assertTrue(PersistentStorageHandler.isPremiumDownloadOutstanding(app));
        assertTrue(menu.isFinishing());
        Intent restart = shadowOf(menu).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());

        // Remembers the latest dialog before the restart, so waitForDialog can tell the download
        // question apart from dialogs shown earlier.
        Dialog before = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(StartActivity.class, restart).setup();
        AlertDialog download = waitForDialog(AlertDialog.class, before);
        download.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits with a limit of 40 for both conditions: the app reports ready, and place 401 is
        // loaded.
        waitFor("the premium places", 40, new Callable<Boolean>() {
            public Boolean call() {
                return app.isReady() && app.getPoi(401) != null;
            }
        });
        assertFalse(PersistentStorageHandler.isPremiumDownloadOutstanding(app));
        // a premium user is offered no purchase any more
        for (DynamicMenuItem item : app.getMenuItems()) {
            assertFalse(item.label.equalsIgnoreCase(app.getPremiumButtonTitle()));
        }
    }
}
