/*
 * Covers menu items whose content comes from dynamic JSON. Items with several POIs open a list,
 * and items with sub-items open a submenu whose entries lead to the tour map, the browser screen
 * or a picture gallery. Ads inside category screens are covered too. The first test walks all of
 * these from one main menu, going back after each part with onBackPressed and settle. The other
 * two tests check DynamicMenuItem parsing and the online image cache directly, the latter by
 * switching the shared fixture server to failing.
 */
package com.obbeto.tnguide.pois;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.BrowserActivity;
import com.obbeto.tnguide.activities.CCPoiDetailActivity;
import com.obbeto.tnguide.activities.MainMenuActivity;
import com.obbeto.tnguide.activities.MapViewTourActivity;
import com.obbeto.tnguide.data.DataHandlerOnline;
import com.obbeto.tnguide.data.StorageHelper;
import com.obbeto.tnguide.entities.DynamicMenuItem;
import com.obbeto.tnguide.widget.ViewPagerContainer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DynamicItemsTest extends PoisTestBase {

    @Test
    public void itemsAndAdsOpenTheirListDetailTourBrowserOrSubmenu() throws Exception {
        // With invalid image data disallowed, bytes that are not a picture decode to nothing,
        // which is why the gallery below has one page instead of two.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a picture that failed to download is none, as on a phone
        MainMenuActivity menu = openMainMenu();

        // several POIs: their list, without the one the free version lacks
        tapRow((ListView) menu.findViewById(R.id.menu_list), "TOP SIGHTS");
        assertEquals("TOP SIGHTS", menu.getSupportActionBar().getTitle().toString());
        // Each row's texts are joined with "|", so the first POI row also carries its district
        // header.
        assertEquals(Arrays.asList("RATTANAKOSIN|Grand Palace|Palace", "Wat Pho|Temple"),
                rows((ListView) menu.findViewById(R.id.sticky_headers_list)));
        // With only two POIs the sort button stays hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.button_sort).getVisibility()); // two POIs need no sorting
        menu.onBackPressed();
        settle();

        // sub-items: the submenu, whose tour item opens the tour map and whose page item the browser screen
        tapRow((ListView) menu.findViewById(R.id.menu_list), "MORE BANGKOK");
        assertEquals("MORE BANGKOK", ((TextView) menu.findViewById(R.id.fragment_headline)).getText().toString());
        ListView submenu = (ListView) menu.findViewById(R.id.submenu_list);
        // The third row shows as an empty string because its picture pager replaces the label
        // text.
        assertEquals(Arrays.asList("OLD TOWN WALK", "WEEKLY OFFERS", ""), rows(submenu));
        // the picture item shows its cached pictures in a pager instead of its label (more_2.png is not on the server)
        ViewPagerContainer gallery = (ViewPagerContainer) submenu.getChildAt(2).findViewById(R.id.pager_container);
        // Only the picture that downloaded becomes a page.
        assertEquals(1, gallery.getViewPager().getAdapter().getCount());
        View picture = ((ViewGroup) gallery.getViewPager().getChildAt(0)).getChildAt(0);
        assertTrue(gallery.isShown() && picture.isShown());
        assertEquals(120, pictureWidth(picture)); // more_1.png
        tapRow(submenu, "OLD TOWN WALK");
        Intent tour = shadowOf(menu).getNextStartedActivity();
        assertEquals(MapViewTourActivity.class.getName(), tour.getComponent().getClassName());
        // The tour item's intent carries three markers under KEY_MAP_MARKERS.
        assertEquals(3, ((List<?>) tour.getExtras().get("KEY_MAP_MARKERS")).size());
        tapRow(submenu, "WEEKLY OFFERS");
        BrowserActivity browser = started(menu, BrowserActivity.class);
        WebView page = (WebView) browser.findViewById(R.id.webview);
        assertEquals("http://www.cityguide.example/mobile/ccg/content/pages/offers.html", shadowOf(page).getLastLoadedUrl());
        // a phone link on the page opens the dialer only; the page stays
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:+6620000000"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(browser).getNextStartedActivity().getAction());
        menu.onBackPressed();
        settle();

        // the ads of the category screen and of a category's list
        tapRow((ListView) menu.findViewById(R.id.menu_list), "EXPLORE BY CATEGORY");
        ListView categories = (ListView) menu.findViewById(android.R.id.list);
        // An ad whose POIs are all missing from the free version opens nothing and shows the
        // free-version toast.
        tapRow(categories, "NEW IN BANGKOK"); // none of its POIs is in the free version
        assertEquals(app.getString(R.string.LOC_MISSING_POI_IN_FREE_VERSION_MSG), ShadowToast.getTextOfLatestToast());
        tapRow(categories, "RESTAURANTS & CAFÉS");
        ListView restaurants = (ListView) menu.findViewById(R.id.sticky_headers_list);
        assertEquals(Arrays.asList("NOODLE OF THE WEEK", "SUKHUMVIT|Sample Noodle House|Thai"), rows(restaurants));
        // An ad linking to a single POI opens its detail screen directly rather than a list.
        tapRow(restaurants, "NOODLE OF THE WEEK"); // one POI: its detail
        CCPoiDetailActivity detail = started(menu, CCPoiDetailActivity.class);
        assertEquals("Sample Noodle House", ((TextView) detail.findViewById(R.id.location_name)).getText().toString());
    }

    @Test
    public void aBlankPoiIdIsSkippedAndTheItemKeepsItsSubItems() throws Exception {
        DynamicMenuItem item = new DynamicMenuItem(new JSONObject(
                "{\"label\": \"MORE\", \"poi_id\": \"\", \"items\": [{\"label\": \"WAT PHO\", \"poi_id\": \"102\"}]}"));
        // An empty poi_id string adds no id, while the sub-item still parses its own: "102"
        // becomes the integer 102.
        assertTrue(item.poiIds.isEmpty());
        assertEquals(Arrays.asList(102), item.subItems.get(0).poiIds);
    }

    @Test
    public void aCachedPictureIsKeptWhenItsRefreshFails() throws Exception {
        String url = "http://www.cityguide.example/mobile/ccg/content/img/more_1.png";
        DataHandlerOnline online = new DataHandlerOnline(app);
        // The first fetch downloads the picture and fills the response cache.
        assertEquals(120, online.getOnlineImage(url, false).getWidth());
        // two days later the server is down
        for (File cached : new StorageHelper(app).getResponseCacheDir().listFiles()) {
            // Back-dating each cached file by 2 * 24 * 3600 * 1000 = 172,800,000 ms makes it two
            // days old, so the next fetch tries to refresh. With the server failing, the cached
            // picture is still returned with width 120.
            cached.setLastModified(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        }
        server.setFailing(true);
        assertEquals(120, online.getOnlineImage(url, false).getWidth());
    }
}
