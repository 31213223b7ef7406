/*
 * Robolectric tests of the fair guide's city guide and its info screens. They cover POI lists by
 * category and area with their details, the sticky list's map, city tours, around me with a faked
 * GPS fix, favourites and the tour's menu, settings, photo credits, the imprint and public
 * transport. Each test opens the main menu, reaches the guide through cityGuide, then steps on
 * with clickRow, list, screen, next and back. Row texts come back joined by newlines, so the
 * checks look at prefixes or contained parts.
 */
package com.obbeto.tnguide.messeguide;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.webkit.WebView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.CCPoiDetailActivity;
import com.obbeto.tnguide.activities.CityInfosActivity;
import com.obbeto.tnguide.activities.LinePlanActivity;
import com.obbeto.tnguide.activities.MapViewActivity;
import com.obbeto.tnguide.activities.MapViewTourActivity;
import com.obbeto.tnguide.activities.MyCityActivity;
import com.obbeto.tnguide.activities.MyTourActivity;
import com.obbeto.tnguide.activities.PhotoCreditDetailActivity;
import com.obbeto.tnguide.activities.PhotoCreditsActivity;
import com.obbeto.tnguide.activities.PhotoCreditsCategoryActivity;
import com.obbeto.tnguide.activities.PublicTransportInfoActivity;
import com.obbeto.tnguide.activities.SettingsActivity;
import com.obbeto.tnguide.fragments.AroundMeFragment;
import com.obbeto.tnguide.fragments.CityTourSelectionFragment;
import com.obbeto.tnguide.fragments.MesseGuideCityGuideFragment;
import com.obbeto.tnguide.fragments.MesseGuideGeoCategoryListFragment;
import com.obbeto.tnguide.fragments.MesseGuideMainMenuFragment;
import com.obbeto.tnguide.fragments.MesseGuideStickyListFragment;
import com.obbeto.tnguide.fragments.NonCCPoiDetailFragment;
import com.obbeto.tnguide.fragments.PoiFilterSortListFragment;
import com.obbeto.tnguide.fragments.SettingsInfoFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CityGuideTest extends MesseGuideTestBase {

    @Test
    public void cityGuideGeographicListShowsPoisWithFairDistancesStarsAndPrices() throws Exception {
        openMainMenu();
        ListView categories = cityGuide();
        // The joined row texts are upper-cased before comparing, so the check does not depend on
        // how the adapter cases each label.
        assertEquals("HOTELS\nRESTAURANTS & CAFÉS\nBARS, CLUBS, LOUNGES\nHIGHLIGHTS\nCITY TOURS\nAROUND ME\nMY FAVORITES\n", rows(categories).toUpperCase());

        clickRow(categories, "Hotels");
        // The label is read from the string resources, so the tap matches the text the app shows
        // in the active language.
        clickRow(list(MesseGuideGeoCategoryListFragment.class, android.R.id.list), app.getString(R.string.poi_special_menu_item_hotel_az));
        ListView hotels = list(PoiFilterSortListFragment.class, android.R.id.list);
        assertEquals(2, hotels.getCount());
        // The first row reads: name, stars, price, the distance to each fair site, then the start
        // of the description. The rows are passed as the message, so a failure shows them.
        assertTrue(rows(hotels), rows(hotels).startsWith("Hotel Am Messesee\n★★★★\n95 €\nMesse München/ICM: 1,2 km\nMOC: 8,5 km\nModern rooms"));

        // a cool-cities POI opens its own screen (text on a tap on the image), any other the detail
        clickRow(hotels, "Hotel Am Messesee");
        CCPoiDetailActivity detail = next(menu, CCPoiDetailActivity.class);
        // The image view only exists once the POI's images have loaded, so the wait must come
        // before the click that reveals the text.
        waitFor("the POI's images", 20, () -> detail.findViewById(R.id.image) != null);
        detail.findViewById(R.id.image).performClick();
        String about = texts(detail.findViewById(R.id.poi_detail_content));
        // The detail text writes the star count as a number plus the localized word, and the
        // distance in a shorter form than the list row.
        assertTrue(about, about.contains("Hotel Am Messesee\n") && about.contains("4 " + app.getString(R.string.LOC_MESSEGUIDE_POI_DETAIL_STARS))
                && about.contains(" MMI/ICM 1,2 km"));
        clickRow(hotels, "Pension Isarblick");
        // The other hotel opens as a fragment inside the menu activity, not as a new activity.
        assertTrue(texts(screen(NonCCPoiDetailFragment.class)).contains("Pension Isarblick"));

        // the geographic entries filter by the POI's location
        back();
        // After two backs the geographic submenu must be showing again, because the next step
        // reads its list.
        back();
        clickRow(list(MesseGuideGeoCategoryListFragment.class, android.R.id.list), app.getString(R.string.LOC_MESSEGUIDE_GEOGRAPHICAL_CAT_TWO));
        hotels = list(PoiFilterSortListFragment.class, android.R.id.list);
        // Only one of the two hotels lies in the second geographic area.
        assertEquals(1, hotels.getCount());
        assertTrue(rows(hotels).startsWith("Pension Isarblick\n★★\n45 €"));
    }

    @Test
    public void stickyListAndItsMapCityWalksAroundMeAndFavourites() throws Exception {
        openMainMenu();
        clickRow(cityGuide(), "Bars, clubs, lounges");
        // the bars, and the restaurants that are bars too
        String bars = rows(list(MesseGuideStickyListFragment.class, android.R.id.list));
        assertTrue(bars, bars.contains("Sample Lounge") && bars.contains("Trattoria Sample"));
        shadowOf(menu).clickMenuItem(R.id.menu_map);
        // Compare this with the same category's map after the fairs are hidden in the settings
        // test, which then shows two pins.
        assertEquals(5, pins(next(menu, MapViewActivity.class)).size());

        back();
        clickRow(cityGuide(), app.getString(R.string.LOC_MESSEGUIDE_CITYTOURS_TITLE));
        clickRow(list(CityTourSelectionFragment.class, R.id.simplelist), "Old town after the fair");
        // The tour opens its map only after its dialog is confirmed.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // its three stops and the marker of the current one, the first
        assertEquals("[Old Town Hall, Trattoria Sample, Sample Lounge, Old Town Hall]", pins(next(menu, MapViewTourActivity.class)).toString());

        // around me: the nearest POIs per category, here by the fair grounds
        back();
        // The shadow location manager holds the last known GPS fix; it is set before around me is
        // tapped, so the fix is already there when the screen asks for it.
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.1365);
        here.setLongitude(11.6985);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        clickRow(cityGuide(), app.getString(R.string.LOC_AROUND_ME_TITLE));
        ListView near = list(AroundMeFragment.class, android.R.id.list);
        // The wait ends when the adapter holds six entries; only the relative order of the two
        // hotels is checked after that.
        waitFor("the POIs around", 20, () -> near.getAdapter() != null && near.getAdapter().getCount() == 6);
        assertTrue(rows(near), rows(near).indexOf("Hotel Am Messesee") < rows(near).indexOf("Pension Isarblick"));

        back();
        clickRow(cityGuide(), app.getString(R.string.LOC_MY_FAVORITES));
        // Favourites open as their own activity with two entries, one of them the tour.
        MyCityActivity mine = next(menu, MyCityActivity.class);
        ListView entries = (ListView) mine.findViewById(R.id.simplelist);
        assertEquals(2, entries.getCount());
        // the tour's actions, prepared again as when its menu opens once more, stay single
        clickRow(entries, app.getString(R.string.LOC_MY_TOUR));
        MyTourActivity tour = next(mine, MyTourActivity.class);
        Menu actions = optionsMenu(tour);
        int count = actions.size();
        // Preparing the same menu again must not add items, so its size before and after must
        // match.
        tour.onPrepareOptionsMenu(actions);
        assertEquals(count, actions.size());
    }

    @Test
    public void settingsAndMoreTextsCreditsAndHidingTheFairsOnMaps() throws Exception {
        openMainMenu();
        tap(MesseGuideMainMenuFragment.class, R.id.infos_and_settings);
        ListView more = list(SettingsInfoFragment.class, android.R.id.list);
        // The list starts with three capitalised section rows.
        assertTrue(rows(more), rows(more).startsWith("SETTINGS\nSUPPORT\nINTRODUCTION\n"));

        clickRow(more, app.getString(R.string.LOC_IMPRINT));
        // The imprint is an activity whose whole window text is searched.
        assertTrue(texts(next(menu, CityInfosActivity.class).getWindow().getDecorView()).contains("Sample Fair Guides Ltd."));

        // photo credits: by category; the guide's own photos carry the fixed credit
        clickRow(more, app.getString(R.string.LOC_PHOTO_CREDITS));
        PhotoCreditsCategoryActivity byCategory = next(menu, PhotoCreditsCategoryActivity.class);
        clickRow((ListView) byCategory.findViewById(R.id.simplelist), "Restaurants");
        PhotoCreditsActivity credits = next(byCategory, PhotoCreditsActivity.class);
        clickRow((ListView) credits.findViewById(R.id.simplelist), "Trattoria Sample");
        PhotoCreditDetailActivity credit = next(credits, PhotoCreditDetailActivity.class);
        // The credit text arrives after the screen is built, so the wait comes before the exact
        // comparison.
        waitFor("the credit", 20, () -> text(credit.getWindow().getDecorView(), R.id.text).length() > 0);
        assertEquals("Photos by Fair Photo Service", text(credit.getWindow().getDecorView(), R.id.text));

        clickRow(more, app.getString(R.string.LOC_SETTINGS));
        SettingsActivity settings = next(menu, SettingsActivity.class);
        // The preference's key and expected title both come from string resources; the title is
        // the label in capitals.
        CheckBoxPreference fairs = (CheckBoxPreference) settings.findPreference(app.getString(R.string.PREF_SHOW_FAIRS_ON_MAP));
        assertEquals(app.getString(R.string.LOC_MESSEGUIDE_SHOW_FAIRS_BUTTON).toUpperCase(), fairs.getTitle().toString());
        assertTrue(fairs.isChecked());
        // Clicking the preference's row toggles its box from ticked to unticked, and the last map
        // relies on that.
        clickRow(settings.getListView(), fairs.getTitle().toString());
        assertFalse(fairs.isChecked());

        // a map of POIs now leaves the fairs out
        back();
        // The label is shorter than the row's full text; clickRow finds the row all the same, as
        // it does with Hall C7 and Shuttle in the events tests.
        clickRow(cityGuide(), "Bars");
        shown(MesseGuideStickyListFragment.class);
        shadowOf(menu).clickMenuItem(R.id.menu_map);
        // With the fairs hidden, the same category that gave five pins in the sticky-list test now
        // gives two.
        assertEquals(2, pins(next(menu, MapViewActivity.class)).size());
    }

    @Test
    public void publicTransportShowsTheLinePlanImageAndOpensTheJourneyPlanner() throws Exception {
        openMainMenu();
        tap(MesseGuideMainMenuFragment.class, R.id.infos_and_settings);
        clickRow(list(SettingsInfoFragment.class, android.R.id.list), app.getString(R.string.LOC_TRANSPORTATION_TITLE));
        PublicTransportInfoActivity transport = next(menu, PublicTransportInfoActivity.class);
        transport.findViewById(R.id.information).performClick();
        // Only the data of the intent that the information button started is checked.
        assertEquals(Uri.parse("http://www.transit.example/munich/en"), shadowOf(transport).getNextStartedActivity().getData());

        transport.findViewById(R.id.linePlan).performClick();
        LinePlanActivity plan = next(transport, LinePlanActivity.class);
        WebView view = (WebView) plan.findViewById(R.id.site_map_view);
        // The plan is an HTML page loaded through loadDataWithBaseURL; the shadow keeps the last
        // call, so the wait ends once that data is set.
        waitFor("the line plan", 10, () -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
        File image = app.getTransportationMap();
        assertTrue(image.exists() && image.getName().equals("schnellbahn2011.png"));
        // The page must point at the map image by its absolute file path.
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("file://" + image.getAbsolutePath()));
        assertEquals("SYSTEM MAP", plan.getSupportActionBar().getTitle().toString());
    }

    private ListView cityGuide() throws Exception {
        // The city-guide entry is tapped only while the main menu fragment holds the LEFT slot;
        // after a back the guide may already be showing, and the tap is skipped.
        if (menu.getSupportFragmentManager().findFragmentByTag("LEFT") instanceof MesseGuideMainMenuFragment) {
            tap(MesseGuideMainMenuFragment.class, R.id.entry_cool_cities);
        }
        return list(MesseGuideCityGuideFragment.class, android.R.id.list);
    }
}
