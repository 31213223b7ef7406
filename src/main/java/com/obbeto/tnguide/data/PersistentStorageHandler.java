/*
 * Keeps the app's on-device state in Android SharedPreferences, spread over several preference
 * files: an offline cache holding event lists per location, an image event list, news, tour ids
 * and a download size, plus separate files for favourites, list filters, a menu string, user
 * settings and two premium flags. Object lists are stored as Gson JSON strings; id lists are
 * stored as delimited text ("3;7;" for favourites, "3,7," for tours). Every add or remove reads
 * the stored list, changes it in memory and writes the whole string back. Every write uses
 * commit(), which blocks until the data is stored. There is no in-memory state between calls.
 */
package com.obbeto.tnguide.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.obbeto.tnguide.entities.Event;
import com.obbeto.tnguide.entities.EventWithImage;
import com.obbeto.tnguide.entities.News;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Declared abstract and holding only static members, so callers use its methods without creating
 * an instance.
 */
public abstract class PersistentStorageHandler {

    /**
     * This and KEY_OFFLINE_CACHE, KEY_FAVORITE_CACHE, KEY_FILTER_CACHE, KEY_MENU_OFFLINE_CACHE and
     * PREMIUM_CACHE are passed to getSharedPreferences as preference file names, not as keys
     * inside a file.
     */
    private static final String USER_SETTINGS = "USER_SETTINGS";
    private static final String KEY_FIRST_TOUR = "KEY_FIRST_TOUR";
    private static final String TAG = PersistentStorageHandler.class.getName();
    private static final String KEY_MY_TOUR_IDS = "KEY_MY_TOUR_IDS";
    private static final String KEY_OFFLINE_CACHE = "KEY_OFFLINE_CACHE";
    /**
     * Each location name accepted by getCachedEventList and saveCachedEventList has its own key,
     * so each location's list is stored and replaced on its own.
     */
    private static final String KEY_EVENT_LIST_MMI = "KEY_EVENT_LIST_MMI";
    private static final String KEY_EVENT_LIST_ICM = "KEY_EVENT_LIST_ICM";
    private static final String KEY_EVENT_LIST_MOC = "KEY_EVENT_LIST_MOC";
    private static final String KEY_EVENT_LIST_CNCC = "KEY_EVENT_LIST_CNCC";
    private static final String KEY_EVENT_LIST_CIEC = "KEY_EVENT_LIST_CIEC";
    private static final String KEY_EVENT_LIST_SNIEC = "KEY_EVENT_LIST_SNIEC";
    private static final String KEY_EVENT_LIST_ALL = "KEY_EVENT_LIST_ALL";

    private static final String KEY_EVENT_LIST_IMAGES = "KEY_EVENT_LIST_IMAGES";
    private static final String KEY_FAVORITE_CACHE = "KEY_FAVORITE_CACHE";
    private static final String KEY_FAVORITE_LIST = "KEY_FAVORITE_LIST";
    private static final String KEY_FILTER_CACHE = "KEY_FILTER_CACHE";

    /**
     * A key prefix, not a full key: it is joined with "_" and a suffix, for example
     * "KEY_LAST_UPDATE_mmi" or "KEY_LAST_UPDATE_KEY_NEWS_LIST". The suffix is the tableName
     * exactly as passed, so "MMI" and "mmi" read the same list but have separate timestamps.
     */
    private static final String KEY_LAST_UPDATE = "KEY_LAST_UPDATE";
    private static final String KEY_NEWS_LIST = "KEY_NEWS_LIST";

    private static final String KEY_MENU_OFFLINE_CACHE = "KEY_MENU_OFFLINE_CACHE";

    private static final String KEY_DYNAMIC_MENU = "KEY_DYNAMIC_MENU";

    private static final String KEY_PREMIUM = "KEY_PREMIUM";
    private static final String PREMIUM_CACHE = "PREMIUM_CACHE";
    /**
     * Used both as the preference file name and as the key inside that file.
     */
    private static final String PREMIUM_DOWNLOAD_OUTSTANDING = "PREMIUM_DOWNLOAD_OUTSTANDING";

    private static final String KEY_LAST_DOWNLOAD_FILESIZE = "KEY_LAST_DOWNLOAD_FILESIZE";

    /**
     * One day in milliseconds, matching the System.currentTimeMillis values stored under the
     * KEY_LAST_UPDATE keys (wall-clock time, so a stamp keeps its meaning across a reboot):
     * 1000 ms per second * 86400 s = 86,400,000 ms.
     */
    private static long EVENT_LIST_MAX_CACHE = 1000l * 60l * 60l * 24l;        // 1 Day

    /**
     * @param tableName the location
     */
    public static List<Event> getCachedEventList(final Context context, final boolean hasInternet, final String tableName) {

        // The result is null whenever there is no usable cache: stale while online, missing,
        // unreadable, empty, or an unknown tableName.
        final SharedPreferences settings = context.getSharedPreferences(KEY_OFFLINE_CACHE, Context.MODE_PRIVATE);

        // A list that was never saved reads the default Long.MAX_VALUE and so never counts as old.
        // Example: saved at 1,000,000,000 ms and read at 1,090,000,000 ms gives 1,000,000,000 <
        // 1,090,000,000 - 86,400,000 = 1,003,600,000, which is true, so the list is too old.
        final boolean tooOld = settings.getLong(KEY_LAST_UPDATE + "_" + tableName, Long.MAX_VALUE) < System.currentTimeMillis() - EVENT_LIST_MAX_CACHE;

        // Drop cache content if old
        if (hasInternet && tooOld) {
            // A stale list is only rejected when a connection is available. The null return tells
            // the caller to fetch fresh data.
            Log.d(TAG, "Cached event list is too old. Not using this result and clearing cache.");
            // TODO: Clear cached data
            settings.edit().clear();
            return null;
        } else {
            // Without a connection a stale list is still loaded, because old data is preferred to
            // none.
            if (tooOld) {
                Log.d(TAG, "Cached event list is too old but will be used anyway since we don't have Internet right now.");
            } else {
                Log.d(TAG, "Cached event list is fresh enough to be loaded.");
            }
        }

        List<Event> eventList = null;
        final Gson gson = new Gson();

        try {
            // The anonymous TypeToken subclass keeps the generic type List<Event>, which Gson
            // needs in order to build Event objects rather than plain maps.
            final Type listType = new TypeToken<List<Event>>() {}.getType();
            // Names are matched ignoring case. A null tableName throws inside this try, is caught
            // by the general Exception branch below, and the method returns null.
            if (tableName.equalsIgnoreCase("mmi")) {
                eventList = gson.fromJson(settings.getString(KEY_EVENT_LIST_MMI, null), listType);
            } else if (tableName.equalsIgnoreCase("icm")) {
                eventList = gson.fromJson(settings.getString(KEY_EVENT_LIST_ICM, null), listType);
            } else if (tableName.equalsIgnoreCase("moc")) {
                eventList = gson.fromJson(settings.getString(KEY_EVENT_LIST_MOC, null), listType);
            } else if (tableName.equalsIgnoreCase("sniec")) {
                eventList = gson.fromJson(settings.getString(KEY_EVENT_LIST_SNIEC, null), listType);
            } else if (tableName.equalsIgnoreCase("cncc")) {
                eventList = gson.fromJson(settings.getString(KEY_EVENT_LIST_CNCC, null), listType);
            } else if (tableName.equalsIgnoreCase("ciec")) {
                eventList = gson.fromJson(settings.getString(KEY_EVENT_LIST_CIEC, null), listType);
            } else if (tableName.equalsIgnoreCase("all")) {
                eventList = gson.fromJson(settings.getString(KEY_EVENT_LIST_ALL, null), listType);
            } else {
                Log.d(TAG, "Eventlist not in cache");
            }
        } catch (JsonSyntaxException e) {
            // Malformed JSON is only logged; eventList stays null and the method falls through to
            // the empty-result branch.
            Log.e(TAG, "Error while unpacking JSON from prefs", e);
        } catch (Exception e) {
            Log.e(TAG, "Unknown error while unpacking JSON from prefs", e);
        }

        // An empty list is turned into null, so callers only need to test for null. A missing key
        // gives null because Gson returns null for null input.
        if (eventList != null && !eventList.isEmpty()) {
            Log.d(TAG, "Loaded " + eventList.size() + " events from cache");
        } else {
            eventList = null;
            Log.w(TAG, "EventList in cache was empty.");
        }

        return eventList;
    }

    /**
     * Serialises the whole list and replaces whatever was stored for that location, so a partial
     * list overwrites a full one.
     */
    public static boolean saveCachedEventList(final Context context, final List<Event> eventList, final String tableName) {
        final SharedPreferences settings = context.getSharedPreferences(KEY_OFFLINE_CACHE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();

        final Gson gson = new Gson();
        if (tableName.equalsIgnoreCase("mmi")) {
            editor.putString(KEY_EVENT_LIST_MMI, gson.toJson(eventList));
        } else if (tableName.equalsIgnoreCase("icm")) {
            editor.putString(KEY_EVENT_LIST_ICM, gson.toJson(eventList));
        } else if (tableName.equalsIgnoreCase("moc")) {
            editor.putString(KEY_EVENT_LIST_MOC, gson.toJson(eventList));
        } else if (tableName.equalsIgnoreCase("sniec")) {
            editor.putString(KEY_EVENT_LIST_SNIEC, gson.toJson(eventList));
        } else if (tableName.equalsIgnoreCase("cncc")) {
            editor.putString(KEY_EVENT_LIST_CNCC, gson.toJson(eventList));
        } else if (tableName.equalsIgnoreCase("ciec")) {
            editor.putString(KEY_EVENT_LIST_CIEC, gson.toJson(eventList));
        }  else if (tableName.equalsIgnoreCase("all")) {
            editor.putString(KEY_EVENT_LIST_ALL, gson.toJson(eventList));
        } else {
            Log.d(TAG, "Eventlist not cachable");
        }
        // Each list has its own timestamp, so saving one list leaves the others as old as they
        // are. It is written even when tableName matches no key.
        editor.putLong(KEY_LAST_UPDATE + "_" + tableName, System.currentTimeMillis());
        // The JSON string and the timestamp are committed together in one editor, so they are
        // stored as a pair.
        return editor.commit();
    }

    /**
     * Works like getCachedEventList but has a single list, so there is no name lookup;
     * stale-while-online, missing, unreadable and empty all give null.
     */
    public static ArrayList<EventWithImage> getCachedEventImageList(final Context context, final boolean hasInternet) {
        final SharedPreferences settings = context.getSharedPreferences(KEY_OFFLINE_CACHE, Context.MODE_PRIVATE);

        // Same freshness rule as getCachedEventList, using the image list's own timestamp.
        final boolean tooOld = settings.getLong(KEY_LAST_UPDATE + "_" + KEY_EVENT_LIST_IMAGES, Long.MAX_VALUE) < System.currentTimeMillis() - EVENT_LIST_MAX_CACHE;

        // Drop cache content if old
        if (hasInternet && tooOld) {
            Log.d(TAG, "Cached event list is too old. Not using this result and clearing cache.");
            // TODO: Clear cached data
            settings.edit().clear();
            return null;
        } else {
            if (tooOld) {
                Log.d(TAG,
                        "Cached event list is too old but will be used anyway since we don't have Internet right now.");
            } else {
                Log.d(TAG, "Cached event list is fresh enough to be loaded.");
            }
        }

        ArrayList<EventWithImage> eventList = null;
        final Gson gson = new Gson();

        try {
            final Type listType = new TypeToken<List<EventWithImage>>() {}.getType();
            // Gson builds an ArrayList for a List type by default, which is what makes this
            // assignment hold.
            eventList = gson.fromJson(settings.getString(
                    KEY_EVENT_LIST_IMAGES, null), listType);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "Error while unpacking JSON from prefs", e);
        } catch (Exception e) {
            Log.e(TAG, "Unknown error while unpacking JSON from prefs", e);
        }

        // As with the per-location lists, an empty list is reported as null.
        if (eventList != null && !eventList.isEmpty()) {
            Log.d(TAG, "Loaded " + eventList.size() + " events from cache");
        } else {
            eventList = null;
            Log.w(TAG, "EventList in cache was empty.");
            // TODO: Drop cached EventList.
        }

        return eventList;
    }

    /**
     * Storing the timestamp under the image key's own suffix is what lets getCachedEventImageList
     * judge freshness apart from the per-location lists.
     */
    public static boolean saveCachedEventImageList(final Context context, final List<EventWithImage> eventList) {
        final SharedPreferences settings = context.getSharedPreferences(KEY_OFFLINE_CACHE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();

        final Gson gson = new Gson();
        editor.putString(KEY_EVENT_LIST_IMAGES, gson.toJson(eventList));
        editor.putLong(KEY_LAST_UPDATE + "_" + KEY_EVENT_LIST_IMAGES, System.currentTimeMillis());
        return editor.commit();
    }

    /**
     * Reads ids stored as "3;7;". Because split drops trailing empty strings, this gives [3, 7].
     * Nothing stored, or "", gives an empty list and never null.
     */
    public static List<Integer> getCachedFavoriteList(final Context context) {
        final SharedPreferences settings = context.getSharedPreferences(KEY_FAVORITE_CACHE, Context.MODE_PRIVATE);

        List<Integer> events = new ArrayList<Integer>();

        // schreibe favoritenliste in einen string
        String favoriteString = settings.getString(KEY_FAVORITE_LIST, "");

        if (!favoriteString.equals("")) {
            // parse favoritenstring und speichere die ids in einem ArrayList
            String array[] = favoriteString.split(";");
            for (String id : array) {
                // A token that is not a whole number makes parseInt throw NumberFormatException,
                // which is not caught here.
                events.add(Integer.parseInt(id));
            }
        }

        return events;
    }

    /**
     * Does not check for an existing entry, so adding the same id twice stores it twice. Example:
     * "3;" plus 3 becomes "3;3;".
     */
    public static boolean addToCachedFavoriteList(final Context context, final Integer id) {
        final SharedPreferences settings = context.getSharedPreferences(KEY_FAVORITE_CACHE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();

        List<Integer> events = getCachedFavoriteList(context);
        events.add(id);

        // Each id is written with a trailing ";", which the split in getCachedFavoriteList drops
        // again when reading.
        String outString = "";

        for (Integer i : events) {
            outString += i + ";";
        }

        editor.putString(KEY_FAVORITE_LIST, outString);

        return editor.commit();
    }

    public static boolean removeFromCachedFavoriteList(final Context context, final int id) {
        final SharedPreferences settings = context.getSharedPreferences(KEY_FAVORITE_CACHE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();

        // hole die aktuelle Liste
        List<Integer> events = getCachedFavoriteList(context);

        // iteriere durch die Liste, bis die id gefunden ist und entferne das event an der jeweiligen stelle
        for (int i = 0; i < events.size(); i++) {
            // events.get(i) is unboxed to int before the comparison, so equal values match even
            // when the Integer objects differ.
            if (events.get(i) == id) {
                // i is an int, so this is remove(int index), not remove(Object). Only the first
                // match is removed because of the break, so one duplicate remains. Example: "3;3;"
                // minus 3 becomes "3;".
                events.remove(i);
                break;
            }
        }

        String outString = "";

        // gib das Array in einen String zurück
        for (Integer i : events) {
            outString += i + ";";
        }
        editor.putString(KEY_FAVORITE_LIST, outString);
        return editor.commit();
    }

    /**
     * Leert die Favoritenliste
     */
    public static void clearCachedFavoriteList(final Context context) {
        // The favourites file and the offline cache are committed separately, one after the other.
        final SharedPreferences settings = context.getSharedPreferences(KEY_FAVORITE_CACHE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();

        editor.putString(KEY_FAVORITE_LIST, "");

        editor.commit();

        // Clearing favourites also clears the tour id list in the offline cache, which
        // getCachedTourList then reads as empty.
        final SharedPreferences allCache = context.getSharedPreferences(KEY_OFFLINE_CACHE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor allEditor = allCache.edit();

        allEditor.putString(KEY_MY_TOUR_IDS, "");

        allEditor.commit();
    }

    /**
     * Holt den Wert eines Filter Parameters
     */
    public static String getCachedFilterString(final Context context, final String PARAM_TYPE) {
        final SharedPreferences settings = context.getSharedPreferences(KEY_FILTER_CACHE, Context.MODE_PRIVATE);
        // A parameter that was never saved reads as "".
        return settings.getString(PARAM_TYPE, "");
    }

    /**
     * Holt ein Set von Filter Parameters
     */
    public static HashSet<String> getCachedFilterSet(final Context context, final String PARAM_TYPE) {
        HashSet<String> s = new HashSet<String>();

        final SharedPreferences settings = context.getSharedPreferences(KEY_FILTER_CACHE, Context.MODE_PRIVATE);

        // "".split(";") gives [""], so an unset parameter gives a set holding one empty string,
        // not an empty set.
        String[] filterString = settings.getString(PARAM_TYPE, "").split(";");
        Collections.addAll(s,filterString);

        return s;
    }

    /**
     * Speichert Filter mit Parameter-String
     */
    public static boolean saveFilterString(final Context context, final String PARAM_TYPE, HashSet<String> value) {
        // Writes each non-empty entry followed by ";", in the HashSet's iteration order. Example:
        // {"a", "", "b"} may become "a;b;" or "b;a;".
        final SharedPreferences settings = context.getSharedPreferences(KEY_FILTER_CACHE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();

        String filterString = "";
        Iterator<String> it = value.iterator();
        while (it.hasNext()) {
            String s = it.next();
            // Skipping "" means a set read by getCachedFilterSet for an unset parameter can be
            // saved back without adding a stray ";".
            if (!s.equals("")) {
                filterString += s +";";
            }
        }

        editor.putString(PARAM_TYPE, filterString);
        return editor.commit();
    }

    /**
     * Clear Filter String
     */
    public static boolean clearFilterString(final Context context, final String PARAM_TYPE) {
        final SharedPreferences settings = context.getSharedPreferences(KEY_FILTER_CACHE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();

        // Stores "" rather than removing the key. getCachedFilterString returns "" either way.
        editor.putString(PARAM_TYPE, "");
        return editor.commit();
    }

    /**
     * Clear all cached filters
     */
    public static boolean clearAllFilters(final Context context) {
        // The keys are listed here by hand; a filter stored under any other key is left as it is.
        final SharedPreferences settings = context.getSharedPreferences(KEY_FILTER_CACHE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();

        editor.putString("accommodation_filter", "");
        editor.putString("service_filter_hotel", "");
        editor.putString("lage_filter_hotel", "");
        editor.putString("district_filter_hotel", "");
        // -1 is the "not set" value for numeric filters, the same as the default in
        // getCachedFilterInt and the value written by clearFilterInt.
        editor.putInt("star_filter_hotel_min", -1);
        editor.putInt("star_filter_hotel_max", -1);
        editor.putInt("price_filter_min_hotel", -1);
        editor.putInt("price_filter_max_hotel", -1);
        editor.putInt("distance_filter_min_hotel", -1);
        editor.putInt("distance_filter_max_hotel", -1);

        // saveFilterBool uses its own editor and commits at once, before this method's editor is
        // committed below. The keys differ, so the two writes do not overwrite each other.
        saveFilterBool(context, "profil_filter_hotel", false);
        saveFilterBool(context, "profil_filter", false);

        editor.putString("kitchen_filter", "");
        editor.putString("service_filter", "");
        editor.putString("lage_filter", "");
        editor.putString("district_filter", "");
        editor.putInt("price_filter_min", -1);
        editor.putInt("price_filter_max", -1);
        editor.putInt("distance_filter_min", -1);
        editor.putInt("distance_filter_max", -1);

        // The result covers only the string and int keys; the two boolean commits above are not
        // included in it.
        return editor.commit();
    }

    /**
     * Speichert Filter mit Parameter-Int
     */

    public static boolean saveFilterInt(final Context context, final String PARAM_TYPE, int preferences) {
        final SharedPreferences settings = context.getSharedPreferences(KEY_FILTER_CACHE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PARAM_TYPE, preferences);

        return editor.commit();
    }

    /**
     * Holt den Wert von einem Filter Parameter
     */
    public static int getCachedFilterInt(final Context context, final String PARAM_TYPE) {
        final SharedPreferences settings = context.getSharedPreferences(KEY_FILTER_CACHE, Context.MODE_PRIVATE);
        // Starts at -1 so that both a missing key and a key of the wrong type end up as -1.
        int value = -1;
        try {
            // getInt throws ClassCastException when the key holds a value of another type, for
            // example a string saved by saveFilterString under the same name.
            value = settings.getInt(PARAM_TYPE, -1);
        } catch (ClassCastException e) {
            Log.e(TAG, "Class Cast exception in Storage Handler");
        }
        return value;
    }

    /**
     * Clear Filter Int
     */
    public static boolean clearFilterInt(final Context context, final String PARAM_TYPE) {
        final SharedPreferences settings = context.getSharedPreferences(KEY_FILTER_CACHE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();

        // Stores -1, not a removal, matching the "not set" value that getCachedFilterInt returns.
        editor.putInt(PARAM_TYPE,-1);
        return editor.commit();
    }

    /**
     * Speichert Filter mit Parameter-Bool
     */
    public static boolean saveFilterBool(final Context context, final String PARAM_TYPE, boolean preferences) {
        final SharedPreferences settings = context.getSharedPreferences(KEY_FILTER_CACHE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PARAM_TYPE, preferences);

        return editor.commit();
    }

    /**
     * Holt den Wert von einem Filter Parameter
     */
    public static boolean getCachedFilterBool(final Context context, final String PARAM_TYPE) {
        final SharedPreferences settings = context.getSharedPreferences(KEY_FILTER_CACHE, Context.MODE_PRIVATE);
        // A flag that was never saved reads as false.
        return settings.getBoolean(PARAM_TYPE, false);
    }

    /**
     * Unlike the event lists, no timestamp is checked here: the stored news are returned however
     * old they are. Missing, unreadable and empty lists all give null.
     */
    public static ArrayList<News> getCachedNewsList(final Context context) {
        final SharedPreferences settings = context.getSharedPreferences(KEY_OFFLINE_CACHE, Context.MODE_PRIVATE);

        ArrayList<News> newsList = null;
        final Gson gson = new Gson();

        try {
            final Type listType = new TypeToken<List<News>>() {}.getType();
            newsList = gson.fromJson(settings.getString(KEY_NEWS_LIST, null),
                    listType);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "Error while unpacking JSON from prefs", e);
        } catch (Exception e) {
            Log.e(TAG, "Unknown error while unpacking JSON from prefs", e);
        }

        if (newsList != null && !newsList.isEmpty()) {
            Log.d(TAG, "Loaded " + newsList.size() + " events from cache");
        } else {
            newsList = null;
            Log.w(TAG, "EventList in cache was empty.");
        }

        return newsList;
    }

    public static boolean saveCachedNewsList(final Context context, final List<News> eventList) {
        final SharedPreferences settings = context.getSharedPreferences(KEY_OFFLINE_CACHE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();

        final Gson gson = new Gson();
        editor.putString(KEY_NEWS_LIST, gson.toJson(eventList));
        // Writes a timestamp under the suffix "KEY_NEWS_LIST"; no method here reads it.
        editor.putLong(KEY_LAST_UPDATE + "_" + KEY_NEWS_LIST, System.currentTimeMillis());
        return editor.commit();
    }

    /**
     * Replaces the stored list completely, as "3,7," with a trailing comma after each id. Unlike
     * favourites, the separator is a comma.
     */
    public static boolean saveCachedTourList(final Context context, final List<Integer> eventList) {
        final SharedPreferences settings = context.getSharedPreferences(KEY_OFFLINE_CACHE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();

        String idString = "";

        for (Integer i : eventList) {
            idString += i + ",";
        }
        // An empty list stores "", which getCachedTourList reads back as an empty list.
        editor.putString(KEY_MY_TOUR_IDS, idString);
        return editor.commit();
    }

    public static ArrayList<Integer> getCachedTourList(final Context context) {
        final SharedPreferences settings = context.getSharedPreferences(KEY_OFFLINE_CACHE, Context.MODE_PRIVATE);

        ArrayList<Integer> eventList = new ArrayList<>();

        // schreibe tour liste in einen string
        String tourString = settings.getString(KEY_MY_TOUR_IDS, "");

        // Both a missing key and "" give an empty list and never null. Trailing empty strings from
        // the final comma are dropped by split.
        if (!tourString.equals("")) {
            // parse tourstring und speichere die ids in einem ArrayList
            String array[] = tourString.split(",");
            for (String id : array) {
                // A token that is not a whole number makes parseInt throw NumberFormatException,
                // which is not caught here.
                eventList.add(Integer.parseInt(id));
            }
        }
        return eventList;
    }

    /**
     * Read, change, then write back the whole list. Duplicates are not checked, so the same id can
     * be stored twice.
     */
    public static void addToCachedTourList(final Context context, final int id) {
        ArrayList<Integer> eventList = getCachedTourList(context);
        eventList.add(id);
        saveCachedTourList(context, eventList);
    }

    public static void removeFromCachedTourList(final Context context, int id) {
        ArrayList<Integer> eventList = getCachedTourList(context);
        // iteriere durch die Liste, bis die id gefunden ist und entferne das event an der jeweiligen stelle
        for (int i = 0; i < eventList.size(); i++) {
            // id is an int, so the stored Integer is unboxed and compared by value. Only the first
            // match is removed.
            if (id == eventList.get(i)) {
                eventList.remove(i);
                break;
            }
        }
        saveCachedTourList(context, eventList);
    }

    /**
     * Scans the whole list and returns true if any entry matches. A missing or empty list gives
     * false.
     */
    public static boolean isInTour(final Context context, final int id) {
        ArrayList<Integer> eventList = getCachedTourList(context);
        Boolean isInTour = false;
        for (Integer next : eventList) {
            if (id == next) {
                isInTour = true;
            }
        }
        return isInTour;
    }

    public static boolean saveDynamicMenu(Context context, final String menu) {
        final SharedPreferences settings = context.getSharedPreferences(KEY_MENU_OFFLINE_CACHE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();

        // The menu text is stored as given; this class does not parse it.
        editor.putString(KEY_DYNAMIC_MENU, menu);
        return editor.commit();
    }

    public static String getDynamicMenu(final Context context) {
        final SharedPreferences settings = context.getSharedPreferences(KEY_MENU_OFFLINE_CACHE, Context.MODE_PRIVATE);
        // "" is returned when no menu has been saved.
        return settings.getString(KEY_DYNAMIC_MENU, "");
    }

    public static boolean saveFirstTour(Context context, boolean firstTour) {
        final SharedPreferences settings = context.getSharedPreferences(USER_SETTINGS, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(KEY_FIRST_TOUR, firstTour);
        return editor.commit();
    }

    public static boolean isFirstTour(final Context context) {
        final SharedPreferences settings = context.getSharedPreferences(USER_SETTINGS, Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install counts as a first tour until saveFirstTour(context,
        // false) is called.
        return settings.getBoolean(KEY_FIRST_TOUR, true);
    }

    public static boolean savePremium(Context context, boolean premium) {
        // Mode 0 is the value of Context.MODE_PRIVATE.
        final SharedPreferences settings = context.getSharedPreferences(PREMIUM_CACHE, 0);
        final SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(KEY_PREMIUM, premium);
        return editor.commit();
    }

    public static boolean isPremium(final Context context) {
        final SharedPreferences settings = context.getSharedPreferences(PREMIUM_CACHE, 0);
        // Without a saved value the user is treated as not premium.
        return settings.getBoolean(KEY_PREMIUM, false);
    }

    public static boolean setPremiumDownloadOutstanding(Context context, boolean download) {
        final SharedPreferences settings = context
                .getSharedPreferences(PREMIUM_DOWNLOAD_OUTSTANDING, 0);
        final SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(PREMIUM_DOWNLOAD_OUTSTANDING, download);
        return editor.commit();
    }

    public static boolean isPremiumDownloadOutstanding(final Context context) {
        final SharedPreferences settings = context
                .getSharedPreferences(PREMIUM_DOWNLOAD_OUTSTANDING, 0);
        // Without a saved value no download counts as outstanding.
        return settings.getBoolean(PREMIUM_DOWNLOAD_OUTSTANDING, false);
    }

    public static Long getLastDownloadAttemptFileSize(final Context context){
        final SharedPreferences settings = context.getSharedPreferences(KEY_OFFLINE_CACHE, Context.MODE_PRIVATE);
        // Returns 0 when no size has been saved yet.
        return settings.getLong(KEY_LAST_DOWNLOAD_FILESIZE, 0);
    }

    public static void saveLastDownloadAttemptFileSize(final Context context, final Long l) {
        final SharedPreferences settings = context.getSharedPreferences(KEY_OFFLINE_CACHE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();

        // putLong takes a primitive long, so a null l throws NullPointerException when it is
        // unboxed here.
        editor.putLong(KEY_LAST_DOWNLOAD_FILESIZE, l);
        editor.commit();
    }
}
