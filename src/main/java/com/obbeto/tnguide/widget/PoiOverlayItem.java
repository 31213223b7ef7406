package com.obbeto.tnguide.widget;

import com.google.android.maps.OverlayItem;
import com.obbeto.tnguide.GuideApplication;

/**
 * Map item carrying the contact fields used by the balloon action chooser. The snippet is left
 * null.
 */
public class PoiOverlayItem extends OverlayItem {

	public Integer id;
	public String  address;
	public String  tel;
	public String  website;
	public String  mail;
	public Boolean cc_poi; //if navigation to PoiDetails makes sense

	public boolean popBackToSinglePoi; //true if showing details should close the current screen instead of opening a new one

	public PoiOverlayItem(GuideApplication ga, PoiMapMarker poiMapMarker, boolean popsBack) {
		super(poiMapMarker.getGeoPoint(), poiMapMarker.title, null);
		// The marker drawable is fixed when the item is built, from the marker's category or
		// resource id.
		setMarker(poiMapMarker.getMarkerDrawable(ga));

		this.id = poiMapMarker.id;
		this.address = poiMapMarker.address;
		this.tel = poiMapMarker.tel;
		this.website = poiMapMarker.website;
		this.mail = poiMapMarker.mail;
		this.cc_poi = poiMapMarker.cc_poi;

		this.popBackToSinglePoi = popsBack;
	}

}
