/*
 * Shows point-of-interest pins in a balloon overlay and, when a balloon is tapped, offers a dialog
 * of actions built from that item's fields. Items are kept in mOverlays, and addOverlay calls
 * populate so the base class reads them back through size() and createItem(). onBalloonTap builds
 * a list of localized labels, and the dialog's click handler maps the chosen label to showDetails,
 * callNumber, openWebsite or composeMail. Each of these starts an activity from mContext and casts
 * it to Activity for the slide transition, so the map must be hosted by an Activity. onTouchEvent
 * keeps the last press position in downX/downY so that a short tap on the map hides every open
 * balloon.
 */
package com.obbeto.tnguide.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.google.android.maps.MapView;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.CCPoiDetailActivity;

import java.util.ArrayList;

public class PoiBalloonItemizedOverlay extends
		BalloonItemizedOverlay<PoiOverlayItem> {
	/**
	 * Backing list for the overlay; an item's position here is the index the base class passes to
	 * createItem.
	 */
	private ArrayList<PoiOverlayItem> mOverlays = new ArrayList<PoiOverlayItem>();
	Context mContext;
	
	/**
	 * Position of the last ACTION_DOWN, read on the next ACTION_UP; maxDistance is the pixel limit
	 * per axis, and the test is strict.
	 */
	float downX = 0, downY = 0;
	int maxDistance = 20;

	private static final String TAG = PoiBalloonItemizedOverlay.class.getName();
	
	public PoiBalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		// boundCenterBottom anchors each pin's bottom centre on its geo point, so the pin stands
		// above the location.
		super(boundCenterBottom(defaultMarker), mapView);
		
		//offset balloon relative to the pin height
		this.setBalloonBottomOffset(defaultMarker.getIntrinsicHeight()-10);
		
		// Kept for strings, the package manager and starting activities, and later cast to
		// Activity.
		mContext = mapView.getContext();
	}
	
	public void addOverlay(PoiOverlayItem overlay) {
	    mOverlays.add(overlay);
	    // populate must run after every change so the base class picks up the new size and items;
	    // it runs once per added item.
	    this.populate();
	}
	
	@Override
	protected PoiOverlayItem createItem(int i) {
	  return mOverlays.get(i);
	}
	
	@Override
	public int size() {
	  return mOverlays.size();
	}
	
	@Override
	protected boolean onBalloonTap(final int index, final PoiOverlayItem poiOverlayItem) {
		Log.d(TAG, "User clicked on balloon. Opening action chooser");
		// Label order is the order the dialog lists its rows, and the handler reads this same list
		// by the clicked row index.
		final ArrayList<String> actionLabels = new ArrayList<String>();
		boolean canCall = false;
		if (poiOverlayItem.cc_poi)
			actionLabels.add(mContext.getString(R.string.LOC_SHOW_POI_DETAILS_BUTTON_TITLE));
        PackageManager pm = mContext.getPackageManager();
        // Calling is offered only on a device with telephony and only when the item has a
        // non-empty number.
        if (pm != null) canCall = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		if (canCall && poiOverlayItem.tel != null && !"".equals(poiOverlayItem.tel)) {
			actionLabels.add(mContext.getString(R.string.LOC_CALL_BUTTON_TITLE));
		}
		if (poiOverlayItem.website != null && !"".equals(poiOverlayItem.website)) {
			actionLabels.add(mContext.getString(R.string.LOC_SHOW_WEBSITE_BUTTON_TITLE));
		}
		if (poiOverlayItem.mail != null && !"".equals(poiOverlayItem.mail)) {
			actionLabels.add(mContext.getString(R.string.LOC_MESSEGUIDE_FAIR_CONTACT_MAIL_TITLE));
		}

		// If no label qualifies, the dialog shows just the title and the cancel button.
		new AlertDialog.Builder(mContext)
		.setTitle(R.string.choose)
		.setItems(actionLabels.toArray(new String[actionLabels.size()]), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int itemIndex) {
				// The row index is turned back into its label because rows vary per item; for
				// example, an item with no cc_poi flag and only a website has the website action
				// at index 0.
				String action = actionLabels.get(itemIndex);
				if (action.equals(mContext.getString(R.string.LOC_SHOW_POI_DETAILS_BUTTON_TITLE))) {
					// When set, finishing the current Activity returns to the screen underneath
					// instead of stacking another details screen.
					if (poiOverlayItem.popBackToSinglePoi) {
						((Activity)mContext).finish();
					} else {
						showDetails(poiOverlayItem.id);
					}
				} else if (action.equals(mContext.getString(R.string.LOC_SHOW_ROUTE))) {
					showRoute(poiOverlayItem);
				} else if (action.equals(mContext.getString(R.string.LOC_CALL_BUTTON_TITLE))) {
					callNumber(poiOverlayItem.tel);
				} else if (action.equals(mContext.getString(R.string.LOC_SHOW_WEBSITE_BUTTON_TITLE))) {
					openWebsite(poiOverlayItem.website);
				} else if (action.equals(mContext.getString(R.string.LOC_MESSEGUIDE_FAIR_CONTACT_MAIL_TITLE))) {
					composeMail(poiOverlayItem.mail);
				} else {
					Log.w(TAG, "Unexpected click received. Ignoring it.");
				}
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.show();
		
		// Returning true marks the balloon tap as handled.
		return true;
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent event, MapView mapView){
		//when a user taps the map, hide all visible baloons
        if (touchEventIsTap(event)){
        	hideAllBalloons();
        }
        // The event is still passed to the base class after hiding balloons, so taps on markers
        // are handled as usual.
        return super.onTouchEvent(event, mapView);
    }
    
    /**
     * Returns true only on an ACTION_UP close to the last press. For example, down at (100,100)
     * and up at (115,95) gives deltas -15 and 5, both under 20, so it is a tap; up at (125,100)
     * gives -25, so it is not.
     */
    private boolean touchEventIsTap(MotionEvent event) {
    	switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float deltaX = downX - event.getX();
			float deltaY = downY - event.getY();
			if (Math.abs(deltaX) < maxDistance && Math.abs(deltaY) < maxDistance) {
				return true;
			}
			break;
		}
    	return false;
    }

    private void showDetails(Integer id) {
		Bundle bundle = new Bundle();
		// The id is unboxed here, so a null id throws.
		bundle.putInt("KEY_POI_ID", id);
		bundle.putBoolean("from_tour_view", false);
		Intent intent = new Intent(mContext, CCPoiDetailActivity.class);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
		((Activity)mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }
    
    private void showRoute(PoiOverlayItem poiOverlayItem) {
    	//TODO caluculate route
    	Toast.makeText(mContext, "Will be implemented soon.", Toast.LENGTH_SHORT).show();
    }
    
    private void openWebsite(String url) {
    	Intent i = new Intent(Intent.ACTION_VIEW);
    	if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}
    	i.setData(Uri.parse(url));
    	mContext.startActivity(i);
		((Activity)mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }
    
    private void callNumber(String number) {
    	Intent i = new Intent(Intent.ACTION_DIAL);
    	// ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
    	// the call.
    	i.setData(Uri.parse("tel:" + number));
    	mContext.startActivity(i);
		((Activity)mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }
    
    private void composeMail(String email) {
    	Intent i = new Intent(Intent.ACTION_SENDTO);
    	i.setData(Uri.parse("mailto:" + email));
    	// The chooser lets the user pick a mail app each time, titled with the same mail label
    	// used in the action dialog.
    	mContext.startActivity(Intent.createChooser(i, mContext.getString(R.string.LOC_MESSEGUIDE_FAIR_CONTACT_MAIL_TITLE)));
		((Activity)mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		// The base draw is called with shadow false on every pass, so no shadow layer is drawn for
		// the pins.
		super.draw(canvas, mapView, false); //dont draw shadows
		return true;
	}

}
