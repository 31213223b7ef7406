package com.obbeto.tnguide.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.data.PersistentStorageHandler;
import com.obbeto.tnguide.entities.Category;
import com.obbeto.tnguide.entities.Poi;

import java.util.ArrayList;
import java.util.List;

/**
 * Is used to get the filtered List.
 */
public class ApplyFilter {

    /**
     * Filtered String coming as shared Preference.
     */
    SharedPreferences settings;

    /**
     * For resource handling.
     */
    Context context;

    /**
     * Category currently filtered.
     */
    Category category;

    /**
     * Receives a POI list and filters it using the Category and the provided filter paramters.
     *
     * @param listItems
     *            The Unfiltered Item List
     * @param setting
     *            The Filter String
     * @param context
     *            Context
     * @param category
     *            The Category currently displayed.
     *
     * @return A List of all POI corresponding to the filter
     */
    public List<Poi> getFilteredList(final List<Poi> listItems, final SharedPreferences setting,
            final Context context, final Category category) {
        // The filter helpers read these fields, so they must be assigned before any filter runs.
        this.settings = setting;
        this.context = context;
        this.category = category;

        // If the category is neither restaurant nor hotel, the caller's own list object comes back
        // unfiltered.
        List<Poi> workingList = listItems;

        // Each step filters the previous step's result, so a POI must pass every active filter. An
        // inactive filter passes its input list through as is.
        if (category.isRestaurantCategory) {
            // processing all filter parameter
            workingList = filterList_cuisine(listItems);
            workingList = filterList_service(workingList);
            // Hotel filters reuse the restaurant key names with the suffix "_hotel". The
            // restaurant keys have no suffix.
            workingList = filterList_lage(workingList, "");
            workingList = filterList_district(workingList, "");
            workingList = filterList_distance(workingList, "");
            workingList = filterList_minMaxPriceRestaurant(workingList);
            workingList = filterList_profil(workingList, "");
        } else if (category.isHotelCategory) {
            workingList = filterList_hotelType(listItems);
            workingList = filterList_service_hotel(workingList);
            workingList = filterList_district(workingList, "_hotel");
            workingList = filterList_lage(workingList, "_hotel");
            workingList = filterList_stars(workingList);
            workingList = filterList_distance(workingList, "_hotel");
            workingList = filterList_minMaxPrice(workingList, "_hotel");
            workingList = filterList_profil(workingList, "_hotel");
        }

        return workingList;
    }

    /**
     * Returns filtered list with cuisines being in the filter.
     *
     * @param listItems
     *            the POI list
     * @return the filtered list
     */
    private List<Poi> filterList_cuisine(List<Poi> listItems) {
        // An empty string means no cuisine filter is set, and the list passes through unchanged.
        String kitchenString = PersistentStorageHandler.getCachedFilterString(context, "kitchen_filter");

        List<Poi> resultList = new ArrayList<Poi>();

        if (!kitchenString.equals("")) {
            String[] filters = kitchenString.split(";");
            // Every user filtered Cuisine tag is compared with every cuisine
            // tag of the restaurant
            // If one tag matches, we add the restaurant to the new list
            for (Poi rest : listItems) {
                for (String filter : filters) {
                    for (String cuisineTag : rest.getAllLocalizedCuisines()) {
                        if (filter.equalsIgnoreCase(cuisineTag)) {
                            // Several filter and tag pairs can match the same restaurant, so this
                            // check keeps each one once. The result keeps the input order.
                            if (!resultList.contains(rest)) {
                                resultList.add(rest);
                            }
                        }
                    }
                }
            }
            listItems = resultList;
        }
        return listItems;
    }

    /**
     * Returns only restaurants that provide every chosen service. Key (service as String): Value (is it provided or not?)
     */
    private List<Poi> filterList_service(final List<Poi> listItems) {

        // The whole semicolon-separated set goes to areAvailable at once for each restaurant.
        String p = PersistentStorageHandler.getCachedFilterString(context, "service_filter");

        List<Poi> resultList = new ArrayList<Poi>();

        if (!p.equals("")) {

            String filters[] = p.split(";");

            for (Poi rest : listItems) {

                // restaurantInfo is dereferenced for every POI whenever a service filter is set.
                if (rest.restaurantInfo.areAvailable(context, filters)) {
                    resultList.add(rest);
                }
            }
        } else {
            resultList = listItems;
        }

        return resultList;
    }

    /**
     * Returns only hotels that provide every chosen service.
     */
    private List<Poi> filterList_service_hotel(final List<Poi> listItems) {

        String p = PersistentStorageHandler.getCachedFilterString(context, "service_filter_hotel");

        List<Poi> resultList = new ArrayList<Poi>();

        if (!p.equals("")) {

            String filters[] = p.split(";");

            for (Poi rest : listItems) {

                // hotelInfo is dereferenced for every POI whenever a hotel service filter is set.
                if (rest.hotelInfo.areAvailable(context, filters)) {
                    resultList.add(rest);
                }
            }
        } else {
            resultList = listItems;
        }

        return resultList;
    }

    /**
     * Returns POI with a distance between given values.
     */
    @SuppressWarnings("deprecation")
    private List<Poi> filterList_distance(final List<Poi> listItems, final String tagID) {
        List<Poi> resultList = new ArrayList<Poi>();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String unit = settings.getString(context.getString(R.string.PREF_MEASURE_UNIT_USER_CHOICE_KEY),
                context.getString(R.string.PREF_MEASURE_UNIT_DEFAULT));

        // A stored -1 means the slider was never set and maps to its end (1 or 30). For example,
        // -1 and 12 in km become 1 and 12, which keeps POIs with km_f0 up to 12.
        int min = PersistentStorageHandler.getCachedFilterInt(context, "distance_filter_min" + tagID);
        int max = PersistentStorageHandler.getCachedFilterInt(context, "distance_filter_max" + tagID);

        if (min == -1) {
            min = 1; // default value for slider
        }

        if (max == -1) {
            max = 30; // default value for slider
        }

        // The unit is compared with "km" ignoring case. Any other value filters on mi_f0 with the
        // same slider bounds.
        if (unit.equalsIgnoreCase("km")) {
            if (min == 1 && max == 30) {
                resultList = listItems;
            } else if (min > 1 && max == 30) { // One slider moved to the right
                for (Poi rest : listItems) {
                    if (rest.km_f0 >= min) {
                        resultList.add(rest);
                    }
                }

            } else if (min == 1 && max < 30) { // One slider moved to the left
                for (Poi rest : listItems) {
                    if (rest.km_f0 <= max) {
                        resultList.add(rest);
                    }
                }

            } else if (min > 1 && max < 30) { // Both slider moved
                for (Poi rest : listItems) {
                    if (rest.km_f0 >= min && rest.km_f0 <= max) {
                        resultList.add(rest);
                    }
                }
            } else {
                // This is reached only when min is below 1 or max is above 30. Such values leave
                // the list unfiltered.
                resultList = listItems;
            }
        } else {
            if (min == 1 && max == 30) {
                resultList = listItems;
            } else if (min > 1 && max == 30) { // One slider moved to the right
                for (Poi rest : listItems) {
                    if (rest.mi_f0 >= min) {
                        resultList.add(rest);
                    }
                }

            } else if (min == 1 && max < 30) { // One slider moved to the left
                for (Poi rest : listItems) {
                    if (rest.mi_f0 <= max) {
                        resultList.add(rest);
                    }
                }

            } else if (min > 1 && max < 30) { // Both slider moved
                for (Poi rest : listItems) {
                    if (rest.mi_f0 >= min && rest.mi_f0 <= max) {
                        resultList.add(rest);
                    }
                }
            } else {
                resultList = listItems;
            }
        }
        return resultList;
    }

    /**
     * Returns only POI with the right geographical position (center or not).
     */
    private List<Poi> filterList_lage(final List<Poi> listItems, final String tagID) {
        List<Poi> resultList = new ArrayList<Poi>();

        // Entries are matched against localized string resources, so stored entries must use the
        // current locale's labels. A lage_nr outside 1 to 4 never matches.
        String tmp = PersistentStorageHandler.getCachedFilterString(context, "lage_filter" + tagID);

        if (!tmp.equals("")) {

            String[] filters = tmp.split(";");

            for (Poi rest : listItems) {

                for (String f : filters) {

                    if (f.equalsIgnoreCase(context.getString(R.string.LOC_MESSEGUIDE_GEOGRAPHICAL_CAT_ONE))
                            && rest.lage_nr == 1) {
                        // This POI is added to the list of results and we don't iterate further over this POI
                        resultList.add(rest);
                        // break stops at the first matching entry, so a POI is added at most once.
                        break;
                    } else if (f.equalsIgnoreCase(context.getString(R.string.LOC_MESSEGUIDE_GEOGRAPHICAL_CAT_TWO))
                            && rest.lage_nr == 2) {
                        resultList.add(rest);
                        break;
                    } else if (f.equalsIgnoreCase(context.getString(R.string.in_munich)) && rest.lage_nr == 3) {
                        resultList.add(rest);
                        break;
                    } else if (f.equalsIgnoreCase(context.getString(R.string.guesthouse)) && rest.lage_nr == 4) {
                        resultList.add(rest);
                        break;
                    }
                }
            }
        } else {
            resultList = listItems;
        }
        return resultList;
    }

    /**
     * Returns only restaurants in chosen districts.
     */
    private List<Poi> filterList_district(final List<Poi> listItems, final String tagID) {
        List<Poi> resultList = new ArrayList<Poi>();

        String tmp = PersistentStorageHandler.getCachedFilterString(context, "district_filter" + tagID);

        if (!tmp.equals("")) {

            String[] filters = tmp.split(";");

            for (Poi rest : listItems) {

                for (String filter : filters) {

                    // Calling equalsIgnoreCase on the filter string means a null district simply
                    // fails to match.
                    if (filter.equalsIgnoreCase(rest.district)) {
                        resultList.add(rest);
                    }
                }
            }
        } else {
            resultList = listItems;
        }

        return resultList;
    }

    /**
     * Filter for stars selected.
     */
    private List<Poi> filterList_stars(final List<Poi> listItems) {
        List<Poi> resultList = new ArrayList<Poi>();

        // A stored -1 maps to the slider ends 1 and 5. Values outside 1 to 5 fall through to the
        // unfiltered branch.
        int min = PersistentStorageHandler.getCachedFilterInt(context, "star_filter_hotel_min");
        int max = PersistentStorageHandler.getCachedFilterInt(context, "star_filter_hotel_max");

        if (min == -1) {
            min = 1; // default values for slider
        }

        if (max == -1) {
            max = 5; // default values for slider
        }

        if (min == 1 && max == 5) {
            resultList = listItems;
        } else if (min > 1 && max == 5) { // One slider moved to the right
            for (Poi rest : listItems) {
                if (rest.stars >= min) {
                    resultList.add(rest);
                }
            }

        } else if (min == 1 && max < 5) { // One slider moved to the left
            for (Poi rest : listItems) {
                if (rest.stars <= max) {
                    resultList.add(rest);
                }
            }

        } else if (min > 1 && max < 5) { // Both slider moved
            for (Poi rest : listItems) {
                if (rest.stars >= min && rest.stars <= max) {
                    resultList.add(rest);
                }
            }
        } else {
            resultList = listItems;
        }
        return resultList;
    }

    /**
     * Min and Max price function for Hotels.
     */
    private List<Poi> filterList_minMaxPrice(final List<Poi> listItems, final String tagID) {

        List<Poi> resultList = new ArrayList<Poi>();

        // The lower bound is checked against min_price and the upper bound against max_price, on a
        // 30 to 600 slider. For example, bounds 50 and 200 keep a 60 to 180 hotel and drop a 40 to
        // 150 hotel.
        int min = PersistentStorageHandler.getCachedFilterInt(context, "price_filter_min" + tagID);
        int max = PersistentStorageHandler.getCachedFilterInt(context, "price_filter_max" + tagID);

        if (min == -1) {
            min = 30; // default values for slider
        }

        if (max == -1) {
            max = 600; // default values for slider
        }

        if (min == 30 && max == 600) {
            resultList = listItems;
        } else if (min > 30 && max == 600) { // One slider moved to the right
            for (Poi rest : listItems) {
                if (rest.min_price >= min) {
                    resultList.add(rest);
                }
            }

        } else if (min == 30 && max < 600) { // One slider moved to the left
            for (Poi rest : listItems) {
                if (rest.max_price <= max) {
                    resultList.add(rest);
                }
            }

        } else if (min > 30 && max < 600) { // Both slider moved
            for (Poi rest : listItems) {
                if (rest.min_price >= min && rest.max_price <= max) {
                    resultList.add(rest);
                }
            }
        } else {
            resultList = listItems;
        }
        return resultList;
    }

    /**
     * Min and Max price change for Restaurants.
     */
    private List<Poi> filterList_minMaxPriceRestaurant(final List<Poi> listItems) {

        List<Poi> resultList = new ArrayList<Poi>();

        // The restaurant slider runs from 4 to 40 and uses the unsuffixed keys, with the same
        // min_price and max_price checks.
        int min = PersistentStorageHandler.getCachedFilterInt(context, "price_filter_min");
        int max = PersistentStorageHandler.getCachedFilterInt(context, "price_filter_max");

        if (min == -1) {
            min = 4; // default values for slider
        }

        if (max == -1) {
            max = 40; // default values for slider
        }

        if (min == 4 && max == 40) {
            resultList = listItems;
        } else if (min > 4 && max == 40) { // One slider moved to the right
            for (Poi rest : listItems) {
                if (rest.min_price >= min) {
                    resultList.add(rest);
                }
            }

        } else if (min == 4 && max < 40) { // One slider moved to the left
            for (Poi rest : listItems) {
                if (rest.max_price <= max) {
                    resultList.add(rest);
                }
            }

        } else if (min > 4 && max < 40) { // Both slider moved
            for (Poi rest : listItems) {
                if (rest.min_price >= min && rest.max_price <= max) {
                    resultList.add(rest);
                }
            }
        } else {
            resultList = listItems;
        }

        return resultList;
    }

    /**
     * Filter hotel specific accommodations.
     * <p>
     * All filters start with result from last filter. If there is no such filter option given, the result from last filter gets just passed. By the end there should be a number of
     * hotels in compliance with every filter.
     */
    private List<Poi> filterList_hotelType(final List<Poi> listItems) {
        List<Poi> resultList = new ArrayList<Poi>();

        // Stored entries are English accommodation names. They are translated to German before
        // being compared with hotelType.
        String tmp = PersistentStorageHandler.getCachedFilterString(context, "accommodation_filter");

        // check for every filter and add if exists
        if (!tmp.equals("")) {

            String filters[] = tmp.split(";");

            for (Poi hotel : listItems) {
                for (String filter : filters) {

                    // split never yields null entries, so getHtypeGerman always returns a string
                    // here. A null hotelType never matches.
                    if (getHtypeGerman(filter).equalsIgnoreCase(hotel.hotelType)) {
                        resultList.add(hotel);
                    }
                }
            }
        } else {
            resultList = listItems;
        }

        return resultList;
    }

    /**
     * With this filter we can filter for POI with a profile.
     * <p>
     * The function returns every entry that contains true for searched filter.
     */
    private List<Poi> filterList_profil(final List<Poi> listItems, final String tagID) {
        List<Poi> resultList = new ArrayList<Poi>();
        // When checked, only POIs with hasProfile remain. Otherwise the list passes through.
        boolean checked = PersistentStorageHandler.getCachedFilterBool(context, "profil_filter" + tagID);
        // add every hotel with profile if filter is checked
        if (checked) {
            for (Poi rest : listItems) {
                if (rest.hasProfile) {
                    resultList.add(rest);
                }
            }
        } else { // pass list if not checked
            resultList = listItems;
        }

        return resultList;
    }

    /**
     * Translates accommodation in German.
     */
    private String getHtypeGerman(String s) {
        // Null is returned as null and unknown names are returned unchanged. The German results
        // must equal hotelType apart from case.
        if (s != null) {
            if (s.equalsIgnoreCase("APARTMENT HOUSES")) {
                s = "Apartmenthaus";
            } else if (s.equalsIgnoreCase("BOARDING HOUSES")) {
                s = "Pension";
            } else if (s.equalsIgnoreCase("GUESTHOUSES")) {
                s = "Gästehaus";
            } else if (s.equalsIgnoreCase("HOLIDAY HOMES")) {
                s = "Ferienwohnung/-häuser";
            } else if (s.equalsIgnoreCase("HOSTELS")) {
                s = "Hostel";
            } else if (s.equalsIgnoreCase("HOTELS")) {
                s = "Hotel";
            } else if (s.equalsIgnoreCase("INNS")) {
                s = "Gasthof";
            } else if (s.equalsIgnoreCase("PRIVATE ROOMS")) {
                s = "Privatzimmer";
            }
        }
        return s;
    }
}
