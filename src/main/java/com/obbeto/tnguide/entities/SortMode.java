/*
 * Bundles one way of sorting POI lists: a localized title, a comparator and an optional short
 * indicator, all fixed once in the constructor from the chosen type and, for price sorting, from
 * the app type. getSectionHeaderTitleForPoi reads the same type to derive the upper-cased header
 * under which a POI is grouped. Both methods read the static GuideApplication.appType, so its
 * value at call time decides which branch runs. The constructor needs a Context only to resolve
 * string resources.
 */
package com.obbeto.tnguide.entities;

import android.content.Context;

import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.helpers.Constants;
import com.obbeto.tnguide.helpers.PoiComparators;

import java.util.Comparator;

public class SortMode {

    /**
     * Every constant has a branch in the constructor, but only the first eight have a branch in
     * getSectionHeaderTitleForPoi, so distance and cool-cities sorting give every POI the header
     * "??".
     */
    public enum SortModeType {
        kSortModeAlphabetic,
            kSortModeByCategory,
            kSortModeByCity,
            kSortModeByCountry,
            kSortModeByDistrict,
            kSortModeByRegion,
            kSortModeBySubtype,
            kSortModeByPrice,
            kSortModeByDistance,
            kSortModeByCoolCities
    }

    public String title;
    /**
     * Short symbol shown with the mode; it stays null for category, city, country, district,
     * region and subtype sorting, and for price sorting outside the messeguide app.
     */
    public String indicator;
    public SortModeType type;

    /**
     * Holds a static comparator from PoiComparators, so every SortMode of the same type shares one
     * comparator instance.
     */
    public Comparator<Poi> comparator;

    /**
     * Each enum value fills title and comparator; a null type matches no branch and leaves title,
     * comparator and indicator null.
     */
    public SortMode(SortModeType sortModeType, Context context) {

        type = sortModeType;

        if (sortModeType == SortModeType.kSortModeAlphabetic) {
            title = context.getString(R.string.LOC_MESSEGUIDE_SORT_MODE_ALPHABETIC);
            comparator = PoiComparators.TITLE_COMPARATOR;
            indicator = "A-Z";
        } else if (sortModeType == SortModeType.kSortModeByCategory) {
            title = context.getString(R.string.LOC_SORT_MODE_BY_CATEGORY);;
            comparator = PoiComparators.CATEGORY_COMPARATOR;
        } else if (sortModeType == SortModeType.kSortModeByCity) {
            title = context.getString(R.string.LOC_SORT_MODE_BY_CITY);
            comparator = PoiComparators.CITY_NAME_COMPARATOR;
        } else if (sortModeType == SortModeType.kSortModeByCountry) {
            title = context.getString(R.string.LOC_SORT_MODE_BY_COUNTRY);
            comparator = PoiComparators.COUNTRY_NAME_COMPARATOR;
        } else if (sortModeType == SortModeType.kSortModeByDistrict) {
            title = context.getString(R.string.LOC_SORT_MODE_BY_DISTRICT);
            comparator = PoiComparators.DISTRICT_NAME_COMPARATOR;
        } else if (sortModeType == SortModeType.kSortModeByRegion) {
            title = context.getString(R.string.LOC_SORT_MODE_BY_REGION);
            comparator = PoiComparators.DISTRICT_NAME_COMPARATOR;
        } else if (sortModeType == SortModeType.kSortModeBySubtype) {
            title = context.getString(R.string.LOC_SORT_MODE_BY_SUBTYPE);
            comparator = PoiComparators.SUBTYPE_NAME_COMPARATOR;
        } else if (sortModeType == SortModeType.kSortModeByPrice) {
            // The messeguide app gets its own title, price comparator and a currency symbol chosen
            // by the Shanghai flag; other apps get the generic title and comparator with no
            // indicator.
            if (GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP) {
                title = context.getString(R.string.LOC_MESSEGUIDE_SORT_MODE_BY_PRICES);
                comparator = PoiComparators.MG_PRICE_COMPARATOR;
                indicator = GuideApplication.isMesseguideShanghai ? "¥" : "€";
            } else {
                title = context.getString(R.string.LOC_SORT_MODE_BY_PRICES);;
                comparator = PoiComparators.CC_PRICE_COMPARATOR;
            }
        } else if (sortModeType == SortModeType.kSortModeByDistance) {
            title = context.getString(R.string.LOC_MESSEGUIDE_SORT_MODE_FAIR_DISTANCE);
            comparator = PoiComparators.FAIR_DISTANCE_COMPARATOR;
            indicator = "\u21E5";
        } else if (sortModeType == SortModeType.kSortModeByCoolCities) {
            title = context.getString(R.string.LOC_MESSEGUIDE_SORT_MODE_COOL_TIPS);
            comparator = PoiComparators.COOL_CITY_COMPARATOR;
            indicator = "\u2605";
        }

    }

    /**
     * In the messeguide app every header is empty, and district POIs always get "AA". Otherwise
     * the field matching the sort type is used, with null or empty replaced by "??" and the result
     * upper-cased. Example: city sort with city "berlin" gives "BERLIN", and a null city gives
     * "??".
     */
    public String getSectionHeaderTitleForPoi(Poi poi) {

        String returnValue = "";

        if (GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP) {

            returnValue = "";

        } else if (poi.isDistrict == true) {

            returnValue = "AA";

        } else {

            if (type == SortModeType.kSortModeByCategory) {
                    returnValue = poi.category.localizedName;
            } else if (type == SortModeType.kSortModeAlphabetic) {
                // The title must be non-empty, or substring(0, 1) throws; "museum" becomes "M"
                // after upper-casing.
                returnValue = poi.title.substring(0, 1);
            } else if (type == SortModeType.kSortModeByCity) {
                returnValue = poi.city;
            } else if (type == SortModeType.kSortModeByCountry) {
                returnValue = poi.country;
            } else if (type == SortModeType.kSortModeByDistrict) {
                returnValue = poi.district;
            } else if (type == SortModeType.kSortModeByRegion) {
                returnValue = poi.district;
            } else if (type == SortModeType.kSortModeBySubtype) {
                returnValue = poi.getSubtype();
            } else if (type == SortModeType.kSortModeByPrice) {
                returnValue = poi.price_cat_loc;
            }

            // This also covers the distance and cool-cities types, which leave the initial empty
            // string.
            if ( (returnValue == null) || (returnValue.equals(""))) returnValue = "??";

            returnValue = returnValue.toUpperCase();

        }

        return returnValue;
    }
}
