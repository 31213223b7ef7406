/*
 * Builds each row of a filter-type list: the row title is the filter type name from items, and the
 * subtitle summarises what is cached for that filter. getView compares the title
 * case-insensitively against localized filter-type names. It reads the hotel set of cache keys
 * when category.isHotelCategory is true and the other set otherwise. List filters read a
 * semicolon-separated string and report how many entries are chosen, while range filters read a
 * min and max int and describe the narrowed range. The textcolor field is reset on every call and
 * decides whether the subtitle is drawn in the highlight color or in gray.
 */
package com.obbeto.tnguide.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.data.PersistentStorageHandler;
import com.obbeto.tnguide.entities.Category;

public class FilterListSubtitleAdapter extends ArrayAdapter<String> {

    /**
     * Per-call flag, reset at the start of each getView and set true once the row's filter has a
     * chosen value, so the subtitle gets the highlight color instead of gray.
     */
    boolean textcolor;
    /**
     * Default shared preferences; the adapter reads them only for the user's distance unit in the
     * fair-distance branches.
     */
    SharedPreferences settings;
    /**
     * Row titles: getView indexes this array by position and also compares each entry against
     * localized filter-type names to choose which cached filter to summarise.
     */
    private String[] items;
    Category category;
    Context context;

    /**
     * Sets none of settings, items, category or context, all of which getView dereferences, so
     * rendering rows needs the four-argument constructor.
     */
    public FilterListSubtitleAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    /**
     * Keeps its own references to items and context for getView; the same array also goes to
     * ArrayAdapter, which supplies the row count.
     */
    public FilterListSubtitleAdapter(Context context, int resource, String[] items, Category category) {
        super(context, resource, items);
        settings = PreferenceManager.getDefaultSharedPreferences( context );
        this.items = items;
        this.category = category;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given; otherwise inflates the two-line layout
        // without attaching it to a parent.
        View v = convertView;
        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.include_2line_item_2lines_max, null);
        }

        // write filter type title into text
        TextView tt = (TextView) v.findViewById(R.id.text);
        tt.setText(items[position]);

        // Reset before branching because the field still holds the previous row's value; a title
        // that matches no branch leaves s empty and the subtitle gray.
        textcolor = false;
        String s = "";
        // write preferences into text
        if(category.isHotelCategory)
        {
            // Hotel accommodation filter, whose cached string holds the chosen entries separated
            // by semicolons.
            if(items[position].equalsIgnoreCase(context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_ACCOMMODATION_SINGULAR)))
            {
                s = PersistentStorageHandler.getCachedFilterString(context, "accommodation_filter");
                // An empty cache string means nothing is chosen, so the not-chosen format gets the
                // plural type name and textcolor stays false.
                if(s.equals(""))
                    s = String.format(context.getString(R.string.LOC_MESSEGUIDE_FILTER_ELEMENTS_NOT_CHOSEN), context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_ACCOMMODATION_PLURAL));
                else
                {
                    textcolor = true;
                    // Counts entries by splitting on ';': "a;b;c" gives 3 and the plural name, "a"
                    // gives 1 and the singular name. split drops trailing empty pieces, so "a;"
                    // also counts as 1.
                    String[] tmp = s.split(";");
                    if(tmp.length > 1)
                        s = String.format(context.getString(R.string.LOC_MESSEGUIDE_FILTER_ELEMENTS_CHOSEN), tmp.length, context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_ACCOMMODATION_PLURAL));
                    else
                        s = String.format(context.getString(R.string.LOC_MESSEGUIDE_FILTER_ELEMENTS_CHOSEN), tmp.length, context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_ACCOMMODATION_SINGULAR));
                }
            }
            else if(items[position].equalsIgnoreCase(context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_FACILITY_SINGULAR)))
            {
                // Hotel facilities use their own cache key, separate from the one the non-hotel
                // branch reads, with the same count-and-pluralize steps as accommodation.
                s = PersistentStorageHandler.getCachedFilterString(context, "service_filter_hotel");
                if(s.equals(""))
                    s = String.format(context.getString(R.string.LOC_MESSEGUIDE_FILTER_ELEMENTS_NOT_CHOSEN), context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_FACILITY_PLURAL));
                else
                {
                    textcolor = true;
                    String[] tmp = s.split(";");
                    if(tmp.length > 1)
                        s = String.format(context.getString(R.string.LOC_MESSEGUIDE_FILTER_ELEMENTS_CHOSEN), tmp.length, context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_FACILITY_PLURAL));
                    else
                        s = String.format(context.getString(R.string.LOC_MESSEGUIDE_FILTER_ELEMENTS_CHOSEN), tmp.length, context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_FACILITY_SINGULAR));
                }
            }
            else if(items[position].equalsIgnoreCase(context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_LOCATION_SINGULAR)))
            {
                // Hotel location selections, counted and pluralized the same way.
                s = PersistentStorageHandler.getCachedFilterString(context, "lage_filter_hotel");
                if(s.equals(""))
                    s = String.format(context.getString(R.string.LOC_MESSEGUIDE_FILTER_ELEMENTS_NOT_CHOSEN), context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_LOCATION_PLURAL));
                else
                {
                    textcolor = true;
                    String[] tmp = s.split(";");
                    if(tmp.length > 1)
                        s = String.format(context.getString(R.string.LOC_MESSEGUIDE_FILTER_ELEMENTS_CHOSEN), tmp.length, context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_LOCATION_PLURAL));
                    else
                        s = String.format(context.getString(R.string.LOC_MESSEGUIDE_FILTER_ELEMENTS_CHOSEN), tmp.length, context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_LOCATION_SINGULAR));
                }
            }
            else if(items[position].equalsIgnoreCase(context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_DISTRICT_SINGULAR)))
            {
                // Hotel district selections, counted and pluralized the same way.
                s = PersistentStorageHandler.getCachedFilterString(context, "district_filter_hotel");
                if(s.equals(""))
                    s = String.format(context.getString(R.string.LOC_MESSEGUIDE_FILTER_ELEMENTS_NOT_CHOSEN), context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_DISTRICT_PLURAL));
                else
                {
                    textcolor = true;
                    String[] tmp = s.split(";");
                    if(tmp.length > 1)
                        s = String.format(context.getString(R.string.LOC_MESSEGUIDE_FILTER_ELEMENTS_CHOSEN), tmp.length, context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_DISTRICT_PLURAL));
                    else
                        s = String.format(context.getString(R.string.LOC_MESSEGUIDE_FILTER_ELEMENTS_CHOSEN), tmp.length, context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_DISTRICT_SINGULAR));
                }
            }
            else if(items[position].equalsIgnoreCase(context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_STARS)))
            {
                // Star range: a cached -1 at either end is replaced by the range bound, 1 for min
                // or 5 for max, before the range is described.
                int min = PersistentStorageHandler.getCachedFilterInt(context, "star_filter_hotel_min");
                int max = PersistentStorageHandler.getCachedFilterInt(context, "star_filter_hotel_max");
                textcolor = true;


                if (min == -1) min = 1; if (max == -1) max = 5;
                // Only a narrowed range produces text. Both ends narrowed gives "min", the
                // range-to text, "max" and the lower-cased single-element text; only max lowered
                // gives max plus the and-less text; only min raised gives min plus the and-more
                // text. For example, min 3 and max 5 give "3 " followed by the and-more text.
                if (min > 1 && max < 5)
                    s = min + " " + context.getString(R.string.FILTER_RANGE_TO) + " " + max + " " + context.getString(R.string.LOC_MESSEGUIDE_FILTER_SINGLE_ELEMENT_CHOSEN).toLowerCase();
                else if (min == 1 && max < 5)
                    s = max + " " + context.getString(R.string.LOC_MESSEGUIDE_FILTER_RANGE_AND_LESS);
                else if (min > 1 && max == 5)
                    s = min + " " + context.getString(R.string.LOC_MESSEGUIDE_FILTER_RANGE_AND_MORE);

                // s is still empty when the range is the full 1 to 5 or matches none of the three
                // cases above (for example min 0). The row then falls back to the not-chosen text
                // and gray.
                if(s.equals(""))
                {
                    s =  String.format(context.getString(R.string.LOC_MESSEGUIDE_FILTER_ELEMENTS_NOT_CHOSEN), context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_STARS));
                    textcolor = false;

                }
            }
            else if(items[position].equalsIgnoreCase(context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_PRICES)))
            {
                // Hotel prices use bounds 30 and 600, with the euro sign appended directly to each
                // number. For example, min 30 and max 200 give "200€ " followed by the and-less
                // text.
                int min = PersistentStorageHandler.getCachedFilterInt(context, "price_filter_min_hotel");
                int max = PersistentStorageHandler.getCachedFilterInt(context, "price_filter_max_hotel");
                String unit = "\u20ac";
                textcolor = true;

                if (min == -1) min = 30; if (max == -1) max = 600;
                if (min > 30 && max < 600)
                    s = min + unit + " " + context.getString(R.string.FILTER_RANGE_TO) + " " + max + unit + " " + context.getString(R.string.LOC_MESSEGUIDE_FILTER_SINGLE_ELEMENT_CHOSEN).toLowerCase();
                else if (min == 30 && max < 600)
                    s = max + unit + " " + context.getString(R.string.LOC_MESSEGUIDE_FILTER_RANGE_AND_LESS);
                else if (min > 30 && max == 600)
                    s= min + unit + " " + context.getString(R.string.LOC_MESSEGUIDE_FILTER_RANGE_AND_MORE);

               // A full 30 to 600 range leaves s empty, so the row shows the not-chosen text in
               // gray.
               if(s.equals(""))
                {
                    s =  String.format(context.getString(R.string.LOC_MESSEGUIDE_FILTER_ELEMENTS_NOT_CHOSEN), context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_PRICES));
                    textcolor = false;

                }
            }
            else if(items[position].equalsIgnoreCase(context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_FAIRDISTANCE)))
            {
                // Distance bounds are 1 and 30. The unit string comes from the user's preference,
                // with the default-unit resource as fallback, and is appended directly to each
                // number.
                int min = PersistentStorageHandler.getCachedFilterInt(context, "distance_filter_min_hotel");
                int max = PersistentStorageHandler.getCachedFilterInt(context, "distance_filter_max_hotel");
                String unit = settings.getString(context.getString(R.string.PREF_MEASURE_UNIT_USER_CHOICE_KEY), context.getString(R.string.PREF_MEASURE_UNIT_DEFAULT));
                textcolor = true;

                if (min == -1) min = 1; if (max == -1) max = 30;
                // For example, min 5 and max 10 give 5, the unit, the range-to text, 10, the unit
                // and then the lower-cased single-element text.
                if (min > 1 && max < 30)
                    s = min + unit + " " + context.getString(R.string.FILTER_RANGE_TO) + " " + max + unit + " " + context.getString(R.string.LOC_MESSEGUIDE_FILTER_SINGLE_ELEMENT_CHOSEN).toLowerCase();
                else if (min == 1 && max < 30)
                    s= max + unit + " " + context.getString(R.string.LOC_MESSEGUIDE_FILTER_RANGE_AND_LESS);
                else if (min > 1 && max == 30)
                    s = min + unit + " " + context.getString(R.string.LOC_MESSEGUIDE_FILTER_RANGE_AND_MORE);

               if(s.equals(""))
                {
                    s =  String.format(context.getString(R.string.LOC_MESSEGUIDE_FILTER_ELEMENTS_NOT_CHOSEN), context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_FAIRDISTANCE));
                    textcolor = false;

                }
            }
        }
        else
        {
            // Non-hotel categories: cuisine exists only here. The facility, location, district,
            // price and distance filters read keys without the "_hotel" suffix, so each kind of
            // category keeps its own selections.
            if(items[position].equalsIgnoreCase(context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_CUISINE_SINGULAR)))
            {
                s = PersistentStorageHandler.getCachedFilterString(context, "kitchen_filter");
                if(s.equals(""))
                    s = String.format(context.getString(R.string.LOC_MESSEGUIDE_FILTER_ELEMENTS_NOT_CHOSEN), context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_CUISINE_PLURAL));
                else
                {
                    textcolor = true;
                    String[] tmp = s.split(";");
                    if(tmp.length > 1)
                        s = String.format(context.getString(R.string.LOC_MESSEGUIDE_FILTER_ELEMENTS_CHOSEN), tmp.length, context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_CUISINE_PLURAL));
                    else
                        s = String.format(context.getString(R.string.LOC_MESSEGUIDE_FILTER_ELEMENTS_CHOSEN), tmp.length, context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_CUISINE_SINGULAR));
                }
            }
            else if(items[position].equalsIgnoreCase(context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_FACILITY_SINGULAR)))
            {
                // Non-hotel facilities, counted and pluralized as in the hotel branch.
                s = PersistentStorageHandler.getCachedFilterString(context, "service_filter");
                if(s.equals(""))
                    s = String.format(context.getString(R.string.LOC_MESSEGUIDE_FILTER_ELEMENTS_NOT_CHOSEN), context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_FACILITY_PLURAL));
                else
                {
                    textcolor = true;
                    String[] tmp = s.split(";");
                    if(tmp.length > 1)
                        s = String.format(context.getString(R.string.LOC_MESSEGUIDE_FILTER_ELEMENTS_CHOSEN), tmp.length, context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_FACILITY_PLURAL));
                    else
                        s = String.format(context.getString(R.string.LOC_MESSEGUIDE_FILTER_ELEMENTS_CHOSEN), tmp.length, context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_FACILITY_SINGULAR));
                }
            }
            else if(items[position].equalsIgnoreCase(context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_LOCATION_SINGULAR)))
            {
                // Non-hotel location selections, same counting.
                s = PersistentStorageHandler.getCachedFilterString(context, "lage_filter");
                if(s.equals(""))
                    s = String.format(context.getString(R.string.LOC_MESSEGUIDE_FILTER_ELEMENTS_NOT_CHOSEN), context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_LOCATION_PLURAL));
                else
                {
                    textcolor = true;
                    String[] tmp = s.split(";");
                    if(tmp.length > 1)
                        s = String.format(context.getString(R.string.LOC_MESSEGUIDE_FILTER_ELEMENTS_CHOSEN), tmp.length, context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_LOCATION_PLURAL));
                    else
                        s = String.format(context.getString(R.string.LOC_MESSEGUIDE_FILTER_ELEMENTS_CHOSEN), tmp.length, context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_LOCATION_SINGULAR));
                }
            }
            else if(items[position].equalsIgnoreCase(context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_DISTRICT_SINGULAR)))
            {
                // Non-hotel district selections, same counting.
                s = PersistentStorageHandler.getCachedFilterString(context, "district_filter");
                if(s.equals(""))
                    s = String.format(context.getString(R.string.LOC_MESSEGUIDE_FILTER_ELEMENTS_NOT_CHOSEN), context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_DISTRICT_PLURAL));
                else
                {
                    textcolor = true;
                    String[] tmp = s.split(";");
                    if(tmp.length > 1)
                        s = String.format(context.getString(R.string.LOC_MESSEGUIDE_FILTER_ELEMENTS_CHOSEN), tmp.length, context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_DISTRICT_PLURAL));
                    else
                        s = String.format(context.getString(R.string.LOC_MESSEGUIDE_FILTER_ELEMENTS_CHOSEN), tmp.length, context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_DISTRICT_SINGULAR));
                }
            }
            else if(items[position].equalsIgnoreCase(context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_PRICES)))
            {
                // Non-hotel prices use the narrower bounds 4 and 40. For example, min 10 and max
                // 40 give "10€ " plus the and-more text, while 4 to 40 falls back to not chosen.
                int min = PersistentStorageHandler.getCachedFilterInt(context, "price_filter_min");
                int max = PersistentStorageHandler.getCachedFilterInt(context, "price_filter_max");
                String unit = "\u20ac";
                textcolor = true;

                if (min == -1) min = 4; if (max == -1) max = 40;
                if (min > 4 && max < 40)
                    s = min + unit + " " + context.getString(R.string.FILTER_RANGE_TO) + " " + max + unit + " " + context.getString(R.string.LOC_MESSEGUIDE_FILTER_SINGLE_ELEMENT_CHOSEN).toLowerCase();
                else if (min == 4 && max < 40)
                    s = max + unit + " " + context.getString(R.string.LOC_MESSEGUIDE_FILTER_RANGE_AND_LESS);
                else if (min > 4 && max == 40)
                    s= min + unit + " " + context.getString(R.string.LOC_MESSEGUIDE_FILTER_RANGE_AND_MORE);

                if(s.equals(""))
                {
                    s =  String.format(context.getString(R.string.LOC_MESSEGUIDE_FILTER_ELEMENTS_NOT_CHOSEN), context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_PRICES));
                    textcolor = false;

                }
            }
            else if(items[position].equalsIgnoreCase(context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_FAIRDISTANCE)))
            {
                // Same bounds and unit lookup as the hotel distance branch, but read from the
                // non-hotel keys.
                int min = PersistentStorageHandler.getCachedFilterInt(context, "distance_filter_min");
                int max = PersistentStorageHandler.getCachedFilterInt(context, "distance_filter_max");
                String unit = settings.getString(context.getString(R.string.PREF_MEASURE_UNIT_USER_CHOICE_KEY), context.getString(R.string.PREF_MEASURE_UNIT_DEFAULT));
                textcolor = true;

                if (min == -1) min = 1; if (max == -1) max = 30;
                if (min > 1 && max < 30)
                    s = min + unit + " " + context.getString(R.string.FILTER_RANGE_TO) + " " + max + unit + " " + context.getString(R.string.LOC_MESSEGUIDE_FILTER_SINGLE_ELEMENT_CHOSEN).toLowerCase();
                else if (min == 1 && max < 30)
                    s= max + unit + " " + context.getString(R.string.LOC_MESSEGUIDE_FILTER_RANGE_AND_LESS);
                else if (min > 1 && max == 30)
                    s = min + unit + " " + context.getString(R.string.LOC_MESSEGUIDE_FILTER_RANGE_AND_MORE);

                if(s.equals(""))
                {
                    s =  String.format(context.getString(R.string.LOC_MESSEGUIDE_FILTER_ELEMENTS_NOT_CHOSEN), context.getString(R.string.LOC_MESSEGUIDE_FILTERTYPE_FAIRDISTANCE));
                    textcolor = false;

                }
            }
        }

        TextView subtitle = (TextView) v.findViewById(R.id.subtext);

        // Both colors are set explicitly because a recycled row may still carry the other color
        // from its earlier use.
        if(textcolor)
            subtitle.setTextColor(context.getResources().getColor(R.color.bg_highlight));
        else
            subtitle.setTextColor(Color.GRAY);


        // s can still be empty here when the title matched no filter type, which clears any
        // subtitle left on a recycled row.
        subtitle.setText(s);

        return v;
    }
}
