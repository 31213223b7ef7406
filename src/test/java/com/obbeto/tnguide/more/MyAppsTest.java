/*
 * Checks the list of other guides that the main menu opens: how each row is labelled, that it
 * shows an icon, and which activity a tap starts. Each test installs the guide and opens the main
 * menu through MoreTestBase helpers, then openMyApps taps the entry and reads the list from the
 * same activity. The second test registers a launcher activity with the shadow package manager
 * before the list is opened, so that the guide already counts as installed when its rows are
 * built.
 */
package com.obbeto.tnguide.more;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;

import com.obbeto.tnguide.R;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class MyAppsTest extends MoreTestBase {

    /**
     * Taps the row titled getMyAppsTitle() and returns the simplelist view from the same menu
     * activity, because the list is shown inside the menu and not in a new activity.
     */
    private ListView openMyApps(Activity menu) {
        clickRow((ListView) menu.findViewById(R.id.menu_list), app.getMyAppsTitle());
        return (ListView) menu.findViewById(R.id.simplelist);
    }

    @Test
    public void myAppsListsTheOtherGuidesMarksFreeOnesAndOpensTheStore() throws Exception {
        Activity menu = installAndOpenMainMenu();
        ListView apps = openMyApps(menu);
        // rows() gives the labels in upper case, while clickRow below takes the mixed-case title;
        // a free guide gets "FOR FREE" added to its label.
        assertEquals(Arrays.asList("GET CHIANG MAI FOR FREE", "GET PHUKET"), rows(apps));
        // Builds row 1's view straight from the adapter to check that its icon view received a
        // drawable.
        ImageView icon = (ImageView) apps.getAdapter().getView(1, null, apps).findViewById(R.id.app_icon);
        assertNotNull(icon.getDrawable());

        clickRow(apps, "Get Phuket");
        // A guide that is not installed leads to a view intent for its package's store page and
        // not to an in-app screen.
        Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.obbeto.coolcities.phuket"), store.getData());
    }

    @Test
    public void anInstalledGuideIsOpened() throws Exception {
        Activity menu = installAndOpenMainMenu();
        // This resolve info makes the package manager report a launcher activity for the guide's
        // package, which turns its row from "GET" into "OPEN".
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.obbeto.coolcities.chiangmai";
        launcher.activityInfo.name = "com.obbeto.coolcities.chiangmai.Start";
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.obbeto.coolcities.chiangmai");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, launcher);

        ListView apps = openMyApps(menu);
        assertEquals(Arrays.asList("OPEN CHIANG MAI", "GET PHUKET"), rows(apps));
        clickRow(apps, "Open Chiang Mai");
        Intent open = shadowOf(menu).getNextStartedActivity();
        // The started intent names exactly the launcher class given in the resolve info above.
        assertEquals("com.obbeto.coolcities.chiangmai.Start", open.getComponent().getClassName());
    }
}
