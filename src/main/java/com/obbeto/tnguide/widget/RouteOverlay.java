/*
 * Draws a route as a semi-transparent stroked line on a MapView. On each non-shadow draw pass it
 * keeps only the route points inside a box around the visible area, converts them to screen pixels
 * and rebuilds one reused Path, which is then stroked. The Path, Point and Paint are created once
 * and reused on every frame, and optimize must run before redrawPath because redrawPath reads the
 * list that optimize stores.
 */
package com.obbeto.tnguide.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.obbeto.tnguide.helpers.Route;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RouteOverlay extends Overlay {


	private static final float STROKE = 7.5f;
	private static final int ALPHA = 120;
	/**
	 * Taken by reference from the Route when constructed and read again on every draw.
	 */
	private final List<GeoPoint> routePoints;
	private List<GeoPoint> optimizedRoutePoints;

	private int colour;
	private final Path path;
	private final Point p;
	private final Paint paint;


	public RouteOverlay(final Route route, final int colour) {
		routePoints = route.getPoints();

		this.colour = colour;

		path = new Path();
		p = new Point();
		paint = new Paint();

	}

	@Override
	public boolean draw(final Canvas canvas, final MapView mapView, final boolean shadow, final long when) {

		super.draw(canvas, mapView, false);

		if (!shadow) {

			paint.setColor(colour);
			// The alpha is set after setColor because setColor also replaces the alpha; 120 out of
			// 255 makes the line partly transparent.
			paint.setAlpha(ALPHA);
			paint.setAntiAlias(true);
			paint.setStrokeWidth(STROKE);
			paint.setStyle(Paint.Style.STROKE);

			optimize(mapView);
			redrawPath(mapView);
			canvas.drawPath(path, paint);
		}

		// Returning false means no immediate redraw is requested.
		return false;
	}

	private List<GeoPoint> optimize(final MapView mapView) {
		optimizedRoutePoints = new ArrayList<GeoPoint>();
		// The box extends a full span on each side of the centre, so it covers twice the visible
		// extent. For example, centre latitude 48,000,000 E6 with span 100,000 keeps latitudes
		// strictly between 47,900,000 and 48,100,000. Points that are dropped are skipped, so the
		// kept points on either side of them are joined directly.
		GeoPoint leftTop = new GeoPoint(mapView.getMapCenter().getLatitudeE6()-mapView.getLatitudeSpan(), mapView.getMapCenter().getLongitudeE6()-mapView.getLongitudeSpan());
		GeoPoint rightBottom = new GeoPoint(mapView.getMapCenter().getLatitudeE6()+mapView.getLatitudeSpan(), mapView.getMapCenter().getLongitudeE6()+mapView.getLongitudeSpan());
		
		for (int i=0;i<routePoints.size();i++) {
			if ( routePoints.get(i).getLatitudeE6() > leftTop.getLatitudeE6()
					&& routePoints.get(i).getLatitudeE6() < rightBottom.getLatitudeE6() 
					&& routePoints.get(i).getLongitudeE6() > leftTop.getLongitudeE6()
					&& routePoints.get(i).getLongitudeE6() < rightBottom.getLongitudeE6()
					) {
				optimizedRoutePoints.add(routePoints.get(i));
			} 

		}
		
		return optimizedRoutePoints;
	}

	private void redrawPath(final MapView mapView) {
		final Projection projection = mapView.getProjection();

		// rewind clears the previous frame's path but keeps its internal storage for reuse.
		path.rewind();

		final Iterator<GeoPoint> it = optimizedRoutePoints.iterator();
		if (it.hasNext()) {
			final GeoPoint start = it.next();
			projection.toPixels(start, p);
			path.moveTo(p.x, p.y);
		}

		while (it.hasNext()) {
			final GeoPoint end = it.next();
			projection.toPixels(end, p);
			path.lineTo(p.x, p.y);

		}
		// p still holds the last projected point, so this sets the final point to where it already
		// is.
		path.setLastPoint(p.x, p.y);
	}


}
