/*
 * Shows the submenu of one dynamic menu item, passed as JSON in the "dynamic_menu_item_selected"
 * argument. onCreateView parses it with Gson and uses its sub-items both as dynamicItems and as
 * the adapter's rows. It shows either a headline image loaded with Picasso or a text headline.
 * onResume hides the text headline again when the image is showing, and onDetach removes the
 * fragment unless a full-screen event is flagged.
 */
package com.obbeto.tnguide.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.adapters.DynamicSubmenuAdapter;
import com.obbeto.tnguide.entities.DynamicMenuItem;

public class DynamicSubmenuFragment extends GuideFragmentWithDynamicItems implements AdapterView.OnItemClickListener {

    View contentView;
    DynamicMenuItem item;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.dynamic_submenu_fragment,container, false);
        Bundle extras = getArguments();
        // With no arguments, or a JSON string that parses to null, no view is returned and the
        // fragment shows nothing.
        if(extras==null) return null;
        String itemAsJsonString = extras.getString("dynamic_menu_item_selected");
        item = new Gson().fromJson(itemAsJsonString, DynamicMenuItem.class);
        if(item ==null) return null;

        dynamicItems = item.subItems;

        setHeadline(item.label);
        String imageUrl = item.imageUrl;

        final TextView headline = (TextView) contentView.findViewById(R.id.fragment_headline);
        final ImageView headlineImage = (ImageView) contentView.findViewById(R.id.fragment_headline_image);
        // Both headline views must exist in the layout; otherwise the view is returned unstyled
        // and without the submenu list.
        if (headline == null || headlineImage == null) {
            Log.e(TAG, "missing headline or headlineImage in layout!");
            return contentView;
        }

        // style headline
        headline.setBackgroundColor(getGuideApplication().getColorScheme().get(0).colorInt);
        headlineImage.setBackgroundColor(getGuideApplication().getColorScheme().get(0).colorInt);

        // Exactly one headline is visible: with an image URL the image is loaded by Picasso and
        // the text is hidden; otherwise the label text shows and the image is hidden.
        if (item.hasImageUrl()) {
            headlineImage.setVisibility(View.VISIBLE);
            headline.setVisibility(View.GONE);
            Picasso picasso = Picasso.with(inflater.getContext());
            picasso.setDebugging(false);
            picasso.load(imageUrl).into(headlineImage);
        } else {
            headline.setVisibility(View.VISIBLE);
            headlineImage.setVisibility(View.GONE);
            headline.setText(item.label);
        }

        ListView menuList = (ListView) contentView.findViewById(R.id.submenu_list);
        DynamicSubmenuAdapter adapter = new DynamicSubmenuAdapter(getGuideActivity(), item.subItems, getGuideApplication().getColorScheme(), getGuideApplication().getMainAppFont());
        menuList.setAdapter(adapter);

        menuList.setOnItemClickListener(this);

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // onCreateView returns no view when the menu item is missing
        if(getView() != null && getView().findViewById(R.id.fragment_headline_image).getVisibility() == View.VISIBLE){
            getView().findViewById(R.id.fragment_headline).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(!isFullScreenEvent) {
            contentView.setVisibility(View.GONE);
            removeFragment();
        }
    }

    /**
     * Taps on submenu rows are not acted on here.
     */
    @Override
    public void onContentItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
