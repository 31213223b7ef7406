/*
 * Holds the data for one map pin, built either from a Fair or from a Poi, and can be passed
 * between components as a Parcelable. PoiOverlayItem reads its fields and calls getGeoPoint and
 * getMarkerDrawable to turn it into a drawable map item. Poi-based markers take their image from
 * their category, while fair-based markers resolve a drawable resource id by name when they are
 * constructed. writeToParcel and readFromParcel must handle the fields in the same order.
 */
package com.obbeto.tnguide.widget;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.entities.Category;
import com.obbeto.tnguide.entities.Fair;
import com.obbeto.tnguide.entities.Poi;
import com.obbeto.tnguide.helpers.GpsData2D;

public class PoiMapMarker implements Parcelable {

	/**
	 * Set to -1 for fair markers. writeToParcel unboxes it, so it must not be null when the marker
	 * is parcelled.
	 */
	public Integer id;
	public String  title;
	public String  address; // full address (e.g. street)
	public String  tel;
	public String  mail;
	public String  website;
	public float   lat;
	public float   lng;
	public boolean cc_poi;

	/**
	 * Set only by the Poi constructor; when present it takes priority over mapMarkerResId in
	 * getMarkerDrawable.
	 */
	public String  poiCategory = null; // the English name of the category
	
	/**
	 * Zero means no resource, which is also what getIdentifier returns when a name is not found.
	 */
	public int mapMarkerResId = 0;

	public PoiMapMarker() {}

	public PoiMapMarker(Parcel in) {
		readFromParcel(in);
	}

	public PoiMapMarker(Fair fair, GuideApplication ga) {
		id       = -1;
		title   = fair.title;
		address = fair.address;
		website = fair.website;
		tel     = fair.tel;
		mail    = fair.eMail;
		lat     = fair.latitude;
		lng     = fair.longitude;
		cc_poi = false;

		// For example, fair id "ABC" gives "drawable/abc_pin"; the name carries its own type, so
		// getIdentifier is given null for defType.
		String resourceName = "drawable/" + fair.id.toLowerCase() + "_pin";
		mapMarkerResId = ga.getResources().getIdentifier(resourceName , null, ga.getPackageName());
		// Falls back to the default pin; if that is also missing, the id stays 0 and
		// getMarkerDrawable returns null.
		if (mapMarkerResId == 0) {
			Log.e("PoiMapMarker", "missing fair pin " + resourceName);
			resourceName = "drawable/mg_pin_default";
			mapMarkerResId = ga.getResources().getIdentifier(resourceName , null, ga.getPackageName());
		}
	}

	public PoiMapMarker(Poi poi) {
		id = poi.id;
		title = poi.title;
		// The address is set only when both street and zip are non-empty, joined by a comma
		// without a space: street S and zip Z give "S,Z".
		if (poi.street != null && !"".equals(poi.street) && poi.zip != null && !"".equals(poi.zip)) {
			address = poi.street + "," + poi.zip;
		} else {
			address = null;
		}
		tel = poi.tel;
		mail = poi.mail;
		website = poi.website;
		lat = poi.latitude;
		lng = poi.longitude;
		cc_poi = poi.cc_poi;

		// Requires poi.category to be non-null.
		poiCategory = poi.category.englishName;
	}

	/**
	 * Category image first, then the resource id, otherwise null. The bounds are offsets from the
	 * item's point: with an intrinsic size of 20x30, mmi_pin gets (-15,2,5,32) (left of and below
	 * the point), icm_pin gets (5,-27,25,-3) (right of and above it), and every other pin gets the
	 * centred (-10,-15,10,15).
	 */
	protected Drawable getMarkerDrawable(GuideApplication ga) {
		Drawable marker = null;
		if (poiCategory != null) {
			Category catObject = GuideApplication.getCategoryForString(poiCategory);
			marker = catObject.getMapMarker(ga);
		} else if (mapMarkerResId != 0) {
			marker = ga.getResources().getDrawable(mapMarkerResId);
			if (mapMarkerResId == R.drawable.mmi_pin) {
				marker.setBounds(5-marker.getIntrinsicWidth(), 2, 5, 2+marker.getIntrinsicHeight());
			} else if (mapMarkerResId == R.drawable.icm_pin) {
				marker.setBounds(5, 3-marker.getIntrinsicHeight(), 5+marker.getIntrinsicWidth(), -3);
			} else if (mapMarkerResId == R.drawable.moc_pin) {
				marker.setBounds(-marker.getIntrinsicWidth()/2, -marker.getIntrinsicHeight()/2, marker.getIntrinsicWidth()/2, marker.getIntrinsicHeight()/2);
			} else {
				marker.setBounds(-marker.getIntrinsicWidth()/2, -marker.getIntrinsicHeight()/2, marker.getIntrinsicWidth()/2, marker.getIntrinsicHeight()/2);
			}
		}
		return marker;
	}

	public Location getLocation() {
		// The Location only carries coordinates, with an empty provider name; the float fields are
		// widened to double.
		Location l = new Location("");
		l.setLatitude(lat);
		l.setLongitude(lng);
		return l;
	}

	public GeoPoint getGeoPoint() {
		return GpsData2D.locationToGeoPoint(this.getLocation());
	}

	/**
	 * Parcelable requires this static CREATOR so that the framework can rebuild markers and arrays
	 * of markers from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR =
		new Parcelable.Creator() {
		public PoiMapMarker createFromParcel(Parcel in) {
			return new PoiMapMarker(in);
		}

		public PoiMapMarker[] newArray(int size) {
			return new PoiMapMarker[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The write order must match readFromParcel exactly, including website before mail. cc_poi
		// is stored as 1 or 0.
		parcel.writeInt(id);
		parcel.writeString(title);
		parcel.writeString(address);
		parcel.writeString(tel);
		parcel.writeString(website);
		parcel.writeString(mail);
		parcel.writeFloat(lat);
		parcel.writeFloat(lng);
		parcel.writeInt(cc_poi? 1 : 0);
		parcel.writeString(poiCategory);
		parcel.writeInt(mapMarkerResId);
	}

	public void readFromParcel(Parcel in) {
		id           = in.readInt();
		title       = in.readString();
		address     = in.readString();
		tel         = in.readString();
		website     = in.readString();
		mail        = in.readString();
		lat         = in.readFloat();
		lng         = in.readFloat();
		cc_poi = in.readInt() == 1;
		poiCategory  = in.readString();
		mapMarkerResId = in.readInt();
	}

}
