/*
 * Checks two rules that depend on GuideApplication.appType: the section titles and first menu
 * label for each AppType, and how each SortMode orders sample POIs and names their section
 * headers. appType is a static field that the tests overwrite, so the value seen when the test
 * instance is built is saved and restored after every test. Each sort check builds a SortMode,
 * sorts a copy of the POIs with its comparator and joins "HEADER title" per POI into one string
 * that is compared as a whole.
 */
package com.obbeto.tnguide.pois;

import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.GuideTestBase;
import com.obbeto.tnguide.entities.Category;
import com.obbeto.tnguide.entities.Poi;
import com.obbeto.tnguide.entities.SortMode;
import com.obbeto.tnguide.entities.SortMode.SortModeType;
import com.obbeto.tnguide.helpers.Constants.AppType;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class TitleAndSortRulesTest extends GuideTestBase {

    /**
     * This is captured when the test instance is created, before any test method changes the
     * static field.
     */
    private final AppType appType = GuideApplication.appType;

    @After
    public void restoreAppType() {
        GuideApplication.appType = appType;
    }

    private String titles(AppType type) {
        // The type is set before the getters run, so every title below comes from that type.
        GuideApplication.appType = type;
        // Joining the three titles and the first menu label with "|" lets one assertion cover all
        // four values for a type.
        return app.getGeoCategorizationTitle() + "|" + app.getSecondaryCategorizationTitle() + "|"
                + app.getPersonalSectionTitle() + "|" + app.getMenuItems().get(0).label;
    }

    @Test
    public void categorizationAndPersonalTitlesAndTheFirstMenuEntryFollowTheAppType() {
        // For cool cities the geo title names districts, the personal title names the city, and
        // the first menu entry repeats the category title.
        assertEquals("EXPLORE BY DISTRICT|EXPLORE BY CATEGORY|MY BANGKOK|EXPLORE BY CATEGORY", titles(AppType.COOL_CITIES_APP));
        assertEquals("EXPLORE BY REGION|EXPLORE BY CATEGORY|MY FAVORITES|EXPLORE BY CATEGORY",
                titles(AppType.COOL_ESCAPES_DESTINATION_APP));
        // restaurant and shop apps list no categorizations in the menu
        assertEquals("EXPLORE BY CITY|EXPLORE BY CUISINE|MY FAVORITES|MY FAVORITES", titles(AppType.RESTAURANTS_APP));
        assertEquals("EXPLORE BY CITY|EXPLORE BY CATEGORY|MY FAVORITES|MY FAVORITES", titles(AppType.SHOPS_APP));
    }

    /** "HEADER title" per POI in the mode's order. */
    private String sorted(SortModeType type, Poi... pois) {
        // The mode is built after the test has set appType, so any app-type rule it reads is the
        // current one.
        SortMode mode = new SortMode(type, app);
        // Sorting a copy leaves the varargs array in the order the test passed.
        List<Poi> sorted = new ArrayList<Poi>(Arrays.asList(pois));
        Collections.sort(sorted, mode.comparator);
        List<String> headed = new ArrayList<String>();
        for (Poi poi : sorted) {
            headed.add(mode.getSectionHeaderTitleForPoi(poi) + " " + poi.title);
        }
        // List.toString gives "[a, b, c]", which is the form the assertions spell out.
        return headed.toString();
    }

    /**
     * Only the title, category name and price category are set here. Each test adds the fields its
     * mode needs, such as district, city, cuisine or product type. Id 0 is used for a place with
     * no price.
     */
    private Poi poi(String title, String category, int priceCatId) {
        Poi poi = new Poi();
        poi.title = title;
        poi.category = new Category();
        poi.category.englishName = category;
        poi.setPriceCategoryWithId(priceCatId, app);
        return poi;
    }

    @Test
    public void sortModesOrderAndHeadPoisByTheFieldsOfTheAppType() {
        Poi palace = poi("Grand Palace", "COOL SIGHTS", 0);
        palace.highlight_cat_loc = "Palace";
        palace.district = "Rattanakosin";
        Poi bar = poi("Sky Bar", "BARS, CLUBS, LOUNGES", 21881);
        bar.nightlife_cat_loc = "rooftop bar";
        bar.prod_cat_loc = "Drinks";
        Poi noodles = poi("\"noodle\" House", "RESTAURANTS & CAFÉS", 21879);
        noodles.cuisine_loc = "Thai";
        noodles.city = "Bangkok";

        // cool cities: A-Z ignores quotes and case, the type follows the category, no price sorts last as "??"
        GuideApplication.appType = AppType.COOL_CITIES_APP;
        // Order ignores the quotes, so "noodle" sorts as N between G and S. The header, though, is
        // the title's first character as written, the quote mark.
        assertEquals("[G Grand Palace, \" \"noodle\" House, S Sky Bar]", sorted(SortModeType.kSortModeAlphabetic, palace, bar, noodles));
        // Subtype headers are upper-cased from a different field per category: the highlight type
        // for sights, the nightlife type for bars and the cuisine for restaurants.
        assertEquals("[PALACE Grand Palace, ROOFTOP BAR Sky Bar, THAI \"noodle\" House]",
                sorted(SortModeType.kSortModeBySubtype, palace, bar, noodles));
        // BUDGET sorts before LUXURY, and the palace, with price id 0, has no price, so it goes
        // last under "??".
        assertEquals("[BUDGET \"noodle\" House, LUXURY Sky Bar, ?? Grand Palace]", sorted(SortModeType.kSortModeByPrice, palace, bar, noodles));
        // cool tips first; the others keep their order
        palace.cc_poi = true;
        // Only the palace is a cool tip, so it moves to the front. Collections.sort is stable, so
        // the bar and the noodle house keep the order in which they were passed.
        assertEquals("[?? Grand Palace, ?? Sky Bar, ?? \"noodle\" House]", sorted(SortModeType.kSortModeByCoolCities, bar, palace, noodles));
        // escapes head regions by the district; restaurant and shop apps head cities, types by cuisine or products
        GuideApplication.appType = AppType.COOL_ESCAPES_DESTINATION_APP;
        assertEquals("[RATTANAKOSIN Grand Palace]", sorted(SortModeType.kSortModeByRegion, palace));
        GuideApplication.appType = AppType.RESTAURANTS_APP;
        // The restaurant app takes only the cuisine, so the palace and the bar have no type: they
        // head "??" and sort ahead of THAI.
        assertEquals("[?? Grand Palace, ?? Sky Bar, THAI \"noodle\" House]", sorted(SortModeType.kSortModeBySubtype, palace, bar, noodles));
        // The city header is the upper-cased city field.
        assertEquals("[BANGKOK \"noodle\" House]", sorted(SortModeType.kSortModeByCity, noodles));
        GuideApplication.appType = AppType.SHOPS_APP;
        // The shop app takes the product type, which only the bar has, so DRINKS comes after the
        // two "??" entries.
        assertEquals("[?? Grand Palace, ?? \"noodle\" House, DRINKS Sky Bar]", sorted(SortModeType.kSortModeBySubtype, palace, bar, noodles));
    }
}
