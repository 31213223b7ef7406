/*
 * Adapts a list of Poi objects to rows grouped under district headers. The constructor sorts the
 * given list in place with PoiComparators.DISTRICT_NAME_COMPARATOR, and getHeaderId returns each
 * row's district, so rows sharing a header must sit next to each other. getView fills recycled
 * rows through a ViewHolder and starts one background task per row to load its thumbnail.
 * getHeaderView shows the district in upper case using the category's colors.
 */
package com.obbeto.tnguide.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.GuideActivity;
import com.obbeto.tnguide.entities.Category;
import com.obbeto.tnguide.entities.Poi;
import com.obbeto.tnguide.helpers.PoiComparators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * HeaderAdapter combined with ListView as StickyList lists POIs under sticky district headers
 *
 */
public class HeaderAdapter extends BaseAdapter
        implements StickyListHeadersAdapter{

    /**
     * Holds the caller's list object rather than a copy, so the constructor's sort also reorders
     * the caller's list.
     */
    private List<Poi> listItems = new ArrayList<Poi>();
    private LayoutInflater inflater;
    Category category;
    private String distanceUnit;
    private Typeface typeface;

    public HeaderAdapter(Context context, List<Poi> listItems, Category category,
            String distanceUnit, Typeface typeface) {
        inflater = LayoutInflater.from(context);
        this.listItems =  listItems;
        // Needed to group as districts
        Collections.sort(this.listItems, PoiComparators.DISTRICT_NAME_COMPARATOR);
        this.category = category;
        this.distanceUnit = distanceUnit;
        this.typeface =  typeface;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an id stays with a position rather than with a Poi.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.include_poi_list_item, parent, false);
            if (convertView == null)
                 return null;
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.distances = (TextView) convertView.findViewById(R.id.distances);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.coolcitiesLogo = (ImageView) convertView.findViewById(R.id.cool_cities_logo);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Poi poi = listItems.get(position);

        holder.title.setText(poi.title);
        holder.title.setTypeface(typeface);
        holder.distances.setText(poi.getMainFairDistances(distanceUnit));
        holder.distances.setTypeface(typeface);
        holder.description.setText(poi.getDesc());
        holder.description.setTypeface(typeface);


        if (poi.cc_poi) {
            holder.coolcitiesLogo.setVisibility(View.VISIBLE);
        }
        else {
            holder.coolcitiesLogo.setVisibility(View.INVISIBLE);
        }
        // Hidden while loading so a recycled row does not show the previous POI's image until the
        // new one arrives.
        holder.thumbnail.setVisibility(View.INVISIBLE);

        // A recycled row may still have a loader running for its former POI. Cancelling it stops
        // that task's onPostExecute from running and overwriting this row's thumbnail.
        if (holder.thumbLoader != null)
            holder.thumbLoader.cancel(true);

        holder.thumbLoader = new AsyncTask<String, Void, BitmapDrawable>() {
            @Override
            protected BitmapDrawable doInBackground(final String... args) {
                // Runs off the UI thread on the value GuideActivity.getThumbnail returned for this
                // POI's thumbnail name.
                return GuideActivity.getBitmapDrawableFromStorage(inflater.getContext(), args[0]);
            }

            @Override
            protected void onPostExecute(final BitmapDrawable thumb) {
                holder.thumbnail.setVisibility(View.VISIBLE);
                // A null result shows the placeholder drawable.
                if (thumb == null) {
                    holder.thumbnail.setImageResource(R.drawable.mg_tn_placeholder);
                } else {
                    holder.thumbnail.setImageDrawable(thumb);
                }
            }
        };
        holder.thumbLoader.execute(GuideActivity.getThumbnail(inflater.getContext(), poi.getThumbnailName()));



        return convertView;
    }




    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        final HeaderViewHolder headerHolder;
        if (convertView == null) {
            headerHolder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.header, parent, false);
            if (convertView == null)
                return null;
            headerHolder.text = (TextView) convertView.findViewById(R.id.headline);
            // Colors are applied only when a header view is inflated, and recycled header views
            // keep them; this works because category is fixed for the adapter.
            headerHolder.text.setTextColor(category.textColor);

            View wrap = convertView.findViewById(R.id.sticky_header_wrap);
            wrap.setBackgroundColor(category.backgroundColor);



            convertView.setTag(headerHolder);
        } else
            headerHolder = (HeaderViewHolder) convertView.getTag();

        final Poi poi = listItems.get(position);
        // Header text is the upper-cased district of the row at position, so poi.district must be
        // non-null here and in getHeaderId.
        headerHolder.text.setText(poi.district.toUpperCase());
        headerHolder.text.setTypeface(typeface);
        return convertView;
    }

    @Override
    public String getHeaderId(int position) {
        // The header id is the district string itself. Two districts that differ only in letter
        // case therefore get separate ids, even though their headers show the same upper-cased
        // text.
        return listItems.get(position).district;
    }

    class HeaderViewHolder {
        TextView text;
    }

    class ViewHolder {
        TextView title;
        TextView distances;
        TextView description;
        ImageView coolcitiesLogo;
        ImageView thumbnail;
        /**
         * Per-row loader handle, kept so the next getView on this recycled row can cancel it.
         */
        AsyncTask<String, Void, BitmapDrawable> thumbLoader;
    }



}
