/*
 * Fills the content rows of a list whose dynamic menu rows are built by AdapterWithDynamicSection,
 * one row per CityTour, with no content header views and every content row enabled. How a row
 * looks depends on GuideApplication.appType. For MESSEGUIDE_APP it shows the plain title in the
 * first two scheme colors and no icon. For every other type it shows the upper-cased title in the
 * tour's own colors and loads an optional icon from storage on a worker thread. Rows are recycled
 * through a ViewHolder, whose tour field lets a late icon load notice that its row now shows
 * another tour.
 */
package com.obbeto.tnguide.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.GuideActivity;
import com.obbeto.tnguide.entities.CityTour;
import com.obbeto.tnguide.entities.ColorScheme;
import com.obbeto.tnguide.entities.DynamicMenuItem;
import com.obbeto.tnguide.helpers.Constants;

import java.util.ArrayList;

public class CityTourAdapter extends AdapterWithDynamicSection<CityTour> {

    /**
     * Kept so the icon thread can post its result back with runOnUiThread.
     */
    private Activity activity;

    public CityTourAdapter(GuideActivity activity, ArrayList<CityTour> itemList, ArrayList<DynamicMenuItem> dynamicSection, ArrayList<ColorScheme> colorScheme, Typeface typeface) {
        super(itemList, dynamicSection, colorScheme, typeface, activity);
        this.activity = activity;
    }

    @Override
    protected View getContentHeaderView(final int position, View convertView, ViewGroup parent) {
        // No header view is built for content rows.
        return null;
    }

    @Override
    protected boolean isContentEnabled(final int position) {
        return true;
    }

    @Override
    protected String getContentHeaderId(int position) {
        return null;
    }

/* (non-Javadoc)
     * @see com.obbeto.tnguide.adapters.AdapterWithDynamicSection#getContentView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    protected View getContentView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.include_city_tour_item, parent, false);
            if (convertView == null) return null;

            // create ViewHolder object
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);

            // store reference to ViewHolder object 
            convertView.setTag(holder);
        } else {
            // get ViewHolder object 
            holder = (ViewHolder) convertView.getTag();
        }

        // get data object
        final CityTour item = getContentItem(position);
        // Recording the tour bound to this row is what lets the icon callback below drop its
        // result once the row has been reused.
        holder.tour = item;

        holder.title.setTypeface(typeface);


        // colorScheme.get(1) is read on both branches, so the scheme list needs at least two
        // entries.
        if (GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP) {
            holder.title.setText(item.title);
            holder.title.setBackgroundColor(colorScheme.get(0).colorInt);
            holder.title.setTextColor(colorScheme.get(1).colorInt);
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.title.setText(item.title.toUpperCase());
            // Worked case: a tour with neither custom color shows white text on
            // colorScheme.get(1). A tour with only a custom background shows white text on that
            // background.
            int cellTextColor = item.customTextColor;
            int cellColor = item.customBgColor;
            // CityTour.NO_CUSTOM_COLOR means no custom color is set. Text then falls back to opaque white
            // and the row to the second scheme color.
            if (cellTextColor == CityTour.NO_CUSTOM_COLOR) cellTextColor = Color.WHITE;
            if (cellColor == CityTour.NO_CUSTOM_COLOR) cellColor = colorScheme.get(1).colorInt;
            holder.title.setTextColor(cellTextColor);
            convertView.setBackgroundColor(cellColor);
            // A null or empty icon name hides the icon.
            if (item.customIconName != null && !item.customIconName.equals("")) {
                // get icon
                // The drawable is read from storage off the UI thread, and runOnUiThread applies
                // it because views may only be touched there, unless the row shows another tour by
                // then.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Drawable icon = GuideActivity.getBitmapDrawableFromStorage(inflater.getContext(), item.customIconName);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An identity check: if the row was rebound to any other CityTour
                                // object while the drawable loaded, the result is discarded.
                                if (holder.tour != item) return;
                                holder.icon.setImageDrawable(icon);
                                holder.icon.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }).start();
            } else {
                holder.icon.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    private class ViewHolder {
        TextView title;
        ImageView icon;
        /**
         * The tour last bound to this row. It is written on every bind and read by the icon
         * callback.
         */
        CityTour tour;
    }
}
