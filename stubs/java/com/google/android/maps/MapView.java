// Stand-in for the Google Maps v1 add-on's MapView: a plain map (solid background with a light grid, no tiles) in an
// equirectangular projection around a centre at a zoom level (256 * 2^zoom pixels for 360 degrees, on both axes).
// It draws its overlays in list order, lays out child views given MapView.LayoutParams above their point, hands
// every touch to the overlays' onTouchEvent (last first) and a tap (up within TAP_SLOP of the down) to their
// onTap(GeoPoint, MapView), last first, until one returns true.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

    public enum ReticleDrawMode { DRAW_RETICLE_UNDER }

    static final int MIN_ZOOM = 1;
    static final int MAX_ZOOM = 21;
    private static final int GRID = 32;
    private static final int TAP_SLOP = 20;

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final Paint paint = new Paint();
    private GeoPoint center = new GeoPoint(0, 0);
    private int zoom = MIN_ZOOM;
    private float downX, downY;

    private final Projection projection = new Projection() {
        @Override
        public Point toPixels(GeoPoint in, Point out) {
            if (out == null) {
                out = new Point();
            }
            double scale = pixelsPerMicroDegree(zoom);
            out.x = (int) Math.round(viewWidth() / 2.0 + (in.getLongitudeE6() - center.getLongitudeE6()) * scale);
            out.y = (int) Math.round(viewHeight() / 2.0 - (in.getLatitudeE6() - center.getLatitudeE6()) * scale);
            return out;
        }

        @Override
        public GeoPoint fromPixels(int x, int y) {
            double scale = pixelsPerMicroDegree(zoom);
            return new GeoPoint((int) Math.round(center.getLatitudeE6() - (y - viewHeight() / 2.0) / scale),
                    (int) Math.round(center.getLongitudeE6() + (x - viewWidth() / 2.0) / scale));
        }
    };

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    static double pixelsPerMicroDegree(int zoom) {
        return (256.0 * (1 << zoom)) / 360e6;
    }

    // Before the first layout the screen size stands in for the view size.
    int viewWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    int viewHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    void moveTo(GeoPoint newCenter, int newZoom) {
        center = newCenter;
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
        requestLayout();
        invalidate();
    }

    /** No reticle is drawn on this map. */
    public void setReticleDrawMode(ReticleDrawMode mode) {
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public MapController getController() {
        return controller;
    }

    public Projection getProjection() {
        return projection;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoom;
    }

    /** Visible latitude span in microdegrees. */
    public int getLatitudeSpan() {
        return (int) (viewHeight() / pixelsPerMicroDegree(zoom));
    }

    /** Visible longitude span in microdegrees. */
    public int getLongitudeSpan() {
        return (int) (viewWidth() / pixelsPerMicroDegree(zoom));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFEDE9E0);
        paint.setColor(0xFFD8D3C8);
        double scale = pixelsPerMicroDegree(zoom);
        // Grid lines stay fixed to map positions, so they move with the centre.
        int startX = (int) -Math.floorMod(Math.round(center.getLongitudeE6() * scale - getWidth() / 2.0), (long) GRID);
        int startY = (int) -Math.floorMod(Math.round(-center.getLatitudeE6() * scale - getHeight() / 2.0), (long) GRID);
        for (int x = startX; x < getWidth(); x += GRID) {
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
        for (int y = startY; y < getHeight(); y += GRID) {
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            overlay.draw(canvas, this, false, getDrawingTime());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i).onTouchEvent(event, this)) {
                return true;
            }
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP
                && Math.abs(event.getX() - downX) < TAP_SLOP && Math.abs(event.getY() - downY) < TAP_SLOP) {
            GeoPoint point = projection.fromPixels((int) event.getX(), (int) event.getY());
            for (int i = overlays.size() - 1; i >= 0; i--) {
                if (overlays.get(i).onTap(point, this)) {
                    break;
                }
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
    }

    /** Children with MapView.LayoutParams sit centred above their point, bottomOffset pixels up; others fill the map. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Point p = new Point();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                projection.toPixels(lp.point, p);
                int left = p.x - child.getMeasuredWidth() / 2;
                int bottom = p.y - lp.bottomOffset;
                child.layout(left, bottom - child.getMeasuredHeight(), left + child.getMeasuredWidth(), bottom);
            } else {
                child.layout(0, 0, r - l, b - t);
            }
        }
    }

    /** Places a child view above a map point. */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        public GeoPoint point;
        public int bottomOffset;

        public LayoutParams(int width, int height, GeoPoint point, int bottomOffset) {
            super(width, height);
            this.point = point;
            this.bottomOffset = bottomOffset;
        }
    }
}
