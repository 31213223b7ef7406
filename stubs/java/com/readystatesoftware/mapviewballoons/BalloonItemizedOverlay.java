// Stand-in for the map-view-balloons library's BalloonItemizedOverlay: tapping an item's marker shows a balloon (a
// white box with the item's title and snippet) on the MapView above the item; tapping the balloon calls
// onBalloonTap(index, item).
package com.readystatesoftware.mapviewballoons;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

    private final MapView mapView;
    private LinearLayout balloonView;
    private TextView titleView;
    private TextView snippetView;
    private int bottomOffset;
    private int currentIndex;
    private Item currentItem;

    public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        super(defaultMarker);
        this.mapView = mapView;
    }

    /** Lifts the balloon this many pixels above the item's point (e.g. the marker's height). */
    public void setBalloonBottomOffset(int pixels) {
        bottomOffset = pixels;
    }

    /** Called when the user taps the balloon of item index; true marks the tap handled. */
    protected boolean onBalloonTap(int index, Item item) {
        return false;
    }

    @Override
    protected boolean onTap(int index) {
        currentIndex = index;
        currentItem = getItem(index);
        if (balloonView == null) {
            createBalloonView();
        }
        titleView.setText(currentItem.getTitle());
        snippetView.setText(currentItem.getSnippet());
        snippetView.setVisibility(TextUtils.isEmpty(currentItem.getSnippet()) ? View.GONE : View.VISIBLE);
        balloonView.setLayoutParams(new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, currentItem.getPoint(), bottomOffset));
        balloonView.setVisibility(View.VISIBLE);
        return true;
    }

    private void createBalloonView() {
        int pad = (int) (8 * mapView.getResources().getDisplayMetrics().density);
        balloonView = new LinearLayout(mapView.getContext());
        balloonView.setOrientation(LinearLayout.VERTICAL);
        balloonView.setBackgroundColor(Color.WHITE);
        balloonView.setPadding(pad, pad, pad, pad);
        titleView = new TextView(mapView.getContext());
        titleView.setTextColor(Color.BLACK);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        snippetView = new TextView(mapView.getContext());
        snippetView.setTextColor(Color.DKGRAY);
        balloonView.addView(titleView);
        balloonView.addView(snippetView);
        balloonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBalloonTap(currentIndex, currentItem);
            }
        });
        mapView.addView(balloonView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, getItem(currentIndex).getPoint(), bottomOffset));
    }

    /** Hides the balloon of this overlay (the only one it shows). */
    public void hideAllBalloons() {
        if (balloonView != null) {
            balloonView.setVisibility(View.GONE);
        }
    }
}
