/*
 * Builds a map of points of interest, keyed by id, from a pull-parsed XML feed of sixcms_article
 * elements. parse stores the application context and the app flag, runs the inherited startParsing
 * on the stream, then returns poiMap. handleStartTag opens a new Poi for each article and
 * remembers the name attribute of each field element. handleText routes the first text after a tag
 * into the current Poi, and parseField maps each named field to Poi properties. handleEndTag files
 * the finished Poi in poiMap and in its category's id list, but only if a category was set;
 * tagName, attrName, poi and isArticle carry state between these calls.
 */
package com.obbeto.tnguide.xml;

import android.util.Log;
import android.util.SparseArray;

import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.entities.CredCardInfo;
import com.obbeto.tnguide.entities.Cuisine;
import com.obbeto.tnguide.entities.HotelInfo;
import com.obbeto.tnguide.entities.Poi;
import com.obbeto.tnguide.entities.RestaurantInfo;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Parses input stream of data and returns list of POIs.
 */
public class XmlPullParsingPois extends XmlPullParsingBase {

    // output variables
    private String tagName;
    /**
     * Value of the name attribute of the last field start tag; parseField switches on it.
     */
    private String attrName;
    private String output;

    // temp variables
    private Poi poi;
    /**
     * True from a sixcms_article start tag on; handleText ignores any text while it is false.
     */
    private boolean isArticle;

    /**
     * Created once per instance and never cleared here, so calling parse twice on the same object
     * adds to and returns the same map. SparseArray.put replaces an earlier POI that has the same
     * id.
     */
    private SparseArray<Poi> poiMap = new SparseArray<>();

    GuideApplication context;
    boolean isCoolCitiesApp;
    /**
     * Scratch array reused by the split steps in parseField.
     */
    String[] tmp;

    /**
     * Constructor.
     */
    public XmlPullParsingPois() {
        super();
    }

    /**
     * Parse input stream data and return list of POIs.
     */
    public SparseArray<Poi> parse(InputStream is, String langCode, GuideApplication context,
            boolean isCoolCitiesApp) {
        this.context = context;
        this.isCoolCitiesApp = isCoolCitiesApp;
        startParsing(is, langCode);
        return poiMap;
    }


    @Override
    void handleStartTag() {
        tagName = parser.getName();

        // A fresh Poi is made per article, so no field values carry over from the previous one.
        if (tagName.equals("sixcms_article")) {
            isArticle = true;
            poi = new Poi();
        } else if (tagName.equals("field")) {
            // attrName persists until the next field tag, so the text handler can tell which
            // property the following text belongs to.
            attrName = parser.getAttributeValue(null, "name");
        }
    }

    @Override
    void handleText() {
        if (!isArticle)
            return;

        output = parser.getText();
        if (tagName.equals("title")) {
            poi.title = output;
        } else if (tagName.equals("id")) {
            // Non-numeric id text throws NumberFormatException, which is not caught here; the same
            // holds for the other Integer.parseInt and Float.parseFloat calls in parseField.
            poi.id = Integer.parseInt(output);
        } else if (tagName.equals("field")) {
            parseField();
        }
        // Clearing tagName means only the first text event after a start tag is used; whitespace
        // or a second text chunk before the next tag matches none of the branches.
        tagName = "";
    }

    /**
     * Ends tag.
     */
    @Override
    void handleEndTag() {
        tagName = "";
        if (parser.getName().equals("sixcms_article")) {
            // In the Cool Cities mode every stored POI ends up flagged, whatever its own cc_poi
            // field said.
            if (isCoolCitiesApp)
                poi.cc_poi = true;

            // POIs without a category are logged and left out of poiMap and of every category
            // list.
            if (poi.category == null) {
                Log.e(XmlPullParsingPois.class.getName(), "POI '" + poi.title + "' has no category!");
            } else {
                poiMap.put(poi.id, poi);
                // The category keeps only ids; the Poi itself is reached through poiMap.
                poi.category.poiIdList.add(poi.id);
                isArticle = false;
            }
        }
    }

    private void parseField() {
        // Reads the same text that handleText just read into output.
        output = parser.getText();

        if (attrName.equals("categories")) {
            poi.category = GuideApplication.getCategoryForString(output);
        } else if (attrName.equals("street")) {
            poi.street = output;
        } else if (attrName.equals("district")) {
            poi.district = output;
        } else if (attrName.equals("latitude")) {
            poi.latitude = Float.parseFloat(output);
        } else if (attrName.equals("longitude")) {
            poi.longitude = Float.parseFloat(output);
        } else if (attrName.equals("phone")) {
            poi.tel = output;
        } else if (attrName.equals("website")) {
            poi.website = output;
        } else if (attrName.equals("opening_times")) {
            poi.openingTimes = output;
        } else if (attrName.equals("non_localizable_ot")) {
            poi.hasNonLocalizableOpeningTimes = Integer.parseInt(output) == 1;
        } else if (attrName.equals("public_transport")) {
            poi.publicTransport = output;
        } else if (attrName.startsWith("description_")) {
            // only English and the current language are kept
            String languageCode = attrName.substring(attrName.length() - 2);
            // The code is the last two characters of the attribute name, so description_de gives
            // de. It is stored only for en or the inherited langCode, so with langCode fr a
            // description_de field is dropped.
            if (languageCode.equals("en") || languageCode.equals(langCode))
                poi.localizedDescriptions.put(languageCode, output);
        } else if (attrName.equals("cc_images_iph")) {
            // One image name per line, and blank lines are skipped. Three or more names mark the
            // POI as having a profile, so the lines a, b, c give hasProfile true while a, b does
            // not.
            tmp = output.split("\\n");

            for (String imgName : tmp) {
                if (!imgName.trim().equals(""))
                    poi.images.add(imgName);
            }

            if (poi.images.size() > 2)
                poi.hasProfile = true;
        } else if (attrName.equals("jlpic")) {
            // A blank jlpic is ignored. Otherwise the untrimmed text is stored and .jpg is
            // appended when missing, so pic12 becomes pic12.jpg.
            String s = output.trim();
            if (!"".equalsIgnoreCase(s)) {
                poi.jlpic = output;
                poi.hasProfile = true;

                if (!poi.jlpic.endsWith(".jpg")) {
                    poi.jlpic = poi.jlpic + ".jpg";
                }
            }
        } else if (attrName.equals("zip")) {
            poi.zip = output;
        } else if (attrName.equals("km_cs")) {
            // Kilometre values may use a decimal comma, so 1,5 becomes 1.5 before parsing; the
            // mile fields are parsed as given.
            output = output.replace(",", ".");
            poi.km_cs = Float.parseFloat(output);
        } else if (attrName.equals("mi_cs")) {
            poi.mi_cs = Float.parseFloat(output);
        } else if (attrName.equals("km_ap")) {
            output = output.replace(",", ".");
            poi.km_ap = Float.parseFloat(output);
        } else if (attrName.equals("mi_ap")) {
            poi.mi_ap = Float.parseFloat(output);
        } else if (attrName.equals("km_f_0")) {
            output = output.replace(",", ".");
            poi.km_f0 = Float.parseFloat(output);
        } else if (attrName.equals("mi_f_0")) {
            poi.mi_f0 = Float.parseFloat(output);
        } else if (attrName.equals("km_f_1")) {
            output = output.replace(",", ".");
            poi.km_f1 = Float.parseFloat(output);
        } else if (attrName.equals("mi_f_1")) {
            poi.mi_f1 = Float.parseFloat(output);
        } else if (attrName.equals("km_u")) {
            output = output.replace(",", ".");
            poi.km_u = Float.parseFloat(output);
        } else if (attrName.equals("mi_u")) {
            poi.mi_u = Float.parseFloat(output);
        } else if (attrName.equals("km_s")) {
            output = output.replace(",", ".");
            poi.km_s = Float.parseFloat(output);
        } else if (attrName.equals("mi_s")) {
            poi.mi_s = Float.parseFloat(output);
        } else if (attrName.equals("km_d")) {
            output = output.replace(",", ".");
            poi.km_d = Float.parseFloat(output);
        } else if (attrName.equals("mi_d")) {
            poi.mi_d = Float.parseFloat(output);
        } else if (attrName.equals("km_b")) {
            output = output.replace(",", ".");
            poi.km_b = Float.parseFloat(output);
        } else if (attrName.equals("mi_b")) {
            poi.mi_b = Float.parseFloat(output);
        } else if (attrName.equals("km_t")) {
            output = output.replace(",", ".");
            poi.km_t = Float.parseFloat(output);
        } else if (attrName.equals("mi_t")) {
            poi.mi_t = Float.parseFloat(output);
        } else if (attrName.equals("cc_poi")) {
            // True when the app flag is set or the text is exactly 1; handleEndTag sets it again
            // in the Cool Cities mode.
            poi.cc_poi = isCoolCitiesApp || "1".equals(output);
        } else if (attrName.equals("scrit")) {
            poi.scrit = output;
        } else if (attrName.equals("min_price")) {
            // Prices drop the thousands comma, so 1,234 parses as 1234.0.
            poi.min_price = floatFromJLMedienString(output);
        } else if (attrName.equals("max_price")) {
            poi.max_price = floatFromJLMedienString(output);
        } else if (attrName.equals("stars")) {
            Integer i = Integer.parseInt(output);
            // Only a positive count goes through setStars; zero or negative values store 0.
            if (i > 0)
                poi.setStars(i);
            else
                poi.stars = 0;
        } else if (attrName.equals("loc")) {
            poi.loc = output;
        } else if (attrName.equals("all_hotel_types_loc")) {
            poi.setAllHotelTypesLoc(output, context);
        } else if (attrName.equals("nightlife_cat_loc")) {
            poi.setNightlifeCategoryWithKey(output, context);
        } else if (attrName.equals("highlight_cat_loc")) {
            poi.setHighlightCategoryWithKey(output, context);
        } else if (attrName.equals("rtype")) {
            poi.restaurantType = output;
        } else if (attrName.equals("htype")) {
            poi.hotelType = output;
        } else if (attrName.equals("mail")) {
            poi.mail = output;
        } else if (attrName.equals("beds")) {
            poi.beds = Integer.parseInt(output);
        } else if (attrName.equals("lage_nr")) {
            poi.lage_nr = Integer.parseInt(output);
        } else if (attrName.equals("jlid")) {
            poi.jlId = Integer.parseInt(output);
        } else if (attrName.equals("price_cat_id")) {
            poi.setPriceCategoryWithId(Integer.parseInt(output), context);
        } else if (attrName.equals("pay_art_loc")) {
            poi.setPaymentTypeWithKey(output, context);
        } else if (attrName.equals("cuisine_loc")) {
            poi.setCuisineWithKey(output, context);
        } else if (attrName.equals("cuis_bw_de")) {
            poi.cuis_bw_de = Integer.parseInt(output);
        } else if (attrName.equals("restaurantinfo")) {
            // reading restaurant information
            ArrayList<Boolean> restaurantFlags = new ArrayList<>();

            // The regex splits after every character, so 101 becomes 1, 0, 1 and then true, false,
            // true. An empty string gives an empty list because the loop runs output.length()
            // times.
            tmp = output.split("(?<=\\G.)");
            for (int i = 0; i < output.length(); i++) {
                restaurantFlags.add(stringToBoolean(tmp[i]));
            }

            poi.restaurantInfo = new RestaurantInfo(restaurantFlags);
        } else if (attrName.equals("hotelinfo")) {
            // reading hotel information
            ArrayList<Boolean> hotelFlags = new ArrayList<>();

            tmp = output.split("(?<=\\G.)");
            for (int i = 0; i < output.length(); i++) {
                hotelFlags.add(stringToBoolean(tmp[i]));
            }

            // A flag string the HotelInfo constructor cannot index is logged, and hotelInfo is
            // left as it was.
            try {
                poi.hotelInfo = new HotelInfo(hotelFlags);
            } catch (IndexOutOfBoundsException e) {
                Log.w(XmlPullParsingPois.class.getName(),
                        "HotelInfo is broken for POI " + poi.title + " [error=" + e.getMessage() + "]");
            }
        } else if (attrName.equals("credcardinfo")) {
            // reading credit card information
            ArrayList<Boolean> ccInfoFlags = new ArrayList<>();

            tmp = output.split("(?<=\\G.)");
            for (int i = 0; i < output.length(); i++) {
                ccInfoFlags.add(stringToBoolean(tmp[i]));
            }

            // As with hotel info, a failure here only logs, and parsing of the other fields goes
            // on.
            try {
                poi.credCardInfo = new CredCardInfo(ccInfoFlags);
            } catch (IndexOutOfBoundsException e) {
                Log.w(XmlPullParsingPois.class.getName(),
                        "CredCardInfo is broken for POI " + poi.title + " [error=" + e.getMessage() + "]");
            }

        } else if (attrName.equals("x_cuisines")) {
            // Entries are separated by semicolons and empty ones are skipped; the raw English name
            // is always kept in xCuisine.
            for (String englishCuisine : output.split(";")) {
                if (!englishCuisine.equals("")) {
                    poi.xCuisine.add(englishCuisine);
                    // convert to localized version
                    for (Cuisine cuisine : context.getCuisineList()) {
                        // The first cuisine whose title matches, ignoring case, supplies the
                        // localized name. The loop stops there even when that name is null, and
                        // names with no match get no localized entry.
                        if (cuisine.title.equalsIgnoreCase(englishCuisine)) {
                            String locCuis = cuisine.getLocalizedTitle(context);
                            if (locCuis != null) {
                                poi.localizedAdditionalCuisines.add(locCuis);
                            }

                            break;
                        }
                    }
                }
            }

        } else if (attrName.equals("prod_cat_loc")) {
            poi.setShopCategoryWithKey(output, context);
        } else if (attrName.equals("world_areas")) {
            // Sets the category the same way as the categories field; whichever of the two comes
            // later in the article wins.
            poi.category = GuideApplication.getCategoryForString(output);
        } else if (attrName.equals("country_loc")) {
            String localizedCountryName = context.getLocalizationForKey(output);
            // The localized country name overwrites any district read earlier, and a later
            // district field would overwrite it in turn.
            poi.district = localizedCountryName;
            poi.country = localizedCountryName;
        } else if (attrName.equals("rooms")) {
            poi.rooms = output;
        } else if (attrName.equals("facilities")) {
            poi.facilities = output;
        } else if (attrName.equals("services")) {
            poi.services = output;
        } else if (attrName.equals("located")) {
            poi.located = output;
        } else if (attrName.equals("destination_temp")) {
            poi.city = output;
        } else if (attrName.equals("state")) {
            poi.state = output;
        } else if (attrName.equals("golf_map")) {
            poi.golfMap = output;
        } else if (attrName.equals("touchpoints")) {
            context.parsePoiTouchPoints(output, poi);
        }
    }

    /**
     * Only the exact string 1 is true; 0, any other character or an empty string gives false.
     */
    private Boolean stringToBoolean(String value) {
        if (value.equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Converts Strings from JL-Medien like "1,234" to 1234. Parsing them with
     * <code>Float.parseFloat</code> directly would result in an Exception
     */
    private Float floatFromJLMedienString(String string) {
        // Removes every comma before parsing, so 12,500 parses as 12500.0.
        String number = string.replace(",", "");
        return Float.parseFloat(number);
    }
}
