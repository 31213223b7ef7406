/*
 * Supplies shared Comparator instances for sorting Poi lists. Each one orders by a single field:
 * category position, subtype, district, city, country, the cc_poi flag, fair or user distance,
 * price, or sort title. None holds state, so one instance can serve every sort.
 */
package com.obbeto.tnguide.helpers;

import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.entities.Poi;

import java.util.Comparator;

public class PoiComparators {

    public PoiComparators() {
    }

    /**
     * The order comes from each category's position in GuideApplication.staticCategories, not from
     * its name, so a category earlier in that list sorts first.
     */
    public static Comparator<Poi> CATEGORY_COMPARATOR = new Comparator<Poi>() {
        public int compare(Poi poi1, Poi poi2) {
            int idx1 = GuideApplication.staticCategories.indexOf(poi1.category);
            int idx2 = GuideApplication.staticCategories.indexOf(poi2.category);

            return idx1>idx2 ? 1 : idx1<idx2 ? -1 : 0;
        }
    };

    public static Comparator<Poi> SUBTYPE_NAME_COMPARATOR = new Comparator<Poi>() {

        public int compare(Poi poi1, Poi poi2) {
            // Both subtypes are upper-cased first, so case is ignored; for example, "bar" and
            // "Bar" compare equal.
            return poi1.getSubtype().toUpperCase().compareTo(poi2.getSubtype().toUpperCase());
        }
    };

    public static Comparator<Poi> DISTRICT_NAME_COMPARATOR = new Comparator<Poi>() {

        public int compare(Poi poi1, Poi poi2) {
            return poi1.district.compareTo(poi2.district);
        }
    };

    public static Comparator<Poi> CITY_NAME_COMPARATOR = new Comparator<Poi>() {

        public int compare(Poi poi1, Poi poi2) {
            return poi1.city.compareTo(poi2.city);
        }
    };

    public static Comparator<Poi> COUNTRY_NAME_COMPARATOR = new Comparator<Poi>() {

        public int compare(Poi poi1, Poi poi2) {
            return poi1.country.compareTo(poi2.country);
        }
    };

    public static Comparator<Poi> COOL_CITY_COMPARATOR = new Comparator<Poi>() {
        public int compare(Poi poi1, Poi poi2) {
            // Pois with cc_poi true sort before the others; if poi1 is false and poi2 is true, the
            // result is 1 and poi1 goes after.
            return poi1.cc_poi == poi2.cc_poi ? 0 : poi2.cc_poi ? 1 : -1;
        }
    };


    public static Comparator<Poi> FAIR_DISTANCE_COMPARATOR = new Comparator<Poi>() {

        // Each value is cut to whole hundredths before subtracting, so 1.234 and 1.239 both become
        // 123 and compare equal.
        public int compare(Poi poi1, Poi poi2) {
            //-> take float values to 2 digit accuracy
            return (int)(poi1.km_f0*100) - (int)(poi2.km_f0*100);
        }
    };


    public static Comparator<Poi> USER_DISTANCE_COMPARATOR = new Comparator<Poi>() {
        public int compare(Poi poi1, Poi poi2) {
            double  dist1 = poi1.poiDistance * 100;
            double  dist2 = poi2.poiDistance * 100;
            return dist1 > dist2 ? 1 : dist1 < dist2 ? -1 : 0;
        }
    };


    public static Comparator<Poi> CC_PRICE_COMPARATOR = new Comparator<Poi>() {
        public int compare(Poi poi1, Poi poi2) {
            // A price_cat_id of 0 becomes 999999, so pois without a price category sort after all
            // others; for example, 0 against 2 gives 999997.
            int price1 = 999999;
            int price2 = 999999;
            if(poi1.price_cat_id !=0) price1 = poi1.price_cat_id;
            if(poi2.price_cat_id !=0) price2 = poi2.price_cat_id;
            return ( price1- price2);
        }
    };

    public static Comparator<Poi> MG_PRICE_COMPARATOR = new Comparator<Poi>() {
        public int compare(Poi poi1, Poi poi2) {

            int price1 = (int)(poi1.min_price*100);
            // A min_price of 0 becomes 60000 hundredths, which places it after any price below
            // 600; for example, 12.5 gives 1250.
            if( price1==0 ) price1 = 60000;

            int price2 = (int)(poi2.min_price*100);
            if( price2==0 ) price2 = 60000;

            return ( price1 - price2 );
        }
    };


    public static Comparator<Poi> TITLE_COMPARATOR = new Comparator<Poi>() {
        public int compare(Poi poi1, Poi poi2) {
            return poi1.getSortTitle().compareTo(poi2.getSortTitle());
        }
    };

}
