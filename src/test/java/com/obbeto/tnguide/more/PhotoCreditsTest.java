/*
 * Walks the photo credit screens reached from the settings list: the category list, the list of
 * places in a category, and the detail screen with the credit text. Every step is a new activity,
 * taken with next() from the activity that started it. credit() has to poll because the detail
 * text is not yet filled in when the activity is built. The second test opens the menu in the mode
 * its name calls online, where a disabled disclaimer row heads both lists.
 */
package com.obbeto.tnguide.more;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.PhotoCreditDetailActivity;
import com.obbeto.tnguide.activities.PhotoCreditsActivity;
import com.obbeto.tnguide.activities.PhotoCreditsCategoryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class PhotoCreditsTest extends MoreTestBase {

    /**
     * Takes the detail activity started from the given one and polls with a limit of 10 until its
     * text view is non-empty. It then returns the title and text joined by " | ", e.g. "Cover
     * photo | Cover photo: Sample Photographer".
     */
    private String credit(Activity from) throws Exception {
        final PhotoCreditDetailActivity detail = next(from, PhotoCreditDetailActivity.class);
        final TextView text = (TextView) detail.findViewById(R.id.text);
        waitFor("the credit", 10, new Callable<Boolean>() {
            public Boolean call() {
                return text.getText().length() > 0;
            }
        });
        return ((TextView) detail.findViewById(R.id.title)).getText() + " | " + text.getText();
    }

    @Test
    public void coverCreditAndPoiCreditsFromTheImagesMetadata() throws Exception {
        Activity menu = installAndOpenMainMenu();
        clickRow((ListView) menu.findViewById(R.id.menu_list), app.getSettingsTitle());
        clickRow((ListView) menu.findViewById(android.R.id.list), "Photo credits");
        PhotoCreditsCategoryActivity categories = next(menu, PhotoCreditsCategoryActivity.class);
        ListView list = (ListView) categories.findViewById(R.id.simplelist);
        // Five rows: the cover photo first, then the place categories.
        assertEquals(Arrays.asList("COVER PHOTO", "COOL SIGHTS", "RESTAURANTS & CAFÉS", "BARS, CLUBS, LOUNGES", "HOTELS"), rows(list));

        clickRow(list, "Cover photo");
        // The cover photo opens the detail directly, without a place list in between.
        assertEquals("Cover photo | Cover photo: Sample Photographer", credit(categories));

        clickRow(list, "Cool sights");
        PhotoCreditsActivity pois = next(categories, PhotoCreditsActivity.class);
        ListView poiList = (ListView) pois.findViewById(R.id.simplelist);
        // only places with a profile (three or more images) are listed
        assertEquals(Arrays.asList("GRAND PALACE"), rows(poiList));
        clickRow(poiList, "Grand Palace");
        // The detail title for a place carries the "CREDITS: " prefix; the text names the
        // photographer.
        assertEquals("CREDITS: Grand Palace | Photos by (c) Sample Photographer", credit(pois));

        // started without a category, it lists nothing
        PhotoCreditsActivity none = Robolectric.buildActivity(PhotoCreditsActivity.class).setup().get();
        // A count of zero means no rows at all, not even a heading.
        assertEquals(0, ((ListView) none.findViewById(R.id.simplelist)).getCount());
    }

    @Test
    public void onlineTheDisclaimerHeadsBothListsAndIsNoRowToTap() throws Exception {
        // The true flag opens the menu in the mode that this test's name calls online.
        Activity menu = openMainMenu(true).get();
        clickRow((ListView) menu.findViewById(R.id.menu_list), app.getSettingsTitle());
        clickRow((ListView) menu.findViewById(android.R.id.list), "Photo credits");
        PhotoCreditsCategoryActivity categories = next(menu, PhotoCreditsCategoryActivity.class);
        ListView list = (ListView) categories.findViewById(R.id.simplelist);
        assertEquals(app.getString(R.string.LOC_CREDIT_DISCLAIMER_BUTTON_TITLE), rows(list).get(0));
        // a list passes a tap on to its listener only for an enabled row
        assertFalse(list.getAdapter().isEnabled(0));

        clickRow(list, "Cool sights");
        ListView poiList = (ListView) next(categories, PhotoCreditsActivity.class).findViewById(R.id.simplelist);
        // In the place list the disclaimer also takes position 0 and the places follow it.
        assertEquals(Arrays.asList(app.getString(R.string.LOC_CREDIT_DISCLAIMER_BUTTON_TITLE), "GRAND PALACE"), rows(poiList));
        assertFalse(poiList.getAdapter().isEnabled(0));
    }
}
