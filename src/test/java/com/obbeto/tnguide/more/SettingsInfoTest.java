/*
 * Checks the "more" screen reached through the main menu's settings title: the version label, the
 * order of entries and where each entry leads. openMore shows that screen inside the main menu
 * activity. cityInfo taps an entry and reads the text of the CityInfosActivity it starts, so the
 * introduction, city info and imprint share one activity with different text. The other tests
 * follow the support mail chooser and the public transport screen, down to the journey planner
 * link and the line plan PDF.
 */
package com.obbeto.tnguide.more;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.CityInfosActivity;
import com.obbeto.tnguide.activities.LinePlanActivity;
import com.obbeto.tnguide.activities.PublicTransportInfoActivity;
import com.obbeto.tnguide.activities.SettingsActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsInfoTest extends MoreTestBase {

    /**
     * The more list lives in the main menu activity under android.R.id.list, so no new activity is
     * started here.
     */
    private ListView openMore(Activity menu) {
        clickRow((ListView) menu.findViewById(R.id.menu_list), app.getSettingsTitle());
        return (ListView) menu.findViewById(android.R.id.list);
    }

    /**
     * The tapped entry must start a CityInfosActivity; next() returns that activity as started
     * from the menu, and its text view is read at once.
     */
    private String cityInfo(Activity menu, ListView more, String entry) {
        clickRow(more, entry);
        CityInfosActivity info = next(menu, CityInfosActivity.class);
        return ((TextView) info.findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void moreShowsVersionAndOpensSettingsIntroCityInfoAndImprint() throws Exception {
        Activity menu = installAndOpenMainMenu();
        ListView more = openMore(menu);
        // The version label is the app version with a "v" in front.
        assertEquals("v1.3", ((TextView) menu.findViewById(R.id.version)).getText().toString());
        assertEquals(Arrays.asList("SETTINGS", "SUPPORT", "INTRODUCTION", "CITY INFO", "PUBLIC TRANSPORT", "IMPRINT", "PHOTO CREDITS"), rows(more));

        clickRow(more, "Settings");
        // The settings entry only has to start SettingsActivity; its content is tested elsewhere.
        next(menu, SettingsActivity.class);
        // The three entries open the same activity type, so each is told apart by how its text
        // begins.
        assertTrue(cityInfo(menu, more, "Introduction").startsWith("Welcome to Bangkok"));
        assertTrue(cityInfo(menu, more, "City info").startsWith("Population: about 10 million"));
        assertTrue(cityInfo(menu, more, "Imprint").startsWith("Sample Guides Ltd."));
    }

    @Test
    public void supportMailCarriesTheVersionFooter() throws Exception {
        Activity menu = installAndOpenMainMenu();
        clickRow(openMore(menu), "Support");
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        // The mail is wrapped in a chooser, and the actual SENDTO intent is the chooser's
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:support@guidehelp.example"), mail.getData());
        // The body starts with five blank lines for the user's text, then the guide name and
        // version in quotes and the device's SDK level, so the expected value follows the SDK the
        // tests run on.
        assertEquals("\n\n\n\n\nVersion: \"Bangkok 1.3\", Android Version: " + Build.VERSION.SDK_INT,
                mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void transportationOffersTheLinePlanPdfAndTheJourneyPlanner() throws Exception {
        Activity menu = installAndOpenMainMenu();
        clickRow(openMore(menu), "Public transport");
        PublicTransportInfoActivity transport = next(menu, PublicTransportInfoActivity.class);
        TextView linePlan = (TextView) transport.findViewById(R.id.linePlan);
        TextView planner = (TextView) transport.findViewById(R.id.information);
        assertEquals("SYSTEM MAP", linePlan.getText().toString());
        // The line plan entry must be visible, which it is here because the content provides the
        // PDF checked below.
        assertEquals(View.VISIBLE, linePlan.getVisibility());
        assertEquals("JOURNEY PLANNER", planner.getText().toString());

        // The planner entry opens the transit web page through a view intent.
        planner.performClick();
        Intent web = shadowOf(transport).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("http://www.transit.example/bangkok/en"), web.getData());

        linePlan.performClick();
        // LinePlanActivity hands the PDF on and finishes; the test waits until it is finishing and
        // then reads the intent it started.
        final LinePlanActivity plan = next(transport, LinePlanActivity.class);
        waitFor("the pdf viewer", 10, new Callable<Boolean>() {
            public Boolean call() {
                return plan.isFinishing();
            }
        });
        Intent pdf = shadowOf(plan).getNextStartedActivity();
        assertEquals("application/pdf", pdf.getType());
        // The PDF is passed as a file whose path ends in the content's transportation folder,
        // typed application/pdf so that a PDF viewer can take it.
        assertTrue(pdf.getData().getPath().endsWith("transportation/transportation.pdf"));
    }
}
