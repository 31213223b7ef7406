/*
 * Category of points of interest that holds localized and English names, colors, type flags and
 * POI ids, and can be parceled to pass between Android components. POIs are resolved by id through
 * GuideApplication. A filtered variant can also pull bars out of restaurant categories and
 * restaurants out of bar categories via the static category list. The map marker and accessory
 * arrow drawables are built on first request and cached per instance; they are not parceled, so an
 * unparceled copy builds them again.
 */
package com.obbeto.tnguide.entities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;

import java.util.ArrayList;
import java.util.List;

public class Category implements Parcelable
{
    private static final String TAG = Category.class.getName();
	
	public String englishName;
	public String localizedName;
	/**
	 * Ids that getPois resolves through GuideApplication.getPoi; both constructors set it to a
	 * non-null list.
	 */
	public List<Integer> poiIdList;
	public int textColor;
	public String colorSuffix;
	public int backgroundColor;
    public int backgroundColor_noAlpha;
	public boolean isHotelCategory;
	public boolean isRestaurantCategory;
    public boolean isBarCategory;
	/**
	 * Built on the first getMapMarker call and reused afterwards, bounds included; not written to
	 * the parcel.
	 */
	private Drawable mapMarker;
	private Drawable accessoryArrow;

	public Category() {
		this.poiIdList = new ArrayList<>();
	}

    /*
     * PARCELABLE
     */
    public static final Creator CREATOR = new Creator() {
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    /**
     * Used by CREATOR; every field, including the POI id list, comes from readFromParcel.
     */
    public Category(Parcel in) {
        this.readFromParcel(in);
    }

    /**
     * A found localization is upper-cased with the default locale; a missing key falls back to
     * englishName unchanged.
     */
    public void setLocalizedNameWithKey(String key, GuideApplication app) {
        localizedName = app.getLocalizationForKey(key);

        if (localizedName != null)
            localizedName = localizedName.toUpperCase();
        else {
            Log.e(TAG, "getLocalizationForKey for '" + key + "' failed. Falling back to English default.");
            localizedName = englishName;
        }
    }

    @Override
    public String toString() {
        String s = "";
        s += "Category";
        s += "{englishName='" + englishName + "'";
        s += ", localizedName='" + localizedName + "'";
        s += ", poiIdList=" + poiIdList;
        s += ", textColor=" + textColor;
        s += ", colorSuffix='" + colorSuffix + "'";
        s += ", backgroundColor='" + backgroundColor + "'";
        s += "}";

        return s;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match readFromParcel field for field, or every later value is read
     * into the wrong field; booleans travel as 1 or 0 ints.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(englishName);
        parcel.writeString(localizedName);
        parcel.writeList(poiIdList);
        parcel.writeInt(textColor);
        parcel.writeString(colorSuffix);
        parcel.writeInt(backgroundColor);
        parcel.writeInt(backgroundColor_noAlpha);
        parcel.writeInt(isHotelCategory ? 1 : 0);
        parcel.writeInt(isRestaurantCategory ? 1 : 0);
        parcel.writeInt(isBarCategory ? 1 : 0);
    }

    public void readFromParcel(Parcel in) {
        this.englishName = in.readString();
        this.localizedName = in.readString();
        // A fresh list is needed because readList appends to the list it is given.
        this.poiIdList = new ArrayList<>();
        in.readList(this.poiIdList, null);
        this.textColor = in.readInt();
        this.colorSuffix = in.readString();
        this.backgroundColor = in.readInt();
        this.backgroundColor_noAlpha = in.readInt();
        this.isHotelCategory = (in.readInt() == 1) ? true : false;
        this.isRestaurantCategory = (in.readInt() == 1) ? true : false;
        this.isBarCategory = (in.readInt() == 1) ? true : false;
    }
	
	/*
	 * HELPER METHODS
	 */

    public List<Poi> getPois(GuideApplication app) {
        List<Poi> poiList = new ArrayList<>();

        // Ids with no matching POI in the application are skipped, so the result can be shorter
        // than poiIdList.
        for (Integer poiId : poiIdList) {
            Poi poi = app.getPoi(poiId);
            if (poi != null) {
                poiList.add(poi);
            }
        }

        return poiList;
    }

    /**
     * MESSEGUIDE ONLY!
     * @param app                           Reference to the GuideApplication to extract POIs from.
     * @param filterPoiSpecialMenuItemId    StringId of a POI Special String filter e.g. R.string.poi_special_menu_item_cc_tips
     * @param crossRelatedCategories        If set to true, looks through the restaurant category for bars and vice versa.
     * @return                              Returns a list of POIs of this object, optionally filtered by comparing them to various criteria.
     */
    public List<Poi> getMesseGuidePois(GuideApplication app, Integer filterPoiSpecialMenuItemId, Boolean crossRelatedCategories) {
        List<Poi> poiList = new ArrayList<>();

        for (Integer poiId : poiIdList) {
            Poi poi = app.getPoi(poiId);

            if (poi != null) {
                boolean adding;

                // With no filter every resolved POI is kept. Otherwise each clause applies only
                // when the filter equals its resource id: the cc_tips id requires cc_poi, and the
                // five geographical ids require lage_nr 1 to 5 in turn. A filter id that matches
                // none of them keeps every POI.
                if (filterPoiSpecialMenuItemId == null)
                    adding = true;
                else if ((!filterPoiSpecialMenuItemId.equals(R.string.poi_special_menu_item_cc_tips) || poi.cc_poi)
                        && (!filterPoiSpecialMenuItemId.equals(R.string.LOC_MESSEGUIDE_GEOGRAPHICAL_CAT_ONE) || poi.lage_nr == 1)
                        && (!filterPoiSpecialMenuItemId.equals(R.string.LOC_MESSEGUIDE_GEOGRAPHICAL_CAT_TWO) || poi.lage_nr == 2)
                        && (!filterPoiSpecialMenuItemId.equals(R.string.LOC_MESSEGUIDE_GEOGRAPHICAL_CAT_THREE_PREFIX) || poi.lage_nr == 3)
                        && (!filterPoiSpecialMenuItemId.equals(R.string.LOC_MESSEGUIDE_GEOGRAPHICAL_CAT_FOUR) || poi.lage_nr == 4)
                        && (!filterPoiSpecialMenuItemId.equals(R.string.LOC_MESSEGUIDE_GEOGRAPHICAL_CAT_FIVE_PREFIX) || poi.lage_nr == 5)) {
                    adding = true;
                } else {
                    adding = false;
                }

                if (adding)
                    poiList.add(poi);
            }
        }

        // BARS and RESTAURANTS can switch categories in Messeguide Mobile
        if (crossRelatedCategories && !GuideApplication.isMesseguideShanghai) {

            // Runs only when crossRelatedCategories is true and the app is not in the Shanghai
            // mode; the category's own flags decide which side is searched.
            if (isBarCategory) {
                // check for Bars in Restaurants category

                for (Category resCat : GuideApplication.staticCategories) {
                    if (resCat.isRestaurantCategory) {

                        // The nested call passes false, so the other category doesn't reach back
                        // into this one and the bar and restaurant categories don't keep calling
                        // each other; the same filter id is applied there.
                        for (Poi poi : resCat.getMesseGuidePois(app, filterPoiSpecialMenuItemId, false)) {
                            // A restaurant POI counts as a bar when its xCuisine list holds the
                            // exact string "Bar".
                            if (poi.xCuisine.contains("Bar")) {
                                Log.d(TAG, "adding bar " + poi.title + " from restaurants category");
                                poiList.add(poi);
                            }
                        }

                    }
                }

            } else if (isRestaurantCategory) {
                
                // check for Restaurants in Bars category

                for (Category barCat : GuideApplication.staticCategories) {
                    if (barCat.isBarCategory) {

                        for (Poi poi : barCat.getMesseGuidePois(app, filterPoiSpecialMenuItemId, false)) {
                            // A bar-category POI is taken as a restaurant if it has several
                            // cuisines, one cuisine other than "Bar", or a non-empty cuisine_loc.
                            // POIs already in the list are not checked, so one POI can appear
                            // twice.
                            if (poi.xCuisine.size() > 1
                                    || (poi.xCuisine.size() == 1 && !poi.xCuisine.get(0).equals("Bar"))
                                    || (poi.cuisine_loc != null && !poi.cuisine_loc.equals(""))) {
                                Log.d(TAG, "adding restaurant " + poi.title + " from bars category");
                                poiList.add(poi);
                            }
                        }

                    }
                }

            }
        }

        return poiList;
    }

    public Drawable getMapMarker(GuideApplication app)
    {
        if (this.mapMarker == null)
        {
            Drawable baseIcon = app.getResources().getDrawable(R.drawable.pm_icon);
            // GuideApplication tints the base pin icon with this category's colors; the result is
            // kept in mapMarker for later calls.
            mapMarker = app.drawableWithCategoryColor(baseIcon, this);
            
            // calculate needed offsets to put the tip of the marker pin where the app thinks it is
            final double tipLeftOffsetPercentage = 0.1;
            final double tipTopOffsetPercentage = 0.9;
            int width = mapMarker.getIntrinsicWidth();
            int height = mapMarker.getIntrinsicHeight();
            int tipXOffset = (int) (width * tipLeftOffsetPercentage);
            int tipYOffset = (int) (height * tipTopOffsetPercentage);
            // Bounds are shifted so the point at 10% of the width and 90% of the height sits on
            // the drawing origin, e.g. a 40x50 marker gets offsets 4 and 45 and bounds (-4, -45,
            // 36, 5).
            mapMarker.setBounds(-tipXOffset, -tipYOffset, width - tipXOffset, height - tipYOffset);
        }
        
        return this.mapMarker;
    }

    public Drawable getAccessoryArrowDrawable(Context ctx)
    {
        if (this.accessoryArrow == null)
        {
            int arrowImageResource = R.drawable.accessory_arrow_white;
            // A textColor of 0, which is also the int default, keeps the white arrow without
            // computing brightness.
            if (this.textColor != 0) {
                int[] rgb = {Color.red(textColor), Color.green(textColor), Color.blue(textColor)};

                // perceived brightness of the text color
                double perceivedBrightness = Math.sqrt(0.241 * (rgb[0]*rgb[0]) + 0.691 * (rgb[1]*rgb[1]) + 0.068 * (rgb[2]*rgb[2]));

                // The weights 0.241, 0.691 and 0.068 add up to 1, so brightness runs from 0 to
                // 255; only very dark colors switch to the black arrow, e.g. RGB(20,20,20) gives
                // sqrt(400) = 20.
                if (perceivedBrightness < 30) {
                    arrowImageResource = R.drawable.accessory_arrow_black;
                }
            }

            this.accessoryArrow = ctx.getResources().getDrawable(arrowImageResource);
            int width = this.accessoryArrow.getIntrinsicWidth();
            int height = this.accessoryArrow.getIntrinsicHeight();
            // Bounds are set to the intrinsic size because a Drawable starts with empty bounds;
            // the arrow is cached, so a later change to textColor does not change it.
            this.accessoryArrow.setBounds(0, 0, width, height);
        }

        return this.accessoryArrow;
    }
}
