package com.obbeto.tnguide;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.obbeto.tnguide.adapters.StickyListHeadersAdapter;
import com.obbeto.tnguide.helpers.Route;
import com.obbeto.tnguide.widget.StickyListHeadersListView;
import com.obbeto.tnguide.xml.GoogleParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rules of the added classes that the jobs rest on. */
public class ClassRulesTest extends GuideTestBase {

    /** Items "section:name"; the section is the header id. */
    private static class SectionAdapter extends ArrayAdapter<String> implements StickyListHeadersAdapter {
        SectionAdapter(List<String> items) {
            super(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, items);
        }

        public String getHeaderId(int position) {
            return getItem(position).split(":")[0];
        }

        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            TextView header = new TextView(parent.getContext());
            header.setText(getHeaderId(position));
            return header;
        }
    }

    @Test
    public void stickyListShowsAHeaderAboveEachSectionsFirstRowAndKeepsTheAdaptersPositions() {
        StickyListHeadersListView list = new StickyListHeadersListView(app);
        list.setAdapter(new SectionAdapter(Arrays.asList("A:one", "A:two", "B:three")));
        LinearLayout parent = new LinearLayout(app);

        LinearLayout first = (LinearLayout) list.getAdapter().getView(0, null, parent);
        LinearLayout second = (LinearLayout) list.getAdapter().getView(1, null, parent);
        LinearLayout third = (LinearLayout) list.getAdapter().getView(2, null, parent);
        assertEquals("A", ((TextView) first.getChildAt(0)).getText().toString());
        assertEquals(1, second.getChildCount());
        assertEquals("B", ((TextView) third.getChildAt(0)).getText().toString());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("B:three", list.getAdapter().getItem(2));
    }

    @Test
    public void walkingDirectionsAreDecodedIntoARouteFromOriginToDestination() {
        Route route = new GoogleParser("http://maps.googleapis.com/maps/api/directions/json?"
                + "origin=13.75,100.49&destination=13.7305,100.5231&sensor=true&mode=walking").parse();
        List<GeoPoint> points = route.getPoints();
        assertTrue(points.size() >= 2);
        assertEquals(13750000, points.get(0).getLatitudeE6());
        assertEquals(100490000, points.get(0).getLongitudeE6());
        assertEquals(13730500, points.get(points.size() - 1).getLatitudeE6());
        assertEquals(100523100, points.get(points.size() - 1).getLongitudeE6());

        server.setFailing(true);
        assertNull(new GoogleParser("http://maps.googleapis.com/maps/api/directions/json?"
                + "origin=13.75,100.49&destination=13.7305,100.5231").parse());
    }
}
