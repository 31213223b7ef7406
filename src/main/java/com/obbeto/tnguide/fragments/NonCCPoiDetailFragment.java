/*
 * Shows the detail pane for one non-CC POI, looked up through the application by the KEY_POI_ID
 * argument. The fragment removes itself whenever that id no longer resolves to a POI.
 * NonCCPoiMixin fills the layout and receives this fragment, and onClick turns the phone, mail,
 * address, website and transit taps into intents. The action bar offers map and favorite, with
 * share hidden. The favorite item opens a popup that toggles favorite state and, for two app
 * types, tour membership, both held in PersistentStorageHandler.
 */
package com.obbeto.tnguide.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.MapViewActivity;
import com.obbeto.tnguide.data.PersistentStorageHandler;
import com.obbeto.tnguide.entities.Poi;
import com.obbeto.tnguide.helpers.Constants;
import com.obbeto.tnguide.helpers.NonCCPoiMixin;
import com.obbeto.tnguide.widget.PoiMapMarker;

import java.util.ArrayList;

public class NonCCPoiDetailFragment extends GuideFragment {

    /**
     * Reloaded in both onCreateView and onPrepareOptionsMenu, and the click helpers use whichever
     * POI was loaded last.
     */
    Poi poi;
    AlertDialog alertDialog;
    Menu menu;
    View contentView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        contentView = inflater.inflate(R.layout.activity_noncc_poi_detail, container, false);

        Bundle args = getArguments();
        // Bundle.getInt returns 0 when KEY_POI_ID is absent, so a missing argument looks up id 0.
        poi = getGuideApplication().getPoi(args.getInt("KEY_POI_ID"));

        if (poi == null) {
            // The inflated view is still returned, but with no headline or content filled in.
            removeFragment();
            return contentView;
        } else {
            Log.v(TAG, "POI loaded=" + poi);
        }

        setHeadline(poi.title);
        prepareView();

        return contentView;
    }

    private void prepareView() {
        // Passes the shared fragment width, the POI, this fragment and the hosting activity to the
        // mixin that builds the content.
        NonCCPoiMixin.fillContentView(contentView, GuideApplication.fragmentWidth, poi, this, getGuideActivity());
    }

    /**
     * Builds the action bar menu and shows the favorite state of the POI.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Bundle args = getArguments();
        // The POI is looked up again on each menu preparation, so the favorite icon reflects
        // current storage and a vanished POI removes the pane.
        poi = getGuideApplication().getPoi(args.getInt("KEY_POI_ID"));

        if (poi == null) {
            removeFragment();
            return;
        } else {
            Log.v(TAG, "POI loaded=" + poi);
        }

        getGuideActivity().getSupportMenuInflater().inflate(R.menu.actionbar_noncc_poi_detail, menu);
        // the pane handles map and favorite only
        menu.findItem(R.id.menu_share).setVisible(false);
        MenuItem favoriteButton = menu.findItem(R.id.menu_favorite);
        // A favorite gets the icon tinted with the app colour and a "remove" title, and otherwise
        // the plain icon and an "add" title.
        if (poi.isFavorite(getGuideActivity())) {
            Drawable icon = this.getResources().getDrawable(R.drawable.favorite_icon);
            icon = getGuideApplication().drawableWithAppColor(icon);
            favoriteButton.setIcon(icon);
            favoriteButton.setTitle(R.string.LOC_FAVORITES_REMOVE);
        } else {
            favoriteButton.setIcon(R.drawable.favorite_icon);
            favoriteButton.setTitle(R.string.LOC_FAVORITES_ADD);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_favorite:
                favorite();
                break;
            case R.id.menu_map:
                openMap();
                break;
            default:
                Log.d(TAG, "User clicked unknown action button.");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openWebsite() {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (!poi.website.startsWith("http://") && !poi.website.startsWith("https://")) {
            poi.website = "http://" + poi.website;
        }

        intent.setData(Uri.parse(poi.website));
        startActivity(intent);
    }

    private void openPublicTransportQuery() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(poi.getPublicTransportQueryURL()));
        startActivity(intent);
    }

    private void callNumber() {
        // ACTION_DIAL opens the dialer with the number filled in, but it does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + poi.tel));
        startActivity(intent);
    }

    private void favorite() {
        View layout = getGuideActivity().getLayoutInflater().inflate(R.layout.popup_3_buttons, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getGuideActivity());
        builder.setView(layout);
        alertDialog = builder.create();

        Button favorite = (Button) layout.findViewById(R.id.button1);
        // The label reflects the state when the popup opens, and the click handler checks
        // isFavorite again at click time before toggling.
        if (!poi.isFavorite(getGuideActivity())) {
            favorite.setText(getString(R.string.LOC_FAVORITES_ADD));
        } else {
            favorite.setText(getString(R.string.LOC_FAVORITES_REMOVE));
        }
        favorite.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (!poi.isFavorite(getGuideActivity())) {
                    PersistentStorageHandler.addToCachedFavoriteList(getGuideActivity(), poi.id);
                } else {
                    PersistentStorageHandler.removeFromCachedFavoriteList(getGuideActivity(), poi.id);
                }
                // Triggers onPrepareOptionsMenu again so the favorite icon and title follow the
                // new state.
                getGuideActivity().invalidateOptionsMenu();
                alertDialog.dismiss();
            }
        });

        Button tourListBtn = (Button) layout.findViewById(R.id.button2);
        // The tour toggle appears only for the COOL_CITIES_APP and MESSEGUIDE_APP app types, and
        // in all others it is hidden.
        if (GuideApplication.appType != Constants.AppType.COOL_CITIES_APP && GuideApplication.appType != Constants.AppType.MESSEGUIDE_APP) {
            tourListBtn.setVisibility(View.GONE);
        } else {
            if (PersistentStorageHandler.isInTour(getGuideActivity(), poi.id)) {
                tourListBtn.setText(getString(R.string.LOC_TOUR_REMOVE));
            } else {
                tourListBtn.setText(getString(R.string.LOC_TOUR_ADD));
            }
            tourListBtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Toggles tour membership based on the stored state at click time, and a
                    // change here shows up the next time MyTourFragment builds its list.
                    if (PersistentStorageHandler.isInTour(getGuideActivity(), poi.id)) {
                        PersistentStorageHandler.removeFromCachedTourList(getGuideActivity(), poi.id);
                    } else {
                        PersistentStorageHandler.addToCachedTourList(getGuideActivity(), poi.id);
                    }
                    alertDialog.dismiss();
                }
            });
        }



        Button cancel = (Button) layout.findViewById(R.id.cancelButton);
        cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // The dialog is kept in a field so that each button listener above can dismiss it.
        alertDialog.show();
    }

    public void openMap() {
        Bundle extras = new Bundle();
        extras.putString("KEY_TITLE", poi.title);

        // A single-marker list, so the map screen takes the same KEY_MAP_MARKERS format as a whole
        // tour.
        ArrayList<PoiMapMarker> mapMarkerList = new ArrayList<PoiMapMarker>(1);
        mapMarkerList.add(new PoiMapMarker(poi));
        extras.putParcelableArrayList("KEY_MAP_MARKERS", mapMarkerList);

        Intent nextActivity = new Intent(getActivity(), MapViewActivity.class);
        nextActivity.putExtras(extras);
        startActivity(nextActivity);
    }

    private void composeMail() {

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // Unlike the tour share, the POI's mail address is put into the mailto URI as the
        // recipient.
        intent.setData(Uri.parse("mailto:" + poi.mail));

        startActivity(Intent.createChooser(intent, getString(R.string.LOC_MESSEGUIDE_FAIR_CONTACT_MAIL_TITLE)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phone:
                Log.d(TAG, "User wants to call the POI");
                callNumber();
                break;
            case R.id.email:
                Log.d(TAG, "User wants to write an e-mail to the POI");
                composeMail();
                break;
            case R.id.address:
                Log.d(TAG, "User wants to see the map for the POI");
                openMap();
                break;
            case R.id.website:
                Log.d(TAG, "User wants to see the website of the POI");
                openWebsite();
                break;
            case R.id.public_transport_query:
                Log.d(TAG, "User wants to see public transportation info for the POI");
                openPublicTransportQuery();
                break;
            default:
                Log.d(TAG, "Unknown click source.");
                break;
        }
        // The superclass onClick runs after every tap, including ids handled above.
        super.onClick(v);
    }
}
