/*
 * Binds calendar events to list rows by letting ArrayAdapter build or reuse the row and fill its
 * text view, then overwriting that text with the event's name in its own colour and filling a
 * second view with the date range.
 */
package com.obbeto.tnguide.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.entities.Event;

import java.util.List;

/**
 * Adapter for calendar events: the name in the event's own colour as text, the date range
 * as subtext.
 */
public class EventAdapter extends ArrayAdapter<Event> {

    public EventAdapter(Context context, int resource, int textViewResourceId, List<Event> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates the row or reuses convertView and puts the item's toString
        // into the given text view; the views are then overwritten below.
        View v = super.getView(position, convertView, parent);

        Event event = getItem(position);
        if (v != null && event != null) {
            TextView text = (TextView) v.findViewById(R.id.text);
            TextView subtext = (TextView) v.findViewById(R.id.subtext);

            if (text != null) {
                text.setText(event.getName());
                // getRgb gives ["", r, g, b] for "rgb(r,g,b)"
                String[] rgb = event.getRgb();
                // Color.rgb builds a fully opaque colour, so an event colour never carries
                // transparency.
                text.setTextColor(Color.rgb(Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]), Integer.parseInt(rgb[3])));
            }
            // Both lookups are null-checked so the adapter also works with row layouts that lack
            // one of the two views.
            if (subtext != null)
                subtext.setText(event.getDateFrom() + " - " + event.getDateTo());
        }
        return v;
    }
}
