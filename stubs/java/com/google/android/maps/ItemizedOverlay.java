// Stand-in for the Google Maps v1 add-on's ItemizedOverlay: draws the markers of its items at their points and turns
// a tap on a marker into onTap(index).
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    private final Drawable defaultMarker;
    private final ArrayList<Item> items = new ArrayList<Item>();
    private final Point p = new Point();

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    /** Sets the bounds so the bottom centre of the drawable lies on the item's point; returns it. */
    protected static Drawable boundCenterBottom(Drawable d) {
        d.setBounds(-d.getIntrinsicWidth() / 2, -d.getIntrinsicHeight(), d.getIntrinsicWidth() / 2, 0);
        return d;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /** Re-reads the items from size() and createItem(i). */
    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++) {
            items.add(createItem(i));
        }
    }

    public final Item getItem(int position) {
        return items.get(position);
    }

    /** Called with the index of the marker hit by a tap; true marks the tap handled. */
    protected boolean onTap(int index) {
        return false;
    }

    private Drawable markerOf(Item item) {
        return item.getMarker() != null ? item.getMarker() : defaultMarker;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // Nothing is drawn on the shadow pass, while the add-on's overlay draws each marker's
        // shadow then.
        if (shadow) {
            return;
        }
        for (Item item : items) {
            mapView.getProjection().toPixels(item.getPoint(), p);
            canvas.save();
            canvas.translate(p.x, p.y);
            markerOf(item).draw(canvas);
            canvas.restore();
        }
    }

    /** The topmost item whose marker covers the tapped pixel gets onTap(index). */
    @Override
    public boolean onTap(GeoPoint point, MapView mapView) {
        Point tap = mapView.getProjection().toPixels(point, null);
        for (int i = items.size() - 1; i >= 0; i--) {
            mapView.getProjection().toPixels(items.get(i).getPoint(), p);
            Rect bounds = markerOf(items.get(i)).getBounds();
            if (bounds.contains(tap.x - p.x, tap.y - p.y)) {
                return onTap(i);
            }
        }
        return false;
    }
}
