/*
 * Holds the app-wide state of the guide and prepares it. On creation it reads the app type,
 * settles the premium status through in-app billing or stored flags, applies the chosen locale and
 * posts a setup event. A background handler for that event waits for an update-check sticky event.
 * It then parses the installed content package's XML and JSON files into categories, POIs,
 * districts, tours, colors and localizations, and for every app type other than Messeguide it also
 * loads the dynamic menu and advertisements from stored JSON. Screens read that data through the
 * getters and build the main menu with getMenuItems, while isReady reports when data, update
 * check, premium query and GCM registration have all finished. The greenrobot EventBus links the
 * steps and runs the onEventAsync handlers on background threads, and several fields are static
 * and so shared by all code in the process.
 */
package com.obbeto.tnguide;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;

import com.crashlytics.android.Crashlytics;
import com.google.android.maps.GeoPoint;
import com.obbeto.tnguide.data.DataHandlerOnline;
import com.obbeto.tnguide.data.PersistentStorageHandler;
import com.obbeto.tnguide.data.StorageHelper;
import com.obbeto.tnguide.entities.Advertisement;
import com.obbeto.tnguide.entities.AppDescription;
import com.obbeto.tnguide.entities.AppUpdateInfo;
import com.obbeto.tnguide.entities.Category;
import com.obbeto.tnguide.entities.CityInfos;
import com.obbeto.tnguide.entities.CityTour;
import com.obbeto.tnguide.entities.ColorScheme;
import com.obbeto.tnguide.entities.Cuisine;
import com.obbeto.tnguide.entities.District;
import com.obbeto.tnguide.entities.DynamicMenuItem;
import com.obbeto.tnguide.entities.Fair;
import com.obbeto.tnguide.entities.FreeAppsInternalIDsList;
import com.obbeto.tnguide.entities.Language;
import com.obbeto.tnguide.entities.Poi;
import com.obbeto.tnguide.entities.SearchItem;
import com.obbeto.tnguide.entities.VisualTourItem;
import com.obbeto.tnguide.events.AppFreeStatusCheckEvent;
import com.obbeto.tnguide.events.CacheWebImageEvent;
import com.obbeto.tnguide.events.SetupStartEvent;
import com.obbeto.tnguide.events.ToastMessageEvent;
import com.obbeto.tnguide.events.UpdateCheckDoneEvent;
import com.obbeto.tnguide.gcm.communication.GcmCommunicator;
import com.obbeto.tnguide.helpers.Constants;
import com.obbeto.tnguide.helpers.Installation;
import com.obbeto.tnguide.utils.IabHelper;
import com.obbeto.tnguide.utils.IabResult;
import com.obbeto.tnguide.utils.Inventory;
import com.obbeto.tnguide.utils.SkuDetails;
import com.obbeto.tnguide.xml.XmlPullParsingAbout;
import com.obbeto.tnguide.xml.XmlPullParsingAppDescriptions;
import com.obbeto.tnguide.xml.XmlPullParsingCategories;
import com.obbeto.tnguide.xml.XmlPullParsingCitytours;
import com.obbeto.tnguide.xml.XmlPullParsingColors;
import com.obbeto.tnguide.xml.XmlPullParsingCuisines;
import com.obbeto.tnguide.xml.XmlPullParsingDistrictSearchStrings;
import com.obbeto.tnguide.xml.XmlPullParsingDistricts;
import com.obbeto.tnguide.xml.XmlPullParsingFairs;
import com.obbeto.tnguide.xml.XmlPullParsingLanguages;
import com.obbeto.tnguide.xml.XmlPullParsingLocalizations;
import com.obbeto.tnguide.xml.XmlPullParsingPois;
import com.obbeto.tnguide.xml.XmlPullParsingVisualTour;

import de.greenrobot.event.EventBus;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance fields are filled by the background setup handler and read by UI code; nothing here
 * synchronizes them, so getters return whatever the last parse assigned, or the empty initial
 * collections before the first parse.
 */
public class GuideApplication extends Application {
    private static final String TAG = GuideApplication.class.getName();

    // category filter state
    public static boolean filterFlag = false;

    // direction of the tour steps
    public static int tourPoiDirection = 0;

    // width of the current fragment
    public static int fragmentWidth = 0;

    // set when the language has been changed
    public static boolean languageChanged = false;

    /**
     * Set only in setup, for a Messeguide app whose internal_id is mgshanghai; it then restricts
     * the first-launch language to zh_CN or en_US.
     */
    public static boolean isMesseguideShanghai = false;

    /**
     * Static and keyed by title. xmlParsing replaces it for Messeguide and otherwise adds one
     * entry per district, so entries from an earlier parse stay unless a later one overwrites the
     * same title.
     */
    protected static HashMap<String, SearchItem> districtSearchItems = new HashMap<String, SearchItem>();
    public static ArrayList<Language> availableLanguages = new ArrayList<Language>();
    protected LinkedHashMap<String, Fair> fairList = new LinkedHashMap<String, Fair>();
    /**
     * Placeholder until setup replaces it with the value from getAppType.
     */
    public static Constants.AppType appType = Constants.AppType.COOL_CITIES_APP;

    public static boolean isLastTourItem = false;

    /**
     * Null until ArticleDatabase.xml has been parsed; getAppDescription, getAppDescriptions and
     * the "my apps" menu entry all check for null.
     */
    protected static HashMap<String, AppDescription> appDescriptions;
    protected List<CityTour> cityTourList = new ArrayList<CityTour>();
    protected List<Cuisine> cuisineList = new ArrayList<Cuisine>();
    protected List<Category> categories = new ArrayList<Category>();
    /**
     * Static copy of the categories reference, assigned in xmlParsing right after the categories
     * are parsed, so static lookups such as getCategoryForString can run while the POIs are
     * parsed.
     */
    public static List<Category> staticCategories = new ArrayList<Category>();
    /**
     * POIs keyed by integer ID; SparseArray keeps its keys sorted, so getAllPois lists POIs in
     * ascending ID order.
     */
    protected SparseArray<Poi> poiMap = new SparseArray<Poi>();
    public ArrayList<ColorScheme> colorList = new ArrayList<ColorScheme>();
    protected ArrayList<District> districtList = new ArrayList<District>();
    public ArrayList<VisualTourItem> visualTourList = new ArrayList<VisualTourItem>();
    protected CityInfos cityInfos = new CityInfos();
    /**
     * Stays null until getMenu finds a stored menu; getMenuItems swaps a null for an empty list so
     * its loops can run.
     */
    protected ArrayList<DynamicMenuItem> dynamicMainMenuItems = null;
    protected Advertisement advertisement = null;
    /**
     * CMS strings for the current language. While this is null, getLocalizationForKey falls back
     * to the string resources.
     */
    public HashMap<String, String> localizations = null;

    /**
     * Loads the font from the assets on every call and returns a new Typeface each time.
     */
    private static Typeface fontGillSans(Context ctx) {
        return Typeface.createFromAsset(ctx.getAssets(), "Gill.ttf");
    }

    private static Typeface fontArial(Context ctx) {
        return Typeface.createFromAsset(ctx.getAssets(), "Arial.ttf");
    }

    /**
     * Messeguide apps use Arial and every other app type uses Gill Sans. getMenu, getAdvertisement
     * and getMenuItems call this once per item.
     */
    public Typeface getMainAppFont() {
        return appType == Constants.AppType.MESSEGUIDE_APP ? fontArial(this) : fontGillSans(this);
    }

    /**
     * Helper method to determine if the transportation.pdf file exists already.
     */
    public boolean checkTransportationMapExists() {
        // Checks the same relative path that getTransportationMap downloads to.
        StorageHelper storageHelper = new StorageHelper(this);
        return storageHelper.checkFileExistsInData("transportation" + File.separator + "transportation.pdf");
    }

    /**
     * For Messeguide this returns a bundled image asset. Otherwise it returns the PDF, downloading
     * it on the calling thread when it is absent. The File is returned whether or not the download
     * produced it, so callers should check exists().
     */
    public File getTransportationMap() {
        File transportationFile;
        if (appType == Constants.AppType.MESSEGUIDE_APP) {
            StorageHelper storageHelper = new StorageHelper(this);
            transportationFile = storageHelper.getImageAsset("schnellbahn2011.png");
        } else {
            StorageHelper storageHelper = new StorageHelper(this);
            transportationFile = storageHelper.getFileAsset("transportation" + File.separator + "transportation.pdf");
            if (!transportationFile.exists()) {
                DataHandlerOnline dataHandlerOnline = new DataHandlerOnline(getBaseContext());
                dataHandlerOnline.getOnlineFileAndSave("transportation" + File.separator + "transportation.pdf", transportationFile);
            }
        }

        return transportationFile;
    }

    /**
     * Returns the first category whose English name matches, ignoring case, or null when none does
     * or when xmlParsing has not yet filled staticCategories.
     */
    public static Category getCategoryForString(String category) {
        for (Category cat : staticCategories) {
            if (cat.englishName.equalsIgnoreCase(category)) {
                return cat;
            }
        }
        return null;
    }

    /**
     * With a German default locale, year Y, month M and day D become "D.M.Y"; with any other
     * language they become "Y-M-D". The parts are joined exactly as given, with no padding.
     */
    public static String getDateforLanguage(String year, String month, String day) {
        String language = Locale.getDefault().getLanguage();
        String dateString = year + "-" + month + "-" + day;
        if (language.startsWith(Locale.GERMAN.getLanguage())) {
            dateString = day + "." + month + "." + year;
        }
        return dateString;
    }

    public static HashMap<String, SearchItem> getDistrictSearchItems() {
        return districtSearchItems;
    }

    /**
     * Returns null both before ArticleDatabase.xml has been parsed and when the package name has
     * no entry.
     */
    public static AppDescription getAppDescription(String packageName) {
        if (appDescriptions == null) {
            Log.e(TAG, "appDescriptions is not set. Can't return data for '" + packageName + "'");
            return null;
        }

        return appDescriptions.get(packageName);
    }

    /**
     * Returns null when no descriptions have been parsed. Otherwise it returns a list of all
     * descriptions, optionally without the running app's own entry.
     */
    public static List<AppDescription> getAppDescriptions(Context ctx, boolean excludeMyself) {
        List<AppDescription> desc = null;
        if (appDescriptions == null) {
            Log.e(TAG, "appDescriptions is not set. Can't create list.");
            desc = null;
        } else {
            // HashMap.values() is a collection view, not a List, so the copying branch runs, and
            // removing the own entry below leaves the map itself unchanged.
            if (appDescriptions.values() instanceof List) {
                desc = (List<AppDescription>) appDescriptions.values();
            } else {
                desc = new ArrayList<AppDescription>(appDescriptions.values());
            }
            if (excludeMyself) {
                // Stripping ".debug" lets a debug build find the entry for its release package
                // name; remove does nothing when there is no such entry.
                String ownPackageName = ctx.getPackageName().replace(".debug", "");
                desc.remove(appDescriptions.get(ownPackageName));
            }
        }
        return desc;
    }

    /**
     * Marks each other app as free when its ID appears in newList. A null list, a null product
     * list or an empty list marks all of them as not free. Afterwards a sticky event reports that
     * the check has ended.
     */
    public void parseNewAppFreeStatuses(FreeAppsInternalIDsList newList) {
        boolean listIsEmpty = newList == null || newList.free_products == null || newList.free_products.size() == 0;
        List<AppDescription> appDesc = GuideApplication.getAppDescriptions(getApplicationContext(), true);
        if (appDesc != null) {
            for (AppDescription app : appDesc) {
                String compareID = app.internalID;
                if (compareID == null || "".equals(compareID)) {
                    // do backup!
                    compareID = app.name.toLowerCase().replace(" ", "").replace(" ", "");
                }
                app.isAvailableForFree = (!listIsEmpty && newList.free_products.contains(compareID));
            }
        }

        // Sticky, so subscribers registering later still see that the check finished. This object
        // also receives the event in onEventAsync, but returns at once because checkHasEnded is
        // true, so no second request loop starts.
        EventBus.getDefault().postSticky(new AppFreeStatusCheckEvent(true));
    }

    /**
     * Runs on an EventBus background thread. An event with checkHasEnded false starts the network
     * request and the status update; an event with true ends here, which is how the application
     * ignores its own completion event.
     */
    public void onEventAsync(AppFreeStatusCheckEvent event) {
        if (event == null) {
            Log.e(TAG, "AppFreeStatusCheckEvent could not be read.");
            return;
        }

        if (!event.checkHasEnded) {
            // runs on a background thread
            DataHandlerOnline dataHandlerOnline = new DataHandlerOnline(getApplicationContext());
            FreeAppsInternalIDsList newList = dataHandlerOnline.requestFreeAppsInternalIDs();
            parseNewAppFreeStatuses(newList);
        }
    }

    public static boolean isFilterFlag() {
        return filterFlag;
    }

    public static void setFilterFlag(boolean value) {
        filterFlag = value;
    }

    public static int getTourPoiDirection() {
        return tourPoiDirection;
    }

    public static void setTourPoiDirection(int value) {
        tourPoiDirection = value;
    }

    public static void setLastTourItem(boolean value) {
        isLastTourItem = value;
    }

    /**
     * Crash reporting is initialized before anything else runs, so failures during setup are
     * reported too.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // initialize crash reporting
        Fabric.with(this, new Crashlytics());

        // Registration must come before setup, because setup posts the non-sticky SetupStartEvent
        // and this object's handler would otherwise never receive it.
        EventBus.getDefault().register(this);

        setup();
    }

    /**
     * Runs in this order: app type, premium query, locale, measure unit, then the SetupStartEvent
     * that triggers data parsing. It returns without waiting for the parse, which runs on a
     * background thread.
     */
    public void setup() {
        appType = getAppType();
        if (appType == Constants.AppType.MESSEGUIDE_APP && getString(R.string.internal_id).equals("mgshanghai")) {
            isMesseguideShanghai = true;
        }

        // Runs before parsing is triggered, because xmlParsing chooses between pois.xml and
        // freepois.xml from isPremium, and getAppUpdateInfo waits for premiumQueryFinished.
        checkInventory();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        Configuration config = getBaseContext().getResources().getConfiguration();

        // An empty string means the user has not chosen a language yet.
        String lang = settings.getString(getString(R.string.PREF_LOCALE_USER_CHOICE_KEY), "");
        if (lang.equals("")) {
            // Use selected language on first launch, then store user choice in shared prefs
            lang = getString(R.string.PREF_LOCALE_DEFAULT);
            // In the Shanghai build, any default other than zh_CN becomes en_US; e.g. a default of
            // de_DE yields en_US.
            if (isMesseguideShanghai && !lang.equals("zh_CN")) {
                lang = "en_US";
            }
        }

        // The stored code is compared with the bare configuration language: a value such as
        // "en_US" does not equal "en", so the override runs and builds the Locale from the first
        // two characters, "en". The updated configuration makes later getString calls and the
        // langCode in xmlParsing use that language.
        if (config.locale != null && !config.locale.getLanguage().equals(lang)) {
            overrideLocale = new Locale(lang.substring(0, 2));
            Locale.setDefault(overrideLocale);

            config.locale = overrideLocale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }

        // Unlike the language, the measure unit default is written to the preferences here, so
        // getDistanceUnit reads a stored value afterwards.
        String measure = settings.getString(getString(R.string.PREF_MEASURE_UNIT_USER_CHOICE_KEY), "");
        if (measure == null || "".equals(measure)) {
            // Use selected measure unit on first launch, then store user choice in shared prefs
            settings.edit().putString(getString(R.string.PREF_MEASURE_UNIT_USER_CHOICE_KEY), getString(R.string.PREF_MEASURE_UNIT_DEFAULT)).commit();
        }

        // init data after local setup is done
        EventBus.getDefault().post(new SetupStartEvent());
    }

    /**
     * Matches the app_type string resource against the enum constant names exactly
     * (case-sensitive); an unknown or misspelled value gives COOL_CITIES_APP.
     */
    private Constants.AppType getAppType() {
        String appTypeConfigString = getString(R.string.app_type);
        for (Constants.AppType appType : Constants.AppType.values()) {
            if (appType.name().equals(appTypeConfigString)) {
                return appType;
            }
        }
        return Constants.AppType.COOL_CITIES_APP;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // mHelper exists only when checkInventory started a billing query, so it can be null here.
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on an EventBus background thread, so it may block while waiting for the update check.
     */
    public void onEventAsync(SetupStartEvent event) {
        generateUUID();
        // Defaults are set before the install check so they apply even when no content package is
        // installed yet.
        com.obbeto.tnguide.data.Configuration.setupDefaults(this);

        // initialize data
        if (checkInstall()) {

            // Polls every 300 ms until an UpdateCheckDoneEvent has been posted sticky. An
            // interruption abandons the whole setup without loading data.
            while (!isUpdateCheckDone()) {
                try {
                    Thread.sleep(300); // ...milliseconds
                    Log.v(TAG, "Sleeping for 300 ms until update check is done...");
                } catch (InterruptedException ex) {
                    Log.e(TAG, "Could not wait for update check to finish");
                    return;
                }
            }

            // Guards against a second SetupStartEvent parsing in parallel. Only resetData clears
            // the flag; after a failed XML parse it stays true with dataLoaded false, so later
            // events skip parsing until a reset.
            if (!isParsing) {
                isParsing = true;

                Log.i(TAG, "Parsing data and preparing internal data structures.");
                boolean xmlSuccess = xmlParsing();
                if (!xmlSuccess) {
                    // failed xml parsing
                    Log.e(TAG, "XML parse error. Aborting.");
                    return;
                }

                // Both steps read categories and districtList, so they must follow xmlParsing.
                // getAdvertisement reads the stored JSON that getMenu may have just refreshed.
                if (appType != Constants.AppType.MESSEGUIDE_APP) {
                    getMenu();
                    getAdvertisement();
                }

                dataLoaded = true;
            }

        } else {
            Log.w(TAG, "Application content package is not yet installed. Can't load data.");
        }

    }

    /**
     * Refreshes the stored menu JSON when online, then always builds dynamicMainMenuItems from the
     * stored copy. This way the last saved menu is used offline or when the download fails.
     */
    private void getMenu() {
        JSONObject storedMenu = null;

        if (isOnline()) {

            // update
            String urlName = "http://www.cityguide.example/mobile/ccg/content/get.php?city=" + getString(R.string.internal_id) + "&language=" + getString(R.string.language).toLowerCase();

            // download menu once per hour
            int expirationTime = 60 * 60;

            DataHandlerOnline dataHandlerOnline = new DataHandlerOnline(getBaseContext());
            JSONObject jsonSave = dataHandlerOnline.downloadJSONObject(urlName, expirationTime, false);
            // A null download is not saved, so a failed request keeps the earlier stored menu.
            if (jsonSave != null && !"".equals(jsonSave.toString())) {
                PersistentStorageHandler.saveDynamicMenu(this, jsonSave.toString());
            }
        }

        // get stored menu in any case
        try {
            // A parse failure leaves storedMenu null, and the existing dynamicMainMenuItems are
            // then left as they were.
            storedMenu = new JSONObject(PersistentStorageHandler.getDynamicMenu(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // parse menu
        if (storedMenu != null && !storedMenu.toString().equals("")) {

            // A new list replaces the previous one on each call. A JSON error part-way through
            // keeps the items added before it.
            dynamicMainMenuItems = new ArrayList<DynamicMenuItem>();

            try {
                JSONArray items = storedMenu.getJSONArray("items");

                for (int i = 0; i < items.length(); i++) {
                    DynamicMenuItem item = new DynamicMenuItem(items.getJSONObject(i));
                    // Items marked skipOnThisOS are dropped; every kept item gets the app font.
                    if (!item.skipOnThisOS) {
                        item.typeface = getMainAppFont();
                        dynamicMainMenuItems.add(item);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds an Advertisement from the same stored JSON that getMenu uses: per-category lists,
     * per-district lists and three menu-level lists. A missing key throws JSONException, which
     * simply means no ads for that entry.
     */
    private void getAdvertisement() {
        JSONObject storedAds = null;
        try {
            storedAds = new JSONObject(PersistentStorageHandler.getDynamicMenu(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (storedAds != null && !storedAds.toString().equals("")) {

            advertisement = new Advertisement();

            for (Category category : categories) {
                ArrayList<DynamicMenuItem> catAdList = new ArrayList<DynamicMenuItem>();

                try {
                    JSONObject categories = storedAds.getJSONObject("categories");
                    // The key is the category's English name in upper case, e.g. "Shopping" is
                    // looked up as "SHOPPING".
                    JSONArray catAds = categories.getJSONArray(category.englishName.toUpperCase());
                    for (int i = 0; i < catAds.length(); i++) {
                        DynamicMenuItem item = new DynamicMenuItem(catAds.getJSONObject(i));
                        if (!item.skipOnThisOS) {
                            item.typeface = getMainAppFont();
                            catAdList.add(item);
                        }
                    }
                } catch (JSONException e) {
                    // no ads for this category
                }

                // Only non-empty lists are stored, so a lookup for a category without ads returns
                // null rather than an empty list.
                if (catAdList.size() > 0) {
                    advertisement.categoryAdvertisements.put(category.englishName, catAdList);
                }
            }

            for (District district : districtList) {
                ArrayList<DynamicMenuItem> districtAdList = new ArrayList<DynamicMenuItem>();

                try {
                    JSONObject districts = storedAds.getJSONObject("districts");
                    // District IDs are used as string keys, e.g. id 12 is looked up as "12".
                    JSONArray districtAds = districts.getJSONArray("" + district.id);
                    for (int i = 0; i < districtAds.length(); i++) {
                        DynamicMenuItem item = new DynamicMenuItem(districtAds.getJSONObject(i));
                        if (!item.skipOnThisOS) {
                            item.typeface = getMainAppFont();
                            districtAdList.add(item);
                        }
                    }
                } catch (JSONException e) {
                    // no ads for this district
                }

                if (districtAdList.size() > 0) {
                    advertisement.districtAdvertisements.put(district.id, districtAdList);
                }
            }

            Log.d("ADVERTISEMENTS", advertisement.categoriesMenuAdvertisements.size() + " " + advertisement.districtsMenuAdvertisements.size() + " " + advertisement.tourMenuAdvertisements.size());

            // The map holds the Advertisement's own lists, so adding to currentList fills the
            // Advertisement directly; each map key is also the name of the JSON array that is
            // read.
            HashMap<String, ArrayList<DynamicMenuItem>> lists = new HashMap<String, ArrayList<DynamicMenuItem>>();
            lists.put("categories_menu", advertisement.categoriesMenuAdvertisements);
            lists.put("districts_menu", advertisement.districtsMenuAdvertisements);
            lists.put("tour_menu", advertisement.tourMenuAdvertisements);

            for (String key : lists.keySet()) {
                ArrayList<DynamicMenuItem> currentList = lists.get(key);

                try {
                    JSONArray categories = storedAds.getJSONArray(key);
                    for (int i = 0; i < categories.length(); i++) {
                        DynamicMenuItem item = new DynamicMenuItem(categories.getJSONObject(i));
                        if (!item.skipOnThisOS) {
                            item.typeface = getMainAppFont();
                            currentList.add(item);
                        }
                    }
                } catch (JSONException e) {
                    // no ads for this menu
                }
            }
        }
    }

    /**
     * Parses the content package in a fixed order and returns false as soon as a required file is
     * missing. Files read inside their own try blocks are optional. langCode comes from the
     * default locale, which setup may have overridden.
     */
    private boolean xmlParsing() {

        boolean success;

        String langCode = Locale.getDefault().getLanguage().substring(0, 2);

        try {
            // parse xmls

            // parse available languages
            InputStream is = getXmlInputStream("languages.xml");
            XmlPullParsingLanguages languageParser = new XmlPullParsingLanguages();
            availableLanguages = languageParser.parse(is);

            // Optional. When the file is missing, localizations keeps its previous value, which is
            // null after resetData or on the first run.
            try {
                // parse localizations (CMS strings) for the current locale
                String fileName = "localizations_android" + File.separator + "localizations-" + langCode + File.separator + "cms_strings.xml";
                is = getXmlInputStream(fileName);
                XmlPullParsingLocalizations localizationParser = new XmlPullParsingLocalizations();
                localizations = localizationParser.parse(is);
            } catch (IllegalStateException ex) {
                // do nothing
            }

            Log.i(TAG, "Using " + ((localizations != null) ? "fresh" : "old") + " localizations.");

            String categoriesXML;

            if (appType == Constants.AppType.HOTELS_APP) {
                // For hotel apps the categories list holds world areas;
                // getSecondaryCategorizationTitle labels them accordingly.
                categoriesXML = "world_areas.xml"; // categories will serve as world area replacement
            } else {
                categoriesXML = "categories.xml";
            }
            // parse categories
            is = getXmlInputStream(categoriesXML);
            XmlPullParsingCategories parsingCategories = new XmlPullParsingCategories();
            categories = parsingCategories.parse(is, this);
            // Must stay right after the categories parse, so that POI parsing can resolve
            // categories through the static list.
            staticCategories = categories; // needed in order to provide access to that at deserialization of POIs, has to be below categories parsing

            if (appType == Constants.AppType.MESSEGUIDE_APP) {
                // first parsing is a slightly modified parse within pois.xml!
                // parse cuisines
                is = getXmlInputStream("pois.xml");
                XmlPullParsingCuisines parsingCuisines = new XmlPullParsingCuisines();
                cuisineList = parsingCuisines.parse(is);

                // parse all pois
                is = getXmlInputStream("pois.xml");
                XmlPullParsingPois parsingPois = new XmlPullParsingPois();
                poiMap = parsingPois.parse(is, langCode, this, false);

                // parse districts
                // this parse has to be done at the end, even though we have districts.xml! We also need searchitems from the pois
                is = getXmlInputStream("pois.xml");
                XmlPullParsingDistrictSearchStrings parsingPoiDistricts = new XmlPullParsingDistrictSearchStrings();
                districtSearchItems = parsingPoiDistricts.parse(is);

                // parse fairs
                is = getXmlInputStream("messeguideaddons.xml");
                XmlPullParsingFairs parsingFairs = new XmlPullParsingFairs();
                fairList = parsingFairs.parse(is, langCode);

            } else {

                InputStream is_pois;
                // isPremium is read as it stands now, so the free or full POI set depends on the
                // premium query having finished before parsing.
                if (isPremium) {
                    // use all pois
                    is_pois = getXmlInputStream("pois.xml");
                } else {
                    // This is a user of the free package
                    // use only the free pois
                    is_pois = getXmlInputStream("freepois.xml");
                }

                // parse pois
                XmlPullParsingPois parsingPois = new XmlPullParsingPois();
                poiMap = parsingPois.parse(is_pois, langCode, this, true);

                if (appType == Constants.AppType.HOTELS_APP) {

                    // Countries replace the previous districtList. A null array (missing or
                    // unparsable file) leaves it empty.
                    districtList = new ArrayList<District>();
                    // A null result (file missing or unparsable) leaves districtList empty.
                    JSONArray countryJSONArray = getJSONArrayFromAsset("countries.json", this);
                    if (countryJSONArray != null) {
                        int countryCount = countryJSONArray.length();
                        for (int i = 0; i < countryCount; i++) {
                            District dist = new District(countryJSONArray.optJSONObject(i), this);
                            districtList.add(dist);
                        }
                    }

                } else {

                    // parse districts
                    is = getXmlInputStream("districts.xml");
                    XmlPullParsingDistricts parsingDistricts = new XmlPullParsingDistricts();
                    districtList = parsingDistricts.parse(is, langCode);
                }

                // sort districts by delivered title in specified language
                Collections.sort(districtList, new Comparator<District>() {
                    @Override
                    public int compare(final District object1, final District object2) {
                        return object1.title.compareToIgnoreCase(object2.title);
                    }
                });

                // add districts to pseudo searchitems list (needed for searchview)
                for (District dist : districtList) {
                    SearchItem searchItem = new SearchItem();
                    searchItem.title_de = dist.title;
                    GuideApplication.getDistrictSearchItems().put(dist.title, searchItem);
                }
            }

            // parse all city infos
            is = getXmlInputStream("about.xml");
            XmlPullParsingAbout parsingAbout = new XmlPullParsingAbout();
            cityInfos = parsingAbout.parse(is, langCode);

            is = getXmlInputStream("colors.xml");
            XmlPullParsingColors parsingColors = new XmlPullParsingColors();
            colorList = parsingColors.parse(is);

            // The descriptions of other apps are optional. When the file is missing,
            // appDescriptions keeps its old value (null on first run), and the "my apps" menu
            // entry is hidden.
            try {
                // get app descriptions
                is = getXmlInputStream("ArticleDatabase.xml");
                XmlPullParsingAppDescriptions parsingCcAppDescriptions = new XmlPullParsingAppDescriptions();
                appDescriptions = parsingCcAppDescriptions.parse(is);
            } catch (IllegalStateException ex) {
                // do nothing
                Log.w(TAG, "No descriptions for other CityGuide apps found in content package.");
            }

            // Optional: a missing citytours.xml keeps the previous tour list, which is empty on
            // the first run.
            try {
                is = getXmlInputStream("citytours.xml");
                XmlPullParsingCitytours parsingCityTours = new XmlPullParsingCitytours();
                cityTourList = parsingCityTours.parse(is, langCode);
            } catch (IllegalStateException ex) {
                // do nothing
            }

            Log.i(TAG, "Found " + cityTourList.size() + " city tours in content package.");

            success = true;
        } catch (IllegalStateException ex) {
            // Reached when any required file is missing. Fields assigned before the failure keep
            // their new values. The toast is posted as an event because this runs off the main
            // thread.
            Log.e(TAG, "XML Parsing failed. Message: " + ex.getMessage());
            EventBus.getDefault().post(new ToastMessageEvent(getString(R.string.data_error)));
            success = false;
        }
        return success;
    }

    /**
     * Obtain the XML input stream to the named XML, expecting it either in the application root folder or the xmls sub-folder.
     *
     * @param xmlName The name of the XML file.
     * @return The InputStream to the XML.
     */
    private InputStream getXmlInputStream(String xmlName) throws IllegalStateException {
        return getXmlInputStream(xmlName, null);
    }

    /**
     * Obtain the XML input stream to the named XML, expecting it in the given custom sub-folder if one is given,
     * otherwise in the root folder or the xmls sub-folder.
     *
     * @param xmlName      The name of XML file.
     * @param customFolder The name of a custom folder to look in, or null.
     * @return The InputStream to the XML.
     */
    private InputStream getXmlInputStream(String xmlName, String customFolder) throws IllegalStateException {

        StorageHelper storageHelper = new StorageHelper(this);
        try {

            if (customFolder != null) {
                File f = storageHelper.getFileAsset(customFolder + File.separator + xmlName);
                return f.canRead() ? new FileInputStream(f) : null;
            } else {

                File f = storageHelper.getFileAsset(xmlName);
                if (f.canRead()) {
                    Log.d(TAG, "Found XML for '" + xmlName + "' in content package (root folder)");
                    return new FileInputStream(f);
                } else {
                    // check xml sub folder if file could not be read in root folder
                    f = storageHelper.getFileAsset("xmls" + File.separator + xmlName);

                    if (f.canRead()) {
                        Log.d(TAG, "Found XML for '" + xmlName + "' in content package (xmls subfolder)");
                        return new FileInputStream(f);
                    } else {
                        Log.d(TAG, "Could not find XML for '" + xmlName + "' in content package. Aborting.");
                        throw new IllegalStateException("XML for '" + xmlName + "' in content package not found.");
                    }
                }
            }
        } catch (IOException ex) {
            Log.e(TAG, "Could not access file '" + xmlName + "'", ex);
        } catch (NullPointerException ex) {
            // do nothing
        }

        return null;
    }

    /**
     * Reads jsons/<assetName> from the content package. A JSON syntax error and any other failure,
     * such as a missing file, both give null, each with its own warning.
     */
    public static JSONArray getJSONArrayFromAsset(String assetName, Context ctx) {

        StorageHelper helper = new StorageHelper(ctx);
        try {

            File f = helper.getFileAsset("jsons" + File.separator + assetName);
            String json = getStringFromFile(f);

            return new JSONArray(json);

        } catch (JSONException e) {
            Log.w(TAG, "couldnt parse '" + assetName + "'");
            return null;
        } catch (Exception e) {
            Log.w(TAG, "asset '" + assetName + "' not found in package.");
            return null;
        }
    }

    /**
     * The stream is closed only after conversion succeeds.
     */
    public static String getStringFromFile(File file) throws Exception {
        FileInputStream fin = new FileInputStream(file);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }

    /**
     * Reads line by line with the platform default charset and appends "\n" after every line, so
     * "a\r\nb" becomes "a\nb\n": line endings are normalized and a final newline is always
     * present.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Parse the main visual tour data.
     */
    public void parseVisualTour() {
        // parse visual tour menu linking to the actual per-POI touch points
        InputStream is = getXmlInputStream("visual_tour.xml");
        this.visualTourList = parseVisualTourGeneric(is);
    }

    /**
     * Parse the per-POI touch point contents for the given POI.<br>
     * These are displaed in addition to the actual main visual tour contents.
     *
     * @param xmlFileName The filename of the XML to parse.
     * @param poi         The Poi for which to parse the contents.
     */
    public void parsePoiTouchPoints(String xmlFileName, Poi poi) {

        // parse visual tour menu linking to the actual per-POI touch points
        InputStream is = getXmlInputStream(xmlFileName, "poi_touchpoints");
        if (is == null) {

            Log.w(TAG, "missing poi touchpoints xml: " + xmlFileName);

        } else {

            ArrayList<VisualTourItem> touchPointList = parseVisualTourGeneric(is);

            // items sharing the image of an existing touch point are linked to it as subitems
            for (VisualTourItem tmpItem : touchPointList) {

                // check if an existing touch point has a matching image
                boolean assignedAsSubitem = false;

                // poi.touchPoints grows inside the outer loop, so later items in the same file are
                // compared with earlier ones too. For example, items A, B and C where C has A's
                // image give touch points A and B, with C as a sub-item of A. An item whose image
                // matches several touch points is added to each of them.
                for (VisualTourItem mainItem : poi.touchPoints) {
                    if (mainItem.image != null && tmpItem.image != null && mainItem.image.equals(tmpItem.image)) {
                        mainItem.subItems.add(tmpItem);
                        assignedAsSubitem = true;
                    }
                }

                if (!assignedAsSubitem) {
                    poi.touchPoints.add(tmpItem);
                }
            }
        }
    }

    /**
     * Parse the per-district visual tour contents for the given district.
     *
     * @param xmlFileName The filename of the XML to parse.
     * @param district    The District for which to parse the contents.
     */
    public void parseDistrictVisualTour(String xmlFileName, District district) {

        // open the district visual tour xml
        InputStream is = getXmlInputStream(xmlFileName, "district_visual_tours");
        if (is == null) {
            Log.w(TAG, "missing district visual tour xml: " + xmlFileName);
        }
    }

    /**
     * Parse the given input stream as a visual tour xml.
     *
     * @param is The input stream.
     * @return A parsed ArrayList of VisualTourItems.
     */
    public ArrayList<VisualTourItem> parseVisualTourGeneric(InputStream is) {
        String langCode = Locale.getDefault().getLanguage().substring(0, 2);
        XmlPullParsingVisualTour parsingVisualTour = new XmlPullParsingVisualTour();
        return parsingVisualTour.parse(is, langCode, this);
    }

    /**
     * Checks whether the current content package is installed already.
     *
     * @return true if the content package is installed, false if not.
     */
    public boolean checkInstall() {
        StorageHelper storageHelper = new StorageHelper(getApplicationContext());

        boolean rVal;
        if (storageHelper.isOfflineInstalled()) {
            Log.d(TAG, "checkInstall: Content package is already installed. Great!");
            rVal = true;
        } else {
            Log.d(TAG, "checkInstall: Content package is not yet installed.");
            rVal = false;
        }
        return rVal;
    }

    /**
     * Fetches info about available updates of the content package.
     *
     * @return The result object describing any potential updates for the installed content package.
     */
    public AppUpdateInfo getAppUpdateInfo(String mode) {
        DataHandlerOnline dataHandler = new DataHandlerOnline(getApplicationContext());

        Log.d(TAG, "Trying to download app update info");
        StorageHelper storageHelper = new StorageHelper(this);
        String versionFrom = storageHelper.getOfflineVersionName(1L);
        String uid = GcmCommunicator.getRegistrationId(getBaseContext());

        // wait until premium check is finished
        while (!premiumQueryFinished) {
            try {
                Log.v(TAG, "Sleeping 300ms to wait for PremiumQuery to finish");
                Thread.sleep(300); // ...milliseconds
            } catch (InterruptedException e) {
                Log.e(TAG, "Thread could not sleep", e);
            }
        }
        Log.d(TAG, "PremiumQuery finished or arborted. Working with isPremium=" + isPremium);

        // The request counts as crucial when mode is "Installation" in any letter case.
        boolean crucial = mode.equalsIgnoreCase("Installation");

        boolean onlineOk = false;
        // Messeguide apps always send onlineOk as false, whatever the preference says.
        if (appType != Constants.AppType.MESSEGUIDE_APP) {
            onlineOk = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean(getString(R.string.PREF_ONLINE_MODE), false);
        }

        AppUpdateInfo appUpdateInfo = dataHandler.downloadAppUpdateInfo(1L, this.isPremium, onlineOk, versionFrom, uid, crucial);

        if (appUpdateInfo != null) {
            Log.d(TAG, "AppUpdateInfo has been downloaded successfully.");
        } else {
            Log.e(TAG, "The content package info could not be downloaded");
            appUpdateInfo = null;
        }

        return appUpdateInfo;
    }

    /**
     * Installs the content package described by appUpdateInfo into the local data storage.
     *
     * @param appUpdateInfo The info object containing the update info data.
     * @return true if successful, false if not.
     */
    public boolean installContentPackage(AppUpdateInfo appUpdateInfo, String mode) {
        DataHandlerOnline dataHandler = new DataHandlerOnline(getApplicationContext());
        if ("Installation".equals(mode)) {

            Log.d(TAG, "Trying to install " + (this.isPremium ? "premium" : "free") + " content package");
            if (dataHandler.installOfflinePackage(1L, appUpdateInfo, this.isPremium)) {
                Log.d(TAG, "Content package has been installed successfully.");
                // After a successful premium install, the pending premium-download flag is
                // cleared.
                if (this.isPremium) {
                    PersistentStorageHandler.setPremiumDownloadOutstanding(this, false);
                }
                return true;
            }
        } else if ("Update".equals(mode)) {

            Log.d(TAG, "Trying to update content package");
            if (dataHandler.updateOfflinePackage(1L, appUpdateInfo, this.isPremium)) {
                Log.d(TAG, "Content package has been installed successfully.");
                return true;
            }

        } else {
            Log.e(TAG, "Unknown install mode=" + mode);
        }

        // Any mode other than "Installation", including an unknown one, is reported as a failed
        // update.
        Log.e(TAG, "The content package failed to " + ("Installation".equals(mode) ? "install" : "update"));
        return false;
    }

    // GETTERS
    public ArrayList<CityTour> getCityTourList() {
        // just return tours with more than 1 POI
        ArrayList<CityTour> rVal = new ArrayList<CityTour>();
        for (CityTour cityTour : cityTourList) {
            if (cityTour.getPois(this).size() > 1) {
                rVal.add(cityTour);
            }
        }
        return rVal;
    }

    public List<Cuisine> getCuisineList() {
        return cuisineList;
    }

    public List<Category> getCategories() {
        return categories;
    }

    /**
     * Returns a new list: the parsed categories followed by three synthetic ones, city tours,
     * around me and the personal section, each with identical English and localized names.
     */
    public List<Category> getCategoriesForMesseGuideCityGuide() {
        // these subcategories are only used for MG itself. So we fake a couple of categories
        ArrayList<Category> rVal = new ArrayList<Category>();
        rVal.addAll(categories);

        Category cityTourCategory = new Category();
        cityTourCategory.englishName = getString(R.string.LOC_MESSEGUIDE_CITYTOURS_TITLE).toUpperCase();
        cityTourCategory.localizedName = cityTourCategory.englishName;
        rVal.add(cityTourCategory);

        Category aroundMeCategory = new Category();
        aroundMeCategory.englishName = getString(R.string.LOC_AROUND_ME_TITLE).toUpperCase();
        aroundMeCategory.localizedName = aroundMeCategory.englishName;
        rVal.add(aroundMeCategory);

        Category favoritesCategory = new Category();
        favoritesCategory.englishName = getPersonalSectionTitle();
        favoritesCategory.localizedName = favoritesCategory.englishName;
        rVal.add(favoritesCategory);

        return rVal;
    }

    /**
     * Copies the POI values into a new list on each call, so callers can change the list without
     * affecting poiMap.
     */
    public ArrayList<Poi> getAllPois() {
        ArrayList<Poi> pois = new ArrayList<Poi>();
        final int size = poiMap.size();
        for (int i = 0; i < size; i++) {
            pois.add(poiMap.valueAt(i));
        }
        return pois;
    }

    /**
     * Case-insensitive substring match on title, cuisine, district and restaurant type, using
     * default-locale upper-casing; e.g. "bar" matches a title "Sky Bar". An empty identifier
     * matches every POI that has a title.
     */
    public List<Poi> getPoisForSearch(String identifier) {
        List<Poi> matchingPois = new ArrayList<Poi>();
        identifier = identifier.toUpperCase();

        // Search benchmarking
        long starttime = System.currentTimeMillis();
        Log.v(TAG, "Starting search for '" + identifier);

        // The else-if chain adds each POI at most once, even when several fields match.
        for (Poi poi : getAllPois()) {
            if (poi.title != null && poi.title.toUpperCase().contains(identifier)) {
                matchingPois.add(poi);
            } else if (poi.cuisine_loc != null && poi.cuisine_loc.toUpperCase().contains(identifier)) {
                matchingPois.add(poi);
            } else if (poi.district != null && poi.district.toUpperCase().contains(identifier)) {
                matchingPois.add(poi);
            } else if (poi.restaurantType != null && poi.restaurantType.toUpperCase().contains(identifier)) {
                matchingPois.add(poi);
            }
        }

        // Search benchmarking
        long endtime = System.currentTimeMillis();
        float runtime = (endtime - starttime);
        Log.v(TAG, "Search done after " + runtime / 1000 + " secs with " + matchingPois.size() + " results");

        return matchingPois;
    }

    /**
     * Returns null and logs an error when no POI has this ID.
     */
    public Poi getPoi(Integer ID) {
        Poi poi = poiMap.get(ID);
        if (poi == null) Log.e(TAG, "No POI found for ID=" + ID);
        return poi;
    }

    /**
     * Averages all POI coordinates and converts them to microdegrees; e.g. latitudes 48.0 and 48.2
     * average to 48.1, giving 48100000. Summing in float can cost precision when there are many
     * POIs.
     */
    public GeoPoint getCityCenter() {

        float[] centerGeo = new float[2];
        centerGeo[0] = 0;
        centerGeo[1] = 0;
        for (Poi poi : getAllPois()) {
            centerGeo[0] += poi.latitude;
            centerGeo[1] += poi.longitude;
        }
        int poiCount = getAllPois().size();
        centerGeo[0] /= poiCount;
        centerGeo[1] /= poiCount;

        Log.i(TAG, "calculated city center lat: " + centerGeo[0] + " lon: " + centerGeo[1]);
        return new GeoPoint((int) (centerGeo[0] * 1e6), (int) (centerGeo[1] * 1e6));
    }

    public LinkedHashMap<String, Fair> getFairList() {
        return fairList;
    }

    public CityInfos getCityInfos() {
        return cityInfos;
    }

    /**
     * Set in setup only when the configured locale's language differs from the chosen one; it
     * stays null otherwise.
     */
    private Locale overrideLocale = null;

    public Locale getOverrideLocale() {
        return this.overrideLocale;
    }

    /**
     * True once any UpdateCheckDoneEvent has been posted sticky on the default bus; its content is
     * not examined.
     */
    public boolean isUpdateCheckDone() {
        UpdateCheckDoneEvent stickyEvent = EventBus.getDefault().getStickyEvent(UpdateCheckDoneEvent.class);
        return stickyEvent != null;
    }

    /**
     * All four conditions must hold. A failed GCM connection counts the same as a successful
     * registration, so a push failure does not block readiness.
     */
    public boolean isReady() {
        boolean gcmOk = GcmCommunicator.isRegistered(getBaseContext()) || isGcmConnectFailed();
        boolean ready = dataLoaded && isUpdateCheckDone() && premiumQueryFinished && gcmOk;

        Log.v(TAG, ready
                        ? "App is ready, everything is loaded and set up."
                        : "App is not ready yet. Status: [" +
                        "dataLoaded=" + dataLoaded +
                        ", isUpdateCheckDone()=" + isUpdateCheckDone() +
                        ", premiumQueryFinished=" + premiumQueryFinished +
                        ", gcmRegistrationFinished=" + gcmOk +
                        "]"
        );
        return ready;
    }

    public boolean isPremiumQueryFinished() {
        return premiumQueryFinished;
    }

    /**
     * Always returns a valid accessible list. If colorList in GuideApplication
     * has fewer than three entries we return them followed by black default entries, five in all.
     */
    public ArrayList<ColorScheme> getColorScheme() {
        // Black fallback entries, up to five, keep index 1 (menu buttons) and index 2 (Messeguide
        // tint) valid. The fallback list is new on each call and starts with the parsed entries,
        // while a parsed list with all three is returned as is.
        if (colorList != null && colorList.size() > 2) {
            return colorList;
        } else {
            ArrayList<ColorScheme> emptyArrayList = new ArrayList<ColorScheme>();
            if (colorList != null) {
                emptyArrayList.addAll(colorList);
            }
            while (emptyArrayList.size() < 5) {
                emptyArrayList.add(new ColorScheme("0,0,0"));
            }
            return emptyArrayList;
        }
    }

    public ArrayList<District> getDistrictList() {
        return districtList;
    }

    /**
     * Linear search by ID; returns null when no district has this ID.
     */
    public District getDistrict(int ID) {
        for (District district : districtList) {
            if (district.id == ID) {
                return district;
            }
        }
        return null;
    }

    /**
     * Splits the POIs, filtered by IDs when that list is non-empty, into listCount consecutive
     * lists, and the last list takes the remainder. For example, 10 POIs and 3 lists give sizes 3,
     * 3 and 4.
     */
    public ArrayList<ArrayList<Poi>> getSplitPoiLists(int listCount, List<Integer> IDs) {

        ArrayList<ArrayList<Poi>> rList = new ArrayList<ArrayList<Poi>>();
        ArrayList<Poi> allPois = getAllPois();

        // filter all pois by query id list :)
        if (IDs != null && !IDs.isEmpty()) {
            ArrayList<Poi> filteredPois = new ArrayList<Poi>();
            for (Poi poi : allPois) {
                if (IDs.contains(poi.id)) {
                    filteredPois.add(poi);
                }
            }
            allPois = filteredPois;
        }

        int itemsPerList = allPois.size() / listCount;

        // With fewer POIs than lists each list gets one POI: 2 POIs and 3 lists give sizes 1, 1
        // and 0.
        if (itemsPerList == 0) {
            itemsPerList = 1;
        }

        for (int i = 0; i < listCount; i++) {
            try {
                if (i == listCount - 1) {
                    rList.add(new ArrayList<Poi>(allPois.subList(i * itemsPerList, allPois.size())));
                } else {
                    rList.add(new ArrayList<Poi>(allPois.subList(i * itemsPerList, (i + 1) * itemsPerList)));
                }
            } catch (Exception e) {
                // do nothing
                rList.add(new ArrayList<Poi>());
            }
        }

        return rList;
    }

    public Advertisement getMenuAdvertisement() {
        return advertisement;
    }

    /**
     * Reports only whether an active network is connected, not whether a server can be reached.
     */
    public boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Builds the event feed address from the non-localized city name.
     */
    public String getMesseguideEventApiUrl() {
        String cityName = getString(R.string.city_name_non_localized);
        String mgEventPath = "http://fairs.eventhost.example/munich/events/jsonevents_" + cityName + ".php";
        return mgEventPath;
    }

    /**
     * Builds the main menu in this order: dynamic items without lowerPosition, the fixed entries
     * for the app type, dynamic items with lowerPosition, then the optional premium button and "my
     * apps" entry. App types not listed in the switch get only the personal section and settings
     * entries.
     */
    public ArrayList<DynamicMenuItem> getMenuItems() {
        ArrayList<DynamicMenuItem> menuItems = new ArrayList<DynamicMenuItem>();
        ArrayList<String> menuItemTitles = new ArrayList<String>();

        switch (appType) {
            case COOL_CITIES_APP:
            case COOL_ESCAPES_DESTINATION_APP:
                menuItemTitles.add(getSecondaryCategorizationTitle()); // normal categories
                menuItemTitles.add(getAroundMeTitle());
                menuItemTitles.add(getGeoCategorizationTitle()); // geo categories
                if (getCityTourList().size() > 0) {
                    menuItemTitles.add(getCityWalksTitle());
                }
                menuItemTitles.add(getVisualTourTitle());
                break;
            case HOTELS_APP:
                menuItemTitles.add(getWorldMapTitle());
                menuItemTitles.add(getGeoCategorizationTitle());
                // A hotel app with a single world area does not get the world areas entry.
                if (categories.size() > 1) {
                    menuItemTitles.add(getSecondaryCategorizationTitle());
                }
                // Two internal IDs drop one entry each: golfresorts loses hotel types and
                // luxuryhotels loses price ranges.
                if (!getString(R.string.internal_id).equalsIgnoreCase("golfresorts")) {
                    menuItemTitles.add(getHotelTypesTitle());
                }
                if (!getString(R.string.internal_id).equalsIgnoreCase("luxuryhotels")) {
                    menuItemTitles.add(getPriceRangesTitle());
                }
                menuItemTitles.add(getGalleryTitle());
                break;
            default:
                break;
        }
        menuItemTitles.add(getPersonalSectionTitle());

        menuItemTitles.add(getSettingsTitle());

        // just always show the ad items even if there are no real items in the lists
        if (dynamicMainMenuItems == null) {
            dynamicMainMenuItems = new ArrayList<DynamicMenuItem>();
        }

        for (DynamicMenuItem item : dynamicMainMenuItems) {
            if (!item.lowerPosition) {
                menuItems.add(item);
            }
        }

        for (String title : menuItemTitles) {
            menuItems.add(new DynamicMenuItem(title.toUpperCase(), getMainAppFont()));
        }

        for (DynamicMenuItem item : dynamicMainMenuItems) {
            if (item.lowerPosition) {
                menuItems.add(item);
            }
        }

        // The premium button appears only when the user is not premium, the isSamsungApp flag is
        // false and SKU details were loaded from a successful inventory query.
        if (isPremium || isSamsungApp || getPremiumSkuDetails() == null) {

            if (isPremium) {
                // the user already bought the premium content. Dont show him any purchase stuff.
                Log.i(TAG, "Not showing the 'BUY Premium' button because the user already bought it.");
            } else if (isSamsungApp) {
                // the Samsung version is always premium. Dont show the user any buy stuff
                Log.i(TAG, "Not showing the 'BUY Premium' button because the app runs as Samsung version (always premium).");
            } else {
                // else the details couldnt be loaded. bad play connection or no in app item configured
                Log.i(TAG, "Not showing the 'BUY Premium' button because details of the in-app item couldn't be loaded.");
            }
        } else {
            Log.d(TAG, "Showing the 'BUY Premium' button.");

            // getColorScheme always has at least three entries, so index 1 exists even when
            // colors.xml provided fewer.
            DynamicMenuItem adItem = new DynamicMenuItem(getPremiumButtonTitle().toUpperCase(), getMainAppFont(), getColorScheme().get(1).colorInt);
            menuItems.add(adItem);
        }

        if (appDescriptions == null || appDescriptions.isEmpty()) {
            Log.i(TAG, "Not displaying my Acme apps menu entry since there was no info parsed from content package.");
        } else {
            DynamicMenuItem adItem = new DynamicMenuItem(getMyAppsTitle().toUpperCase(), getMainAppFont(), getColorScheme().get(1).colorInt);
            menuItems.add(adItem);
        }

        return menuItems;
    }

    // LOCALIZATION
    public String getDistanceUnit() {
        // setup stores a default on first launch, so the fallback here only matters if that stored
        // value is removed.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getString(getString(R.string.PREF_MEASURE_UNIT_USER_CHOICE_KEY), getString(R.string.PREF_MEASURE_UNIT_DEFAULT));
    }

    /**
     * For cool cities apps this combines the localized "my" prefix with the localized city name,
     * e.g. "MY " plus the city; other app types use the favorites title. Both are upper-cased.
     */
    public String getPersonalSectionTitle() {
        return (appType == Constants.AppType.COOL_CITIES_APP)
                ? getLocalizationForKey("LOC_MY").toUpperCase() + " " + getString(R.string.city_name_localized).toUpperCase()
                : getLocalizationForKey("LOC_MY_FAVORITES").toUpperCase();
    }

    /**
     * Each app type gets its own key; app types not listed use the district wording.
     */
    public String getGeoCategorizationTitle() {
        String rVal;
        switch (appType) {
            case COOL_CITIES_APP:
                rVal = getLocalizationForKey("LOC_EXPLORE_BY_DISTRICT");
                break;
            case COOL_ESCAPES_DESTINATION_APP:
                rVal = getLocalizationForKey("LOC_EXPLORE_BY_REGION");
                break;
            case HOTELS_APP:
                rVal = getLocalizationForKey("LOC_EXPLORE_BY_COUNTRY");
                break;
            case RESTAURANTS_APP:
            case SHOPS_APP:
                rVal = getLocalizationForKey("LOC_EXPLORE_BY_CITY");
                break;
            default:
                rVal = getLocalizationForKey("LOC_EXPLORE_BY_DISTRICT");
                break;
        }

        return rVal.toUpperCase();
    }

    public String getSecondaryCategorizationTitle() {
        String rVal;
        switch (appType) {
            case HOTELS_APP:
                rVal = getLocalizationForKey("LOC_EXPLORE_WORLD_AREAS");
                break;
            case RESTAURANTS_APP:
                rVal = getLocalizationForKey("LOC_EXPLORE_CUISINES");
                break;
            default:
                rVal = getLocalizationForKey("LOC_EXPLORE_CATEGORIES");
                break;
        }
        return rVal.toUpperCase();
    }

    public String getPremiumButtonTitle() {
        return getLocalizationForKey("LOC_GET_PREMIUM_BUTTON_TITLE");
    }

    public String getMyAppsTitle() {
        return getLocalizationForKey("LOC_MY_OBBETO_APPS");
    }

    public String getSettingsTitle() {
        return getLocalizationForKey("LOC_SETTINGS_AND_MORE");
    }

    public String getAroundMeTitle() {
        return getLocalizationForKey("LOC_AROUND_ME_TITLE");
    }

    public String getCityWalksTitle() {
        return getLocalizationForKey("LOC_CITY_WALKS_TITLE");
    }

    public String getVisualTourTitle() {
        return getLocalizationForKey("LOC_VISUAL_TOUR_TITLE");
    }

    public String getWorldMapTitle() {
        return getLocalizationForKey("LOC_EXPLORE_BY_MAP");
    }

    public String getGalleryTitle() {
        return getLocalizationForKey("LOC_EXPLORE_GALLERY");
    }

    public String getHotelTypesTitle() {
        return getLocalizationForKey("LOC_EXPLORE_HOTEL_TYPES");
    }

    public String getPriceRangesTitle() {
        return getLocalizationForKey("LOC_EXPLORE_PRICE_RANGES");
    }

    /**
     * Set by the setup handler after a full parse; resetData clears it.
     */
    private boolean dataLoaded = false;
    /**
     * Stops a second setup event from parsing while one is running; only resetData clears it.
     */
    private boolean isParsing = false;

    /**
     * Created only when checkInventory starts a billing query; onTerminate disposes it and sets it
     * to null.
     */
    public IabHelper mHelper;

    public static final int RC_REQUEST = 10001; // (arbitrary) request code for the purchase flow

    public boolean isPremium = false;
    public boolean isSamsungApp = false;

    /**
     * Set only by a successful inventory query; stays null otherwise, and getPremiumSkuDetails
     * then returns null.
     */
    Inventory inAppInventory;

    /**
     * Becomes true on every premium path: the Messeguide resource, the isSamsungApp flag, a stored
     * purchase, a failed billing setup, or a finished inventory query. getAppUpdateInfo and
     * isReady wait on it.
     */
    private boolean premiumQueryFinished = false;
    private boolean gcmConnectFailed = false;

    /**
     * Messeguide apps take premium from a boolean resource. Other apps use the isSamsungApp flag,
     * then a stored purchase, and only then an asynchronous billing query whose listener sets
     * premiumQueryFinished later.
     */
    public void checkInventory() {

        if (appType != Constants.AppType.MESSEGUIDE_APP) {

            try {
                // A build without this boolean resource throws NotFoundException, which is treated
                // as false.
                isSamsungApp = getResources().getBoolean(R.bool.is_samsung_app);

                Log.d(TAG, "Samsung app mode set. isSamsungApp=" + isSamsungApp);
            } catch (Resources.NotFoundException e) {
                isSamsungApp = false;
                Log.d(TAG, "Samsung app mode not set. Defaulting setting to isSamsungApp=false");
            }

            if (isSamsungApp) {
                isPremium = true;
                premiumQueryFinished = true;
                Log.d(TAG, "Samsung app mode forces setting isPremium=true");
            } else {

                // A stored purchase skips the billing query altogether, so mHelper stays null and
                // inAppInventory stays unset.
                if (PersistentStorageHandler.isPremium(this)) {
                    isPremium = true;
                    premiumQueryFinished = true;

                    Log.d(TAG, "User has previously purchased premium content, isPremium=true");
                } else {
                    // The key is built from two string resources by getPlayStorePublicKey.
                    String base64EncodedPublicKey = getPlayStorePublicKey();

                    // Create the helper, passing it our context and the public key to verify signatures with
                    Log.d(TAG, "Setting up IabHelper with play store key: " + base64EncodedPublicKey);
                    mHelper = new IabHelper(this, base64EncodedPublicKey);

                    // Start setup. This is asynchronous and the specified listener
                    // will be called once setup completes.
                    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                        @Override
                        public void onIabSetupFinished(IabResult result) {
                            Log.d(TAG, "IabHelper setup finished.");

                            if (!result.isSuccess()) {
                                // Oh noes, there was a problem.
                                Log.e(TAG, "Error setting up in-app billing");

                                // A failed setup still marks the query finished so waiting code
                                // can continue; isPremium keeps its earlier false value.
                                premiumQueryFinished = true;
                            } else {
                                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                                Log.d(TAG, "Setup successful. Now querying inventory.");
                                List<String> skuList = new ArrayList<String>();
                                skuList.add("premium");
                                // Queries the "premium" SKU with details, so getPremiumSkuDetails
                                // can show the purchase button.
                                mHelper.queryInventoryAsync(true, skuList, mGotInventoryListener);
                            }
                        }
                    });
                }

            }
        } else {
            // the Messeguide app gets its premium state from the build config booleans
            premiumQueryFinished = true;
            // Here premiumQueryFinished is set before isPremium.
            isPremium = getResources().getBoolean(R.bool.premium);
        }
    }

    /**
     * Returns null until a successful inventory query has run, or when the inventory has no
     * "premium" SKU; getMenuItems then hides the purchase button.
     */
    public SkuDetails getPremiumSkuDetails() {
        SkuDetails skuDetails = null;
        String sku = "premium";

        if (inAppInventory != null) {
            skuDetails = inAppInventory.getSkuDetails(sku);
        }

        if (skuDetails == null && !isSamsungApp) {
            Log.w(TAG, "this apk is for the google play store, but no premium purchase has been set up for it yet!");
        }

        return skuDetails;
    }

    /**
     * Completes the billing query started in checkInventory and always ends by setting
     * premiumQueryFinished.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            if (result.isFailure()) {
                Log.e(TAG, "Failed to query inventory: " + result + " tyring to get premium from storage");
                // On failure the stored flag decides, so a purchase saved earlier still counts.
                isPremium = PersistentStorageHandler.isPremium(GuideApplication.this);
            } else {

                Log.d(TAG, "Query inventory was successful.");

                inAppInventory = inventory;
                // Do we have the premium upgrade?
                isPremium = inAppInventory.hasPurchase("premium");

                // Only a positive result is saved, so a stored premium flag is never cleared here.
                if (isPremium) {
                    // save this on the device so we dont need to query google play again
                    PersistentStorageHandler.savePremium(GuideApplication.this, true);
                }

            }

            Log.d(TAG, "User is " + (isPremium ? "PREMIUM" : "NOT PREMIUM"));
            premiumQueryFinished = true;

        }
    };

    /**
     * Lets isReady treat a failed GCM connection as finished.
     */
    public void setGCMfailed(boolean failed) {
        gcmConnectFailed = failed;
    }

    public boolean isGcmConnectFailed() {
        return gcmConnectFailed;
    }

    /**
     * Calls Installation.id and logs what it returns.
     */
    private void generateUUID() {
        Log.d(TAG, "Created/Loaded UUID=" + Installation.id(GuideApplication.this));
    }

    /**
     * Concatenates the two parts in order.
     */
    private String getPlayStorePublicKey() {
        return getString(R.string.google_play_key_part_1) + getString(R.string.google_play_key_part_2);
    }

    /**
     * Tint the given drawable in the app color scheme
     *
     * @param drawable The source drawable.
     * @return The tinted result drawable.
     */
    public Drawable drawableWithAppColor(Drawable drawable) {
        // Messeguide apps tint with color index 2 and all others with index 0; the getColorScheme
        // fallback keeps both indexes valid.
        int colorSchemeIndex = appType == Constants.AppType.MESSEGUIDE_APP ? 2 : 0;
        int thisAppColor = getColorScheme().get(colorSchemeIndex).colorInt;
        return drawableWithColor(drawable, thisAppColor);
    }

    /**
     * Tint the given drawable in the color of the given category
     *
     * @param drawable The source drawable.
     * @return The tinted result drawable.
     */
    public Drawable drawableWithCategoryColor(Drawable drawable, Category category) {
        // The category's color without alpha is applied through the same MULTIPLY filter.
        int categoryColor = category.backgroundColor_noAlpha;
        return drawableWithColor(drawable, categoryColor);
    }

    /**
     * Tint the given drawable with the given color
     *
     * @param drawable The source drawable.
     * @param color    The color to tint the source drawable with.
     * @return The tinted result drawable.
     */
    private Drawable drawableWithColor(Drawable drawable, int color) {
        // mutate() keeps the filter from spreading to other drawables that share this resource's
        // state. MULTIPLY scales each channel, so white areas take on the color and black areas
        // stay black.
        drawable.mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        return drawable;
    }

    /**
     * Only three fixed IDs map to price category titles; any other ID yields an empty string.
     */
    public String getPriceCatNameForId(int ID) {
        String priceName;
        switch (ID) {
            case 21879:
                priceName = getLocalizationForKey("LOC_PRICE_CAT_BUDGET");
                break;
            case 21880:
                priceName = getLocalizationForKey("LOC_PRICE_CAT_MODERATE");
                break;
            case 21881:
                priceName = getLocalizationForKey("LOC_PRICE_CAT_LUXURY");
                break;
            default:
                priceName = "";
        }
        return priceName;
    }

    /**
     * CMS localizations take precedence over the bundled string resources. The result is null when
     * the key exists in neither.
     */
    public String getLocalizationForKey(String localizationKey) {
        if (localizations != null) {
            String loc = localizations.get(localizationKey);
            if (loc != null) {
                return loc;
            }
        }

        return getStringResourceByKey(localizationKey);
    }

    private String getStringResourceByKey(String resourceKey) {
        String value = null;
        // getIdentifier returns 0 for an unknown name, and getString(0) throws NotFoundException,
        // which leads to the null return.
        int resID = getResources().getIdentifier(getPackageName() + ":" + "string/" + resourceKey, null, null);
        try {
            value = getString(resID);
        } catch (Resources.NotFoundException ex) {
            Log.d(TAG, "Resource not found exception for key: " + resourceKey);
        }
        return value;
    }

    /**
     * Runs on an EventBus background thread and does nothing when offline. It fetches the image
     * with the flag set to false, whereas getCachedWebImage passes true.
     */
    public void onEventAsync(CacheWebImageEvent event) {
        if (isOnline()) {
            DataHandlerOnline dataHandlerOnline = new DataHandlerOnline(getBaseContext());
            dataHandlerOnline.getOnlineImage(event.imageUrl, false);
        }
    }

    /**
     * Calls the online image handler directly on the caller's thread and returns its bitmap.
     */
    public static Bitmap getCachedWebImage(Context ctx, String imageUrl) {
        DataHandlerOnline dataHandlerOnline = new DataHandlerOnline(ctx);
        return dataHandlerOnline.getOnlineImage(imageUrl, true);
    }

    /**
     * Reset the data state flags so that the data can be prepared again.
     */
    public void resetData() {
        // Clears only the flags and the localizations. The parsed lists stay until the next parse
        // replaces them.
        isParsing = false;
        dataLoaded = false;
        localizations = null;
    }
}
