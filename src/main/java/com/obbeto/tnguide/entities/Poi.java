/*
 * Mutable record for one point of interest whose public fields are filled in by callers and then
 * read by display code. The keyed setters turn lookup keys into localized text through the
 * GuideApplication instance passed to them. The getters build display strings, and choose their
 * branch from the static GuideApplication.appType, the isMesseguideShanghai flag and the device's
 * default locale. Both constructors allocate every collection and nested info object, so callers
 * can add to them without null checks. Only the boolean constructor assigns a category.
 */
package com.obbeto.tnguide.entities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.Log;

import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.data.PersistentStorageHandler;
import com.obbeto.tnguide.helpers.Constants;
import com.obbeto.tnguide.helpers.OpeningTimeLocalizer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class Poi {

    private static final String TAG = Poi.class.getName();

    public Integer id;

    // Title
    public String title;

    // Category
    public Category category;

    public Integer jlId;

    public String jlpic;

    public boolean hasProfile;

    /**
     * Stays false unless the Poi(boolean) constructor sets it.
     */
    public boolean isDistrict = false;

    /**
     * Initialized here and again in both constructors, so it is never null after construction
     * unless reassigned.
     */
    public ArrayList<VisualTourItem> touchPoints = new ArrayList<>();

    // Latitude and Longitude
    public float latitude;
    public float longitude;

    // Address data
    public String street;
    public String zip;
    public String loc;
    public String district;
    public String city = "";
    public String country = "";

    public String state = null;

    // Phone number
    public String tel;

    // Mail
    public String mail;

    public String scrit;

    public String website;

    public String restaurantType;

    public String all_hotel_types_loc;

	// Payment types
    public String payment_loc;

    public int price_cat_id;
    public String price_cat_loc;

    public int cuis_bw_de;
    public String cuisine_loc;

    // Beds in a hotel
    public int beds;

    public String located;

    // Products
    public String prod_cat_loc;

    public String highlight_cat_loc;

    // Description
    public HashMap<String, String> localizedDescriptions;

    // Opening times
    public String openingTimes;
    /**
     * When true, getLocalizedOpeningTimes returns openingTimes unchanged even on non-English
     * devices.
     */
    public boolean hasNonLocalizableOpeningTimes;

    // Public Transport
    public String publicTransport;

    public String rooms;
    public String facilities;
    public String services;

    /**
     * Image file names; getCleanedImageList returns a separate list holding the same entries.
     */
    public ArrayList<String> images;

    public String golfMap = null;

    public int lage_nr;
    //Messe
    public float km_f0;
    public float mi_f0;
    //MOC
    public float km_f1;
    public float mi_f1;
    //HBF
    public float km_cs;
    public float mi_cs;
    //Airport
    public float km_ap;
    public float mi_ap;
    public float km_d;
    public float mi_d;
    public float km_t;
    public float mi_t;
    public float km_u;
    public float mi_u;
    public float km_b;
    public float mi_b;
    public float km_s;
    public float mi_s;

    public String nightlife_cat_loc;

    public HotelInfo hotelInfo;

    public RestaurantInfo restaurantInfo;

    /**
     * Written only by setStars, which keeps it equal to one star character per unit of stars.
     */
    public String starString;
    public int stars;

    public String hotelType;

    public boolean cc_poi;

    public ArrayList<String> xCuisine;

    /**
     * A set, so a duplicate additional cuisine is stored once; its iteration order is not defined.
     */
    public HashSet<String> localizedAdditionalCuisines;

    public CredCardInfo credCardInfo;

    /**
     * In the MESSEGUIDE_APP build, hasPriceData treats a value of exactly 0 as no price data.
     */
    public float min_price;

    public float max_price;

    public double poiDistance;

    /**
     * Leaves category null, so getSubtype returns "" and getAccessoryArrowDrawable returns null
     * until a category is assigned.
     */
    public Poi() {

        localizedDescriptions = new HashMap<String, String>();
        images = new ArrayList<String>();
        touchPoints = new ArrayList<VisualTourItem>();
        xCuisine = new ArrayList<String>();
        localizedAdditionalCuisines = new HashSet<String>();
        credCardInfo = new CredCardInfo();
        hotelInfo = new HotelInfo();
        restaurantInfo = new RestaurantInfo();

    }

    /**
     * The placeholder category name "AA" is shorter than three characters, so getSubtype always
     * returns "" for objects built this way.
     */
    public Poi(boolean isDistrict) {

        localizedDescriptions = new HashMap<String, String>();

        category = new Category();
        category.englishName = "AA";
        category.localizedName = "AA";

        images = new ArrayList<String>();
        touchPoints = new ArrayList<VisualTourItem>();
        xCuisine = new ArrayList<String>();
        localizedAdditionalCuisines = new HashSet<String>();
        credCardInfo = new CredCardInfo();
        hotelInfo = new HotelInfo();
        restaurantInfo = new RestaurantInfo();

        this.isDistrict = isDistrict;

    }


    /**
     * Overwrites cuisine_loc with whatever the lookup returns, including null; getSubtype and the
     * cuisine getters read this field.
     */
    public void setCuisineWithKey(String key, GuideApplication app) {

        cuisine_loc = app.getLocalizationForKey(key);
    }

    /**
     * Stores the raw id and its resolved name together; outside MESSEGUIDE_APP, hasPriceData
     * depends only on the resolved name being non-empty.
     */
    public void setPriceCategoryWithId(int catId, GuideApplication app) {

        price_cat_id = catId;
        price_cat_loc = app.getPriceCatNameForId(catId);
    }

    public void setPaymentTypeWithKey(String key, GuideApplication app) {

        payment_loc = app.getLocalizationForKey(key);
    }

    public void setShopCategoryWithKey(String key, GuideApplication app) {

        prod_cat_loc = app.getLocalizationForKey(key);
    }

    public void setNightlifeCategoryWithKey(String key, GuideApplication app) {

        nightlife_cat_loc = app.getLocalizationForKey(key);
    }

    public void setHighlightCategoryWithKey(String key, GuideApplication app) {

        highlight_cat_loc = app.getLocalizationForKey(key);

    }

    /**
     * Joins the localizations of every key that resolves, skipping unknown keys, then upper-cases
     * the first character. For example, if "a, b" resolves to "x" and "y", the result is "X, y".
     */
    public void setAllHotelTypesLoc(String keys, GuideApplication app) {

        //The keys can hold multiple comma-separated values
        String localizedString = "";

        // Splits only on comma plus space, so a key list such as "a,b" stays a single key.
        String htypeKeys[] = keys.split(", ");

        for (String htype : htypeKeys) {

            String htypeLoc = app.getLocalizationForKey(htype);

            //If its not supported we dont need to add..
            if(htypeLoc != null) {

                if (localizedString.length() > 1) {
                    localizedString += ", ";
                }

                localizedString += htypeLoc;

            }

        }

        // Text of one character or less is stored without capitalization.
        if(localizedString.length() > 1) {
            localizedString = Character.toUpperCase(localizedString.charAt(0)) + localizedString.substring(1);
        }

        all_hotel_types_loc = localizedString;
    }




    /**
     * Sort key: drops every double quote and lower-cases the title, so "\"Zum Hirschen\"" sorts as
     * "zum hirschen".
     */
    public String getSortTitle() {

        return title.replace("\"", "").toLowerCase();
    }

    public String getDesc() {

        // Descriptions are keyed by the two-letter language code of the default locale.
        String locale = Locale.getDefault().getLanguage().substring(0, 2);
        String localizedDescription = localizedDescriptions.get(locale);

        // Missing or empty text falls back to the "en" entry, which may itself be null.
        if (localizedDescription == null || localizedDescription.equals("")) {
            localizedDescription = localizedDescriptions.get("en");
        }

        return localizedDescription;

    }

    /**
     * Picks the secondary line of text for list display from the app build type, or from the
     * category name when the build is a general one.
     */
    public String getSubtype() {


        String subtype;

        if (category == null || category.englishName.length() < 3) {
            return "";
        }

        subtype = null;

        switch (GuideApplication.appType) {

            case HOTELS_APP:
                subtype = getHotelString();
                break;
            case RESTAURANTS_APP:
                subtype = cuisine_loc;
                break;
            case SHOPS_APP:
                subtype = prod_cat_loc;
                break;
            default:

                // The first three lower-cased letters choose the field; for example, "Hotels"
                // gives "hot" and uses getHotelString. Any other prefix leaves subtype null.
                String cat = category.englishName.substring(0, 3).toLowerCase();
                if (cat.equals("res")) {
                    subtype = cuisine_loc;
                } else if (cat.equals("hot")) {
                    subtype = getHotelString();
                } else if (cat.equals("sho")) {
                    subtype = prod_cat_loc;
                } else if (cat.equals("coo")) {
                    subtype = highlight_cat_loc;
                } else if (cat.equals("bar")) {
                    subtype = nightlife_cat_loc;
                } else if (cat.equals("art")) {
                    subtype = "";
                } else if (cat.equals("arc")) {
                    subtype = "";
                }
                break;

        }

        // Every unmatched or null case collapses to "", so callers never receive null from this
        // method.
        if (subtype == null) {

            subtype = "";
        }

        return subtype;

    }

    /**
     * Scans the cached favorite id list linearly and compares by int value, so boxed Integers with
     * equal values match.
     */
    public boolean isFavorite(Context context) {

        boolean isFav = false;

        // Load list and check if the current position is already a favorite
        List<Integer> favIds = PersistentStorageHandler.getCachedFavoriteList(context);
        for (Integer favId : favIds) {
            if (favId.intValue() == this.id.intValue()) {
                isFav = true;
                break;
            }
        }

        return isFav;

    }

    /**
     * Prefers the joined localized types. Otherwise it appends "Hotel" to hotelType; for example,
     * "Boutique-" gives "Boutique-Hotel" and "Garni" gives "Garni Hotel".
     */
    public String getHotelString() {

        String htypeString = null;

        if (all_hotel_types_loc != null) {

            htypeString = all_hotel_types_loc;

        } else if (hotelType != null) {

            if (hotelType.endsWith("-")) {

                htypeString = hotelType + "Hotel";
            } else {
                htypeString = hotelType + " Hotel";
            }
        }

        if (htypeString == null) {

            htypeString = "";
        }

        return htypeString;
    }

    /**
     * For example, id 42 gives "poi_42_thumb.jpg"; getSmallImageName uses the same pattern with
     * "_simg".
     */
    public String getThumbnailName() {

        return "poi_" + id + "_thumb.jpg";
    }

    public String getSmallImageName() {

        return "poi_" + id + "_simg.jpg";
    }

	/**
	 * Delegates to the category; returns null when no category is set.
	 */
	public Drawable getAccessoryArrowDrawable(Context ctx) {
        return category == null ? null : category.getAccessoryArrowDrawable(ctx);
	}

	/**
	 * Returns a copy of the image list.
	 * @param context The application context
	 * @return The list of images
	 */
	public List<String> getCleanedImageList(Context context) {

		List<String> imagesExisting = new ArrayList<String>();
		for (String img : this.images) {
			imagesExisting.add(img);
		}

		return imagesExisting;
    }

    public String getLocalizedOpeningTimes(Context ctx) {

        // Localizes only when all three conditions hold: the text is non-empty, the device
        // language is not English, and the localizable flag allows it. In every other case the raw
        // text is returned.
        if (!nullOrEmpty(openingTimes) && !Locale.getDefault().getLanguage().startsWith(Locale.ENGLISH.getLanguage()) && !hasNonLocalizableOpeningTimes) {

            OpeningTimeLocalizer otl = new OpeningTimeLocalizer();
            return otl.localizeOpeningTimes(openingTimes, true, ctx);
        }

        return openingTimes;
    }

    /**
     * The MESSEGUIDE_APP build decides by a non-zero min_price; other builds decide by a non-empty
     * price_cat_loc.
     */
    public boolean hasPriceData() {

        boolean hasPriceData = true;
        if (GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP) {
            hasPriceData = min_price != 0;
        } else {
            hasPriceData = !nullOrEmpty(price_cat_loc);
        }


        return hasPriceData;
    }

    public boolean nullOrEmpty(String string) {

        return (string == null || string.equals(""));
    }

    /**
     * Builds a trip-request URL with the street address as the destination. Returns null in the
     * Shanghai variant, when street is null, or when UTF-8 encoding throws.
     */
    public String getPublicTransportQueryURL() {

        if (GuideApplication.isMesseguideShanghai) {

            return null;
        }

        String urlString = null;

        if (street != null) {

            // This local variable hides the city field; the destination place comes from loc.
            String city = loc;
            // An empty loc, or either spelling of the city name, becomes the place code "M".
            if (nullOrEmpty(loc) || city.equalsIgnoreCase("münchen") || city.equalsIgnoreCase("munich")) {
                city = "M";
            }

            String encodedStreet;
            try {
                encodedStreet = URLEncoder.encode(street, "UTF-8");
                city = URLEncoder.encode(city, "UTF-8");

            } catch (UnsupportedEncodingException ex) {
                return urlString;
            }

            urlString = "http://efa.mvv-muenchen.de/mobile/XSLT_TRIP_REQUEST2?";

            // The query language is "de" for German devices and "en" for all other languages.
            String lang = Locale.getDefault().getLanguage().substring(0, 2);
            if (!lang.equals("de")) {

                lang = "en";
            }

            urlString += "language=" + lang + "&";
            urlString += "type_destination=address&";
            urlString += "name_destination=" + encodedStreet + "&";
            urlString += "place_destination=" + city;

            Log.d(TAG, "poi: " + title + " –– generated public transport query url: " + urlString);
        }

        return urlString;
    }

    /**
     * The additional cuisines come first, in set order, and the main cuisine is appended last,
     * only when it is non-empty.
     */
    public ArrayList<String> getAllLocalizedCuisines() {

        ArrayList<String> cuisines = new ArrayList<String>();
        cuisines.addAll(localizedAdditionalCuisines);
        if (!nullOrEmpty(cuisine_loc)) {
            cuisines.add(cuisine_loc);
        }

        return cuisines;
    }

    /**
     * Puts the main cuisine first, then joins the additional ones with ", ". Returns null, not "",
     * when there is no cuisine at all.
     */
    public String getAllLocalizedCuisinesAsString() {

        String cuisinesString = null;
        if (!nullOrEmpty(cuisine_loc)) {
            cuisinesString = cuisine_loc;
        }

        for (String cuisine : localizedAdditionalCuisines) {

            if (cuisinesString == null) {

                cuisinesString = cuisine;
            } else {

                cuisinesString += ", " + cuisine;
            }
        }

        return cuisinesString;
    }

    /**
     * Builds one fair distance, plus a second "MOC" line outside the Shanghai variant when both of
     * its distances are positive. Any unit string other than exactly "km" selects miles.
     */
    public String getMainFairDistances(String strUnit) {

        String newLine = System.getProperty("line.separator");

        StringBuilder sb = new StringBuilder();

        if (GuideApplication.isMesseguideShanghai) {
            sb.append("SNIEC: ");
        } else {
            sb.append("Messe München/ICM: ");
        }


        boolean km = "km".equals(strUnit);
        if (km) {
            sb.append(km_f0).append(" km");
        } else {
            sb.append(mi_f0).append(" mi");
        }


        if (!GuideApplication.isMesseguideShanghai) {


            // MOC position
            if (km_f1 > 0 && mi_f1 > 0) {

                sb.append(newLine);
                sb.append("MOC: ");
                if (km) {
                    sb.append(km_f1).append(" km");
                } else {
                    sb.append(mi_f1).append(" mi");
                }
            }
        }

        String distances = sb.toString();

        // For kilometres, every period in the text becomes a comma, so 3.5 renders as "3,5 km".
        if (km) {

            distances = distances.replace('.', ',');
        }

        return distances;

    }

    /**
     * Sentence form of the distances, built from localized prefixes; the station and airport
     * values fill the two format slots of the third resource string.
     */
    public String getDetailedFairDistances(Context ctx, String unit) {

        // A zero first fair distance means no distance data, and the method returns null for
        // either unit.
        if (km_f0 == 0) {

            return null;
        }

        String distances = "";
        boolean km = unit.equalsIgnoreCase("km");

        String fairTitle = null;
        if (GuideApplication.isMesseguideShanghai) {

            fairTitle = "sniec".toUpperCase();
        } else {
            fairTitle = "mmi".toUpperCase() + "/" + "icm".toUpperCase();
        }

        distances += ctx.getResources().getString(R.string.LOC_MESSEGUIDE_DISTANCES_FIRST_PREFIX) + " " + fairTitle + " " + (km ? km_f0 : mi_f0) + " " + unit;

        if (!GuideApplication.isMesseguideShanghai) {

            distances += ctx.getResources().getString(R.string.LOC_MESSEGUIDE_DISTANCES_SECOND_PREFIX) + " " + "moc".toUpperCase() + " " + (km ? km_f1 : mi_f1) + " " + unit;
        }

        distances += String.format(ctx.getResources().getString(R.string.LOC_MESSEGUIDE_DISTANCES_STATION_AND_AIRPORT), (km ? km_cs : mi_cs) + " " + unit, (km ? km_ap : mi_ap) + " " + unit);

        // The comma swap covers the whole assembled text, including the resource strings.
        if (km) {
            distances = distances.replace('.', ',');
        }

        return distances;

    }

    /**
     * German devices get the raw hotelType, which can be null. Other languages get the English
     * mapping, which returns "" for null.
     */
    public String getHotelType() {

        String lang = Locale.getDefault().getLanguage();

        String htype;

        if (lang.startsWith(Locale.GERMAN.getLanguage())) {
            //Offer the German raw value instead
            htype = hotelType;
        } else {
            htype = getEnglishHtype(hotelType);
        }


        return htype;
    }

    /**
     * Compares case-insensitively against fixed German type names; any unrecognized type is
     * returned unchanged.
     */
    private String getEnglishHtype(String htype) {

        String htypeEn;

        if (htype == null) {
            htypeEn = "";
        } else {
            if (htype.equalsIgnoreCase("Apartmenthaus")) {
                htypeEn = "Apartment House";
            } else if (htype.equalsIgnoreCase("Pension")) {
                htypeEn = "Boarding House";
            } else if (htype.equalsIgnoreCase("Gästehaus")) {
                htypeEn = "Guesthouse";
            } else if (htype.equalsIgnoreCase("Ferienwohnung/-häuser")) {
                htypeEn = "Holiday Home";
            } else if (htype.equalsIgnoreCase("Hostel")) {
                htypeEn = "Hostel";
            } else if (htype.equalsIgnoreCase("Hotel")) {
                htypeEn = "Hotel";
            } else if (htype.equalsIgnoreCase("Gasthof")) {
                htypeEn = "Inn";
            } else if (htype.equalsIgnoreCase("Privatzimmer")) {
                htypeEn = "Private Room";
            } else {
                //Unknown types keep the raw value
                htypeEn = htype;
            }
        }

        return htypeEn;
    }

    /**
     * Rebuilds starString from empty each time; for example, 3 gives "★★★", and 0 or a negative
     * value gives "".
     */
    public void setStars(int stars) {

        this.stars = stars;

        this.starString = "";

        for (int i = 0; i < stars; i++) {

            this.starString += "★";
        }

    }

    /**
     * Uses an empty provider name; the float coordinates widen to double.
     */
    public Location getLocation() {
        Location l = new Location("");
        l.setLatitude(this.latitude);
        l.setLongitude(this.longitude);
        return l;
    }

}
