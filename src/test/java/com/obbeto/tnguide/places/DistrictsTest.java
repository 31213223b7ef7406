/*
 * Walks from the districts list into a district's detail page and checks its text, its image, its
 * POI rows, the sort dialog, the visual tour and the map. It also checks a district with one POI
 * that offers no sorting, and it parses district XML whose elements are empty. openDistrict opens
 * the main menu only on its first call and reuses that list afterwards. sortBy confirms a choice
 * in the sort dialog and idles, so the POI list is rebuilt before the rows are read.
 */
package com.obbeto.tnguide.places;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.CCPoiDetailActivity;
import com.obbeto.tnguide.activities.MapViewActivity;
import com.obbeto.tnguide.activities.VisualTourActivity;
import com.obbeto.tnguide.data.StorageHelper;
import com.obbeto.tnguide.entities.District;
import com.obbeto.tnguide.entities.DynamicMenuItem;
import com.obbeto.tnguide.fragments.DistrictFragment;
import com.obbeto.tnguide.fragments.GuideFragment;
import com.obbeto.tnguide.widget.PoiMapMarker;
import com.obbeto.tnguide.widget.ViewPagerContainer;
import com.obbeto.tnguide.xml.XmlPullParsingDistricts;

import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DistrictsTest extends PlacesTestBase {

    /**
     * JUnit makes a new instance for each test, so this is null at the start of every test until
     * openDistrict fills it.
     */
    private ListView districts;

    private DistrictFragment openDistrict(int row) throws Exception {
        if (districts == null) {
            GuideFragment list = openFromMainMenu(app.getGeoCategorizationTitle());
            districts = (ListView) list.getView().findViewById(R.id.districtList);
        }
        // Returns whatever fragment sits under the LEFT tag after the tap, cast to the district
        // page.
        return (DistrictFragment) clickAndGetFragment(districts, row);
    }

    private void sortBy(DistrictFragment district, int mode) {
        district.getView().findViewById(R.id.button_sort).performClick();
        AlertDialog dialog = latestAlert();
        // mode is the index of the choice in the dialog's list. The caller's assertions show that
        // index 1 groups the POIs under their initial letter.
        shadowOf(dialog).clickOnItem(mode);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void aDistrictShowsItsTextImageAndPoisSortedAsChosenItsTourAndItsMap() throws Exception {
        DistrictFragment district = openDistrict(1);
        // Silom has no POIs in the free package, so only two districts follow the ad row
        assertEquals("\nRATTANAKOSIN\nSUKHUMVIT", rows(districts));
        // the ad row reused for an item whose picture is not cached yet shows no old picture
        ShadowBitmapFactory.setAllowInvalidImageData(false); // no file, no picture, as on a phone
        // Builds the ad row once, so it can be passed back as the convertView after the item's
        // image URL has changed.
        View ad = districts.getAdapter().getView(0, null, districts);
        ((DynamicMenuItem) districts.getAdapter().getItem(0)).imageUrl += "?v=2";
        assertEquals(View.GONE, districts.getAdapter().getView(0, ad, districts).findViewById(R.id.image).getVisibility());

        final ListView pois = (ListView) district.getView().findViewById(R.id.district_detail_list);
        // Row 1 is the description with the image, and the first POI row carries its category
        // header. Wat Pho is therefore row 3, which the click below expects to open id 102.
        assertEquals("RIVER BOATS\nThe old royal island with the Grand Palace and the great temples.\n"
                + "COOL SIGHTS|Grand Palace|Palace\nWat Pho|Temple\nFlower Market Stall|Market", rows(pois));
        waitFor("the district image", 10, () -> {
            ImageView image = (ImageView) row(pois, 1).findViewById(R.id.district_image);
            return image.getDrawable() != null && image.getVisibility() == View.VISIBLE;
        });

        click(pois, 3);
        assertEquals(102, startedIntent(menu, CCPoiDetailActivity.class).getIntExtra("KEY_POI_ID", 0));

        sortBy(district, 1);
        // With mode 1, POI rows 2 to 4 each start with their letter and are in alphabetical order.
        assertEquals("F|Flower Market Stall|Market\nG|Grand Palace|Palace\nW|Wat Pho|Temple",
                text(row(pois, 2)) + "\n" + text(row(pois, 3)) + "\n" + text(row(pois, 4)));
        sortBy(district, 2);
        assertTrue(text(row(pois, 2)).startsWith("??|"));

        // the header row has a second image: it opens the district's visual tour
        click(pois, 1);
        VisualTourActivity tour = next(menu, VisualTourActivity.class);
        // This district's visual tour has a single page.
        assertEquals(1, ((ViewPagerContainer) tour.findViewById(R.id.pager_container)).getViewPager().getAdapter().getCount());

        clickMenu(menu, R.id.menu_map);
        Intent map = startedIntent(menu, MapViewActivity.class);
        ArrayList<PoiMapMarker> markers = map.getParcelableArrayListExtra("KEY_MAP_MARKERS");
        // One marker for each of the three POIs, titled with the district's name as it appears in
        // the list.
        assertEquals(3, markers.size());
        assertEquals("RATTANAKOSIN", map.getStringExtra("KEY_TITLE"));
    }

    @Test
    public void aDistrictWithOneImageAndFewPoisHasNoTourAndNoSorting() throws Exception {
        // Row 0 is the ad and row 1 is Rattanakosin, so row 2 is Sukhumvit.
        DistrictFragment district = openDistrict(2);
        ListView pois = (ListView) district.getView().findViewById(R.id.district_detail_list);
        assertEquals("Long avenue of malls, street food and small hotels.\nRESTAURANTS & CAFÉS|Sample Noodle House|Thai",
                rows(pois));
        // The description row at position 0 is not clickable.
        assertFalse(pois.getAdapter().isEnabled(0));
        assertEquals(View.GONE, district.getView().findViewById(R.id.button_sort).getVisibility());

        // opened again with its picture unreadable (a folder in its place): the text shows alone
        menu.onBackPressed();
        File image = new StorageHelper(app).getImageAsset("district_2.jpg");
        // A folder with the image's name makes the file exist but impossible to decode. Both
        // delete and mkdir must succeed, or the test fails here.
        assertTrue(image.delete() && image.mkdir());
        pois = (ListView) openDistrict(2).getView().findViewById(R.id.district_detail_list);
        // Lets the failed image load finish and post back before the row is read.
        Thread.sleep(1000);
        idle();
        assertEquals("Long avenue of malls, street food and small hotels.", text(row(pois, 0)));
    }

    @Test
    public void emptyElementsOfADistrictStayUnsetAndTheRestIsRead() throws Exception {
        // The id, title and English text are empty, and only the image field has content.
        String xml = "<sixcms_list>\n<sixcms_article>\n  <id></id>\n  <title></title>\n"
                + "  <field name=\"district_text_en\"></field>\n  <field name=\"cc_images_iph\">d.jpg</field>\n</sixcms_article>\n</sixcms_list>";
        // Parses the stream for language "en" and takes the only district it yields.
        District district = new XmlPullParsingDistricts().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), "en").get(0);
        assertNull(district.title);
        assertFalse(district.localizedTexts.containsKey("en"));
        // The image list is still read in full.
        assertEquals("[d.jpg]", district.images.toString());
    }
}
