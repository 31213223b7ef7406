/*
 * Shows favourite Poi entries under headers taken from each poi's category. The constructor sorts
 * the given list with PoiComparators.CATEGORY_COMPARATOR, and getView, getHeaderView and
 * getHeaderId all index into that sorted order. Headers use the category's own background color,
 * text color and localized name. Rows take their background from the optional color scheme with
 * white text, or keep the layout's colors when no scheme is given.
 */
package com.obbeto.tnguide.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.entities.ColorScheme;
import com.obbeto.tnguide.entities.Poi;
import com.obbeto.tnguide.helpers.PoiComparators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavoriteHeaderAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private List<Poi> listItems = new ArrayList<Poi>();
    private LayoutInflater inflater;
    private ColorScheme colorScheme = null;
    private Typeface typeface;

    public FavoriteHeaderAdapter(Context context, List<Poi> listItems, Typeface typeface) {
        inflater = LayoutInflater.from(context);
        this.listItems = listItems;
        this.typeface = typeface;
        // Collections.sort reorders the caller's list itself, because the field holds the same
        // reference.
        Collections.sort(this.listItems, PoiComparators.CATEGORY_COMPARATOR);
    }

    public FavoriteHeaderAdapter(Context context, List<Poi> listItems, ColorScheme cs, Typeface typeface) {
        inflater = LayoutInflater.from(context);
        this.listItems = listItems;
        this.typeface = typeface;
        // A null scheme leaves colorScheme null, which getView treats as keeping the layout's own
        // row colors.
        if (cs != null) {
            this.colorScheme = cs;
        }
        Collections.sort(this.listItems, PoiComparators.CATEGORY_COMPARATOR);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.include_favorite_item, parent, false);
            if (convertView == null) return null;

            holder.title = (TextView) convertView.findViewById(R.id.favorite_title);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.fav_layout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Without a scheme, neither the background nor the text color is set, so rows show
        // whatever the layout defines.
        if (colorScheme != null) {
            holder.layout.setBackgroundColor(colorScheme.colorInt);
            holder.title.setTextColor(Color.WHITE);

        }

        Poi poi = listItems.get(position);


        holder.title.setText(poi.title);
        holder.title.setTypeface(typeface);

        return convertView;
    }


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // A new header view is inflated on every call; convertView is not reused.
        HeaderViewHolder holder = new HeaderViewHolder();
        View header = inflater.inflate(R.layout.header, parent, false);
        if (header == null) return null;
        holder.text = (TextView) header.findViewById(R.id.headline);

        holder.text.setBackgroundColor(listItems.get(position).category.backgroundColor);
        holder.text.setTextColor(listItems.get(position).category.textColor);
        holder.text.setText(listItems.get(position).category.localizedName);
        holder.text.setTypeface(typeface);

        return header;
    }

    @Override
    public String getHeaderId(int position) {
        // Two positions whose categories share a localized name return equal ids.
        return listItems.get(position).category.localizedName;
    }

    class HeaderViewHolder {
        TextView text;
    }

    class ViewHolder {
        TextView title;
        RelativeLayout layout;
    }
}
