/*
 * Backs a reorderable list of Poi entries, showing each title and, in edit mode, a move handle and
 * a delete button. onDrop moves an entry between indexes and onRemove deletes one; both call
 * notifyDataSetChanged so the list redraws, and getPoiIds then reads the resulting order. Toggling
 * edit mode also redraws every row, because getView sets the visibility of the controls on each
 * bind. The list field holds the caller's own ArrayList, so these edits change that list directly.
 */
package com.obbeto.tnguide.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.entities.ColorScheme;
import com.obbeto.tnguide.entities.Poi;
import com.obbeto.tnguide.helpers.DropListener;
import com.obbeto.tnguide.helpers.RemoveListener;

import java.util.ArrayList;
import java.util.List;

public final class DragNDropAdapter extends BaseAdapter implements RemoveListener,
        DropListener {
    static class ViewHolder {
        TextView text;
        ImageView move;
        ImageButton delete;
        LinearLayout layout;
    }

    private static final String TAG = DragNDropAdapter.class.getName();
    /**
     * Only index 0 of mIds and mLayouts is read. The array constructor accepts more entries, but
     * getView uses just the first layout and the first view id.
     */
    private int[] mIds;
    private int[] mLayouts;
    private LayoutInflater mInflater;
    private ArrayList<Poi> poiList;
    private ColorScheme colorScheme;
    private boolean inEditMode = false;
    private Typeface typeface;

    /**
     * Uses the dragitem layout with label as the title view.
     */
    public DragNDropAdapter(Context context, ArrayList<Poi> poiList, ColorScheme colorScheme, Typeface typeface) {
        init(context, new int[]{R.layout.dragitem}, new int[]{R.id.label}, poiList, colorScheme, typeface);
    }

    public DragNDropAdapter(Context context, int[] itemLayouts, int[] itemIDs, ArrayList<Poi> poiList, ColorScheme colorScheme, Typeface typeface) {
        init(context, itemLayouts, itemIDs, poiList, colorScheme, typeface);
    }


    private void init(Context context, int[] itemLayouts, int[] itemIDs, ArrayList<Poi> poiList, ColorScheme colorScheme, Typeface typeface) {
        mInflater = LayoutInflater.from(context);
        mIds = itemIDs;
        mLayouts = itemLayouts;
        this.poiList = poiList;
        this.colorScheme = colorScheme;
        this.typeface = typeface;
    }

    @Override
    public int getCount() {
        return poiList.size();
    }

    @Override
    public Poi getItem(final int position) {
        return poiList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(mLayouts[0], null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(mIds[0]);
            holder.move = (ImageView) convertView.findViewById(R.id.move);
            holder.delete = (ImageButton) convertView.findViewById(R.id.delete);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.dndlayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null poi at this position is logged instead of thrown, and the row still gets its
        // colors and controls.
        try {
            holder.text.setText(poiList.get(position).title);
            holder.text.setTypeface(typeface);
        } catch (NullPointerException e) {
            Log.e(TAG, "Poi could not be loaded");
        }
        if (isInEditMode()) {
            holder.move.setVisibility(View.VISIBLE);
            holder.delete.setVisibility(View.VISIBLE);
        } else {
            holder.move.setVisibility(View.GONE);
            holder.delete.setVisibility(View.GONE);
        }
        // The tag is set again on each bind because a recycled view moves between positions, so a
        // listener on either control can read the row it currently belongs to.
        holder.move.setTag(position);
        holder.delete.setTag(position);
        holder.layout.setBackgroundColor(colorScheme.colorInt);
        holder.text.setTextColor(Color.WHITE);
        holder.text.setBackgroundColor(Color.TRANSPARENT);
        holder.move.setBackgroundColor(Color.TRANSPARENT);
        holder.delete.setBackgroundColor(Color.TRANSPARENT);
        return convertView;
    }

    @Override
    public void onRemove(final int which) {
        // Out-of-range indexes, including -1, are ignored and nothing redraws.
        if (which < 0 || which >= poiList.size()) return;
        poiList.remove(which);
        notifyDataSetChanged();
    }

    @Override
    public void onDrop(final int from, final int to) {
        // Remove-then-insert, so to is an index into the shortened list. Worked: [A,B,C,D] with
        // onDrop(0,2) becomes [B,C,D] and then [B,C,A,D]. Both indexes must be in range, or the
        // list throws IndexOutOfBoundsException.
        Poi temp = this.poiList.get(from);
        this.poiList.remove(from);
        this.poiList.add(to, temp);
        notifyDataSetChanged();
    }


    /**
     * Ids come out in the current display order, including any drops and removals.
     */
    public List<Integer> getPoiIds() {
        List<Integer> poiIds = new ArrayList<Integer>(poiList.size());
        for (Poi poi : poiList) {
            poiIds.add(poi.id);
        }
        return poiIds;
    }

    /**
     * Redraws so every visible row picks up the new visibility of move and delete.
     */
    public void setInEditMode(boolean state) {
        inEditMode = state;
        notifyDataSetChanged();
    }

    public boolean isInEditMode() {
        return inEditMode;
    }
}
