/*
 * Exercises the city guide's POI filter screens. A restaurant or hotel list is opened from the
 * main menu, and its filter button starts the filter activity. A filter type chosen there starts a
 * multiple-choice or range screen, whose live result count is checked before returning. done and
 * the hotels test pause and resume the filter and menu controllers, and after that the shown list
 * reflects the changed filters. The field filter always holds the controller from the latest open,
 * and reset clears all filters through the same path plus a confirmation dialog.
 */
package com.obbeto.tnguide.messeguide;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.PoiFilterActivity;
import com.obbeto.tnguide.activities.PoiFilterMultipleChoiceActivity;
import com.obbeto.tnguide.activities.PoiFilterRangeActivity;
import com.obbeto.tnguide.fragments.MesseGuideCityGuideFragment;
import com.obbeto.tnguide.fragments.MesseGuideGeoCategoryListFragment;
import com.obbeto.tnguide.fragments.MesseGuideMainMenuFragment;
import com.obbeto.tnguide.fragments.PoiFilterSortListFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FilterTest extends MesseGuideTestBase {

    /**
     * Replaced by every open and null before the first one, so done and any use of filter must
     * follow an open or a helper that calls it.
     */
    private ActivityController<PoiFilterActivity> filter;

    @Test
    public void filtersCountTheResultsNarrowTheListAndReset() throws Exception {
        ListView list = pois("Restaurants", R.string.poi_special_menu_item_restaurant_az);
        // The A–Z restaurant list holds two entries before any filter is set.
        assertEquals(2, list.getCount());

        // a multiple-choice filter: the cuisines of the list
        PoiFilterMultipleChoiceActivity cuisines = type(list, R.string.LOC_MESSEGUIDE_FILTERTYPE_CUISINE_SINGULAR, PoiFilterMultipleChoiceActivity.class);
        ListView items = (ListView) cuisines.findViewById(R.id.itemslist);
        assertEquals("Bar\nBavarian\nItalian\n", rows(items));
        clickRow(items, "Bavarian");
        // The count updates as soon as Bavarian is ticked, before done is called.
        assertEquals("1 results", text(cuisines.getWindow().getDecorView(), R.id.results));
        // done: the filter screen closes too, back to the filtered list
        done(cuisines);
        // The tap on the count finishes both the cuisine screen and the filter screen, and the
        // list below then shows only the Bavarian entry.
        assertTrue(cuisines.isFinishing() && filter.get().isFinishing());
        assertEquals("Wirtshaus Zum Messetor", title(list));

        // reset, then a range filter: prices up to 25 €, the top price of one of them
        reset(list);
        // filter now holds the controller reset opened, and the prices row is chosen in that
        // filter screen.
        clickRow((ListView) filter.get().findViewById(R.id.filterlist), app.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_PRICES));
        PoiFilterRangeActivity prices = next(filter.get(), PoiFilterRangeActivity.class);
        View screen = prices.getWindow().getDecorView();
        assertEquals("2 results", text(screen, R.id.results));
        // Child 0 of the seek bar is dragged from the right end (1.0) to (25 − 4) / 36 ≈ 0.583 of
        // its track, after which the labels must read 25 € and one result.
        drag(((ViewGroup) prices.findViewById(R.id.seekerBar)).getChildAt(0), 1.0, (25 - 4) / 36.0);
        assertEquals("25 € and less", text(screen, R.id.maxText));
        assertEquals("1 results", text(screen, R.id.results));
        done(prices);
        assertEquals("Trattoria Sample", title(list));
    }

    @Test
    public void hotelsFilterByStarsAndProfileAndResetClearsBoth() throws Exception {
        ListView list = pois("Hotels", R.string.poi_special_menu_item_hotel_az);
        PoiFilterRangeActivity stars = type(list, R.string.LOC_MESSEGUIDE_FILTERTYPE_STARS, PoiFilterRangeActivity.class);
        // up to four stars keeps the four-star hotel, from three stars drops the two-star one
        drag(((ViewGroup) stars.findViewById(R.id.seekerBar)).getChildAt(0), 1.0, 0.75);
        assertEquals("2 results", text(stars.getWindow().getDecorView(), R.id.results));
        drag(((ViewGroup) stars.findViewById(R.id.seekerBar)).getChildAt(0), 0, 0.5);
        assertEquals("1 results", text(stars.getWindow().getDecorView(), R.id.results));
        done(stars);
        assertEquals(1, list.getCount());

        reset(list);
        // The menu is paused and resumed before the count is read, and the list then shows both
        // hotels again.
        menuController.pause().resume();
        assertEquals(2, list.getCount());
        // only those with a profile (the other one has none)
        filter.get().findViewById(R.id.profil_filter).performClick();
        assertTrue(((CheckBox) filter.get().findViewById(R.id.checkbox)).isChecked());
        // The filter screen is finished directly rather than through a result tap. The menu's
        // pause and resume then leave only the hotel with a profile.
        filter.get().finish();
        menuController.pause().resume();
        assertEquals("Hotel Am Messesee", title(list));
    }

    /** Main menu -> city guide -> category -> entry: the POI list. */
    private ListView pois(String category, int entry) throws Exception {
        openMainMenu();
        tap(MesseGuideMainMenuFragment.class, R.id.entry_cool_cities);
        // Each row is matched by substring, ignoring case, through the base class's clickRow.
        clickRow(list(MesseGuideCityGuideFragment.class, android.R.id.list), category);
        clickRow(list(MesseGuideGeoCategoryListFragment.class, android.R.id.list), app.getString(entry));
        return list(PoiFilterSortListFragment.class, android.R.id.list);
    }

    /** The list's filter button, then the reset of all filters. */
    private void reset(ListView list) {
        open(list);
        // clear_filter asks for confirmation, and the latest dialog's positive button confirms it.
        filter.get().findViewById(R.id.clear_filter).performClick();
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
    }

    /** The list's filter button, then the filter type. */
    private <T extends Activity> T type(ListView list, int label, Class<T> screen) {
        open(list);
        clickRow((ListView) filter.get().findViewById(R.id.filterlist), app.getString(label));
        return next(filter.get(), screen);
    }

    private void open(ListView list) {
        // button_filter lies outside the list, so it is found from the list's root view. The click
        // makes the menu start the filter activity, which start then takes and builds.
        list.getRootView().findViewById(R.id.button_filter).performClick();
        filter = start(menu, PoiFilterActivity.class);
    }

    /** The tap on the result count, back through the filter screen to the list. */
    private void done(Activity type) {
        type.findViewById(R.id.results).performClick();
        // The filter is resumed before the menu, so the filter screen handles its return first and
        // the menu's list comes back last.
        filter.pause().resume();
        menuController.pause().resume();
    }

    private static String title(ListView list) {
        // Fails unless exactly one row is left, so the title is always the only match.
        assertEquals(1, list.getCount());
        // Row 0's view is built fresh from the adapter, with no recycled view, rather than read
        // from the laid-out children.
        return text(list.getAdapter().getView(0, null, list), R.id.title);
    }

    /** Drags a range bar's thumb from one point of its track (0..1) to another. */
    private static void drag(View bar, double from, double to) {
        // Points are taken on a track inset by 12 dp at each end. For example, density 1 and a
        // width of 224 give a radius of 12 and a track of 200, so a fraction of 0.5 lands at x =
        // 112.
        float radius = 12 * bar.getResources().getDisplayMetrics().density;
        float track = bar.getWidth() - 2 * radius;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // DOWN goes at the from point and MOVE and UP at the to point, one millisecond apart,
            // all at half the bar's height.
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], (float) (radius + (i == 0 ? from : to) * track), bar.getHeight() / 2f, 0));
        }
    }
}
