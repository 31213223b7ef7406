/*
 * Drives the trade-fair guide under Robolectric, from the main menu into single fair screens, and
 * checks what each row of a fair starts: the impressions pager, a map, the arrival texts, the
 * service and contact dialogs, the event calendar and the site plans. A second test walks the
 * international list to a minor fair's contact fields and the world map, and a third feeds a small
 * XML document straight to the fair parser. The UI tests start at the main menu through the base
 * class, and openFair and row reach a fair's rows by their label. Every intent a screen starts is
 * queued on the one menu activity, so each step takes its intent before the next row is clicked.
 */
package com.obbeto.tnguide.messeguide;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.ApproachActivity;
import com.obbeto.tnguide.activities.MapViewActivity;
import com.obbeto.tnguide.activities.MesseGuideFairImpressionsActivity;
import com.obbeto.tnguide.activities.MesseGuideSiteMapActivity;
import com.obbeto.tnguide.entities.Fair;
import com.obbeto.tnguide.fragments.MesseGuideEventCalendarFragment;
import com.obbeto.tnguide.fragments.MesseGuideFairListFragment;
import com.obbeto.tnguide.fragments.MesseGuideInternationalFairsFragment;
import com.obbeto.tnguide.fragments.MesseGuideMainMenuFragment;
import com.obbeto.tnguide.fragments.MesseGuideMajorFairFragment;
import com.obbeto.tnguide.fragments.MesseGuideMinorFairFragment;
import com.obbeto.tnguide.widget.PoiMapMarker;
import com.obbeto.tnguide.widget.ViewPagerContainer;
import com.obbeto.tnguide.xml.XmlPullParsingFairs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FairTest extends MesseGuideTestBase {

    @Test
    public void fairRowsOpenImpressionsMapArrivalServiceContactCalendarAndPlans() throws Exception {
        openMainMenu();
        // The fair record stored under the key mmi supplies the expected title, address, air
        // arrival text and phone number, so the assertions follow the loaded data rather than
        // fixed strings.
        Fair mmi = app.getFairList().get("mmi");
        ListView rows = openFair("MESSE MÜNCHEN");

        // impressions: the doors and a pager over the fair's eight images
        row(rows, R.string.LOC_MESSEGUIDE_FAIR_IMPRESSIONS);
        // next idles the main looper, takes the intent the menu started and builds that activity,
        // failing when the intent names another class.
        MesseGuideFairImpressionsActivity impressions = next(menu, MesseGuideFairImpressionsActivity.class);
        assertTrue(impressions.findViewById(R.id.image_door_left).isShown());
        ViewPager pager = ((ViewPagerContainer) impressions.findViewById(R.id.pager_container)).getViewPager();
        assertEquals(8, pager.getAdapter().getCount());
        // The pager's first page shows its image only later, so waitFor polls until that image
        // view turns visible, with the limit 20 handed to the base class's waitFor.
        waitFor("the first image", 20, () -> pager.getChildAt(0).findViewById(R.id.image).getVisibility() == View.VISIBLE);

        // location: the map with the fair's own pin
        row(rows, R.string.LOC_MESSEGUIDE_FAIR_LOCATION);
        // The intent is read before any map is built, so the marker drawable it carries can be
        // checked first. The same intent then builds the map activity, whose overlays must show
        // exactly this fair's title.
        Intent map = shadowOf(menu).getNextStartedActivity();
        assertEquals(R.drawable.mmi_pin, ((PoiMapMarker) map.getParcelableArrayListExtra("KEY_MAP_MARKERS").get(0)).mapMarkerResId);
        assertEquals("[" + mmi.title + "]", pins(Robolectric.buildActivity(MapViewActivity.class, map).setup().get()).toString());

        // arrival: the address first, then the text of each way
        row(rows, R.string.LOC_MESSEGUIDE_FAIR_ARRIVAL);
        ApproachActivity approach = next(menu, ApproachActivity.class);
        // The approach screen opens on the address, and a click on the plane button swaps the same
        // text view to the air arrival text.
        assertEquals(mmi.address, text(approach.getWindow().getDecorView(), R.id.approach_text));
        approach.findViewById(R.id.planeButton).performClick();
        assertEquals(mmi.arrivalAir, text(approach.getWindow().getDecorView(), R.id.approach_text));

        // service: the visitor pages; contact: a phone dials the fair
        row(rows, R.string.LOC_MESSEGUIDE_FAIR_SERVICE);
        // The service row shows a dialog whose button1 leads on. The started intent's data must be
        // the visitor URL resource with the language code en put into its format.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertEquals(String.format(app.getString(R.string.visitor_url_mmi), "en"), shadowOf(menu).getNextStartedActivity().getDataString());
        // Telephony is reported as present before the contact row is clicked, and the dial intent
        // below is expected under that condition.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        row(rows, R.string.LOC_MESSEGUIDE_FAIR_CONTACT);
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        Intent dial = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:" + mmi.tel, dial.getAction() + " " + dial.getDataString());

        // calendar: the events at this fair
        row(rows, R.string.LOC_MESSEGUIDE_FAIR_EVENT_CALENDAR);
        // The calendar is a fragment, not an activity, so shown waits for it under the menu's LEFT
        // tag. Its location key must be this fair's.
        assertEquals("mmi", shown(MesseGuideEventCalendarFragment.class).getArguments().getString("KEY_LOCATION"));
        back();

        // site plan: a single one; the MOC has several, the four-plus-one dialog picks one
        row(list(MesseGuideMajorFairFragment.class, R.id.simplelist), R.string.LOC_MESSEGUIDE_FAIR_SITE_PLAN);
        // With a single plan the site map opens directly, and it must not have finished itself
        // during setup.
        assertFalse(next(menu, MesseGuideSiteMapActivity.class).isFinishing());
        back();
        // Two backs leave the fair and then the fair list, which puts the main menu in front, the
        // screen openFair starts from.
        back();
        row(openFair("MOC EVENT CENTER"), R.string.LOC_MESSEGUIDE_FAIR_SITE_PLAN);
        // With several plans a dialog is shown first. buttonGround picks one, and the map it
        // starts must carry the image key moc_0_en.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonGround).performClick();
        MesseGuideSiteMapActivity plan = next(menu, MesseGuideSiteMapActivity.class);
        assertEquals("moc_0_en", plan.getIntent().getStringExtra("KEY_SITE_IMAGE"));
        assertFalse(plan.isFinishing());
    }

    @Test
    public void internationalFairsListLeadsToTheirContactsAndTheWorldMap() throws Exception {
        openMainMenu();
        tap(MesseGuideMainMenuFragment.class, R.id.entry_fair_munich);
        // The international list is reached as one row of the Munich fair list, matched by the
        // text of the international-locations string.
        clickRow(list(MesseGuideFairListFragment.class, R.id.simplelist), app.getString(R.string.LOC_MESSEGUIDE_INTERNATIONAL_LOCATIONS_TITLE));
        ListView fairs = list(MesseGuideInternationalFairsFragment.class, R.id.international_list);
        // rows joins each row's visible texts, one per line, so two fairs give four lines: a name,
        // then its country.
        assertEquals("Sample Expo Centre Mumbai\nIndia\nSample Fair Centre Istanbul\nTurkey\n", rows(fairs));

        // clickRow matches a substring, ignoring case, so the city name alone finds the row.
        clickRow(fairs, "Mumbai");
        View fair = screen(MesseGuideMinorFairFragment.class);
        String shown = texts(fair);
        // The texts are compared from the first "Sample Expo" on, which drops anything the
        // fragment shows above the contact block.
        assertEquals("Sample Expo Centre Mumbai\nIndia\nMs. A. Sample, fair office\nWestern Express Highway, Mumbai\n+91 22 0000 0000\n"
                + "info@expo-mumbai.example\nwww.expo-mumbai.example\n", shown.substring(shown.indexOf("Sample Expo")));
        fair.findViewById(R.id.tel).performClick();
        assertEquals("tel:+91 22 0000 0000", shadowOf(menu).getNextStartedActivity().getDataString());
        fair.findViewById(R.id.url).performClick();
        assertEquals("http://www.expo-mumbai.example", shadowOf(menu).getNextStartedActivity().getDataString());

        // a blank contact and web address are left out
        back();
        clickRow(list(MesseGuideInternationalFairsFragment.class, R.id.international_list), "Istanbul");
        fair = screen(MesseGuideMinorFairFragment.class);
        assertEquals(View.GONE, fair.findViewById(R.id.contact).getVisibility());
        assertEquals(View.GONE, fair.findViewById(R.id.url).getVisibility());

        // the world map: the fairs abroad, then the Munich ones the map adds
        back();
        // The world map button sits on the international list. pins reads the overlays in order,
        // so the fairs abroad come first and the Munich locations after them.
        tap(MesseGuideInternationalFairsFragment.class, R.id.worldmap);
        assertEquals("[Sample Expo Centre Mumbai, Sample Fair Centre Istanbul, Shanghai New International Expo Centre, Messe München, "
                + "ICM International Congress Center, MOC Event Center]", pins(next(menu, MapViewActivity.class)).toString());
    }

    @Test
    public void emptyElementsOfAFairLocationStayUnsetAndTheRestIsRead() throws Exception {
        // The phone, lat and type elements are empty. The parse must leave tel unset and still
        // read title_en, which fills title for the language en.
        String xml = "<fairlocations>\n<fairlocation>\n  <id>x</id>\n  <phone></phone>\n  <lat></lat>\n  <type></type>\n"
                + "  <title_en>X</title_en>\n</fairlocation>\n</fairlocations>";
        // parse takes the stream and a language code and returns the fairs keyed by their id
        // element.
        Fair fair = new XmlPullParsingFairs().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), "en").get("x");
        assertNull(fair.tel);
        assertEquals("X", fair.title);
    }

    /** Main menu, fairs in Munich, the fair: its rows. */
    private ListView openFair(String title) throws Exception {
        // Must be called with the main menu in front, because the tap looks for the menu
        // fragment's entry_fair_munich view.
        tap(MesseGuideMainMenuFragment.class, R.id.entry_fair_munich);
        clickRow(list(MesseGuideFairListFragment.class, R.id.simplelist), title);
        return list(MesseGuideMajorFairFragment.class, R.id.simplelist);
    }

    private void row(ListView rows, int label) {
        // The label resource is resolved with the app's getString, and the first row containing
        // that text is clicked.
        clickRow(rows, app.getString(label));
    }
}
