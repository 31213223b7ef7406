/*
 * Shows the detail screen for one point of interest as an image pager with a text panel that
 * slides over it, styled according to the app type. onCreate picks one of two layouts from
 * GuideApplication.appType, and for apps other than MESSEGUIDE it stores the POI's category.
 * prepareView then uses that category's colors on every row it fills, and hides each row and its
 * divider line when the POI lacks that data. Taps on the image or the text, the back key and two
 * menu items all call toggleCCView to show or hide the panel, while the tour menu items record a
 * direction in GuideApplication and finish. Touch points for the visual tour are matched to pager
 * images by file name.
 */
package com.obbeto.tnguide.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.adapters.ImagePagerAdapter;
import com.obbeto.tnguide.data.StorageHelper;
import com.obbeto.tnguide.entities.Category;
import com.obbeto.tnguide.entities.VisualTourItem;
import com.obbeto.tnguide.helpers.Constants;
import com.obbeto.tnguide.widget.ViewPagerContainer;

import java.io.File;

public class CCPoiDetailActivity extends DoorAnimationActivity {

    /**
     * Category of the shown POI. It is assigned only in the non-MESSEGUIDE branch of onCreate, and
     * prepareView reads it only under non-MESSEGUIDE conditions, so those styling paths need
     * onCreate to have run first.
     */
    Category category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The POI comes from the superclass. If it is still null after super.onCreate, the
        // activity finishes without inflating any layout.
        super.onCreate(savedInstanceState);
        if (poi == null) {
            Log.w(TAG, "poi == null. Maybe app was in pause mode?");
            finish();
        } else {
            Log.v(TAG, "POI loaded=" + poi);

            // MESSEGUIDE uses the plain layout with its default colors. Every other app type uses
            // the coolcities layout, where the two door panels take the category background color
            // and the two header labels take the category text color and the app font.
            if (GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP) {
                setContentView(R.layout.activity_cc_poi_detail);
            } else {
                setContentView(R.layout.activity_coolcities_cc_poi_detail);
                // Cached here so that prepareView can style its rows without going back through
                // poi each time.
                category = poi.category;
                LinearLayout door_left = (LinearLayout) findViewById(R.id.door_left);
                door_left.setBackgroundColor(category.backgroundColor_noAlpha);
                LinearLayout door_right = (LinearLayout) findViewById(R.id.door_right);
                door_right.setBackgroundColor(category.backgroundColor_noAlpha);

                TextView categoryName = (TextView) findViewById(R.id.category_name);
                categoryName.setTextColor(category.textColor);

                categoryName.setText(category.localizedName);
                categoryName.setTypeface(getGuideApplication().getMainAppFont());

                TextView locationName = (TextView) findViewById(R.id.location_name);

                locationName.setTextColor(category.textColor);

                locationName.setText(poi.title);
                locationName.setTypeface(getGuideApplication().getMainAppFont());
            }

            // The action bar is hidden on this screen. The menu it would carry is still built by
            // onCreateOptionsMenu.
            getSupportActionBar().hide();
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            // Initialize the view that will hold the touch points.
            viewPagerContainer = (ViewPagerContainer) findViewById(R.id.pager_container);

            // Called last, after the layout is set and the pager container has been looked up.
            openDoors();

        }
    }

    /**
     * Prepare view
     */
    @Override
    protected void prepareView() {
        // Every block below follows the same pattern: if the POI field holds data, fill the row,
        // set the font and, outside MESSEGUIDE, apply the category colors to the row and its
        // divider line; otherwise hide both the row and the divider.
        super.prepareView();

        // The title view is optional in the layouts, so it is null-checked, unlike the other rows.
        TextView content = (TextView) findViewById(R.id.title);
        if (content != null) {
            content.setText(poi.title);
            content.setTypeface(getGuideApplication().getMainAppFont());
            if (GuideApplication.appType != Constants.AppType.MESSEGUIDE_APP) {
                content.setBackgroundColor(category.backgroundColor_noAlpha);
                content.setTextColor(category.textColor);
                findViewById(R.id.description_line).setBackgroundColor(category.textColor);
            }
        }

        // Initialy set the container view containing text details invisible.
        findViewById(R.id.poi_detail_content).setVisibility(View.GONE);

        // Add top padding to the detail text so that the POI title is not
        // overlapped.
        findViewById(R.id.poi_detail_text).setPadding(0,
                getResources().getDimensionPixelSize(R.dimen.poi_detail_top), 0, 0);
        // Make the details text clickable so it toggles between view modes.
        findViewById(R.id.poi_detail_text).setOnClickListener(this);

        // The description is hidden when it is null, empty, or one character or less after
        // trimming. For example, " x " trims to "x", which has length 1, so it is hidden. The text
        // that is shown is the untrimmed original.
        if (poi.getDesc() != null && !"".equals(poi.getDesc())) {
            String desc = poi.getDesc().trim();
            if (desc.length() <= 1) {
                findViewById(R.id.description).setVisibility(View.GONE);
            } else {
                TextView tv = (TextView) findViewById(R.id.description);
                tv.setText(poi.getDesc());
                tv.setTypeface(getGuideApplication().getMainAppFont());
                if (GuideApplication.appType != Constants.AppType.MESSEGUIDE_APP) {
                    tv.setTextColor(category.textColor);
                    tv.setBackgroundColor(category.backgroundColor_noAlpha);
                }
                tv.setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.description).setVisibility(View.GONE);
        }

        // HotelType
        if (((GuideApplication.appType == Constants.AppType.HOTELS_APP) || poi.category.isHotelCategory) && (poi.hotelType != null && !"".equals(poi.hotelType))) {
            TextView tv = (TextView) findViewById(R.id.hotelType);
            if (GuideApplication.appType != Constants.AppType.MESSEGUIDE_APP) {
                findViewById(R.id.hotelType_line).setBackgroundColor(category.textColor);
                tv.setTextColor(category.textColor);
                tv.setBackgroundColor(category.backgroundColor_noAlpha);
            }

            tv.setText(getString(R.string.LOC_INFOROWS_HOTEL_TYPE) + ": " + poi.getHotelType());
            tv.setTypeface(getGuideApplication().getMainAppFont());

            tv.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.hotelType).setVisibility(View.GONE);
            findViewById(R.id.hotelType_line).setVisibility(View.GONE);
        }

        // Address
        if (poi.street != null && !"".equals(poi.street)) {
            if (GuideApplication.appType != Constants.AppType.MESSEGUIDE_APP) {
                findViewById(R.id.address_line).setBackgroundColor(category.textColor);
            }
            TextView tv = (TextView) findViewById(R.id.address);
            if (GuideApplication.appType != Constants.AppType.MESSEGUIDE_APP) {
                tv.setTextColor(category.textColor);
                tv.setBackgroundColor(category.backgroundColor_noAlpha);
            }

            tv.setText(poi.street);
            tv.setTypeface(getGuideApplication().getMainAppFont());
            // Address, website and email are made clickable; what a click does is not handled in
            // this class's onClick switch.
            makeClickable(tv);
            tv.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.address).setVisibility(View.GONE);
            findViewById(R.id.address_line).setVisibility(View.GONE);
        }

        // Web site
        if (poi.website != null && !"".equals(poi.website)) {
            if (GuideApplication.appType != Constants.AppType.MESSEGUIDE_APP) {
                findViewById(R.id.website_line).setBackgroundColor(category.textColor);
            }
            TextView tv = (TextView) findViewById(R.id.website);
            if (GuideApplication.appType != Constants.AppType.MESSEGUIDE_APP) {
                tv.setTextColor(category.textColor);
                tv.setBackgroundColor(category.backgroundColor_noAlpha);
            }
            tv.setText(poi.website);
            tv.setTypeface(getGuideApplication().getMainAppFont());
            makeClickable(tv);
            tv.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.website).setVisibility(View.GONE);
            findViewById(R.id.website_line).setVisibility(View.GONE);
        }

        // Email
        if (poi.mail != null && !"".equals(poi.mail)) {
            if (GuideApplication.appType != Constants.AppType.MESSEGUIDE_APP) {
                findViewById(R.id.email_line).setBackgroundColor(category.textColor);
            }
            TextView tv = (TextView) findViewById(R.id.email);
            if (GuideApplication.appType != Constants.AppType.MESSEGUIDE_APP) {
                tv.setTextColor(category.textColor);
                tv.setBackgroundColor(category.backgroundColor_noAlpha);
            }
            tv.setText(poi.mail);
            tv.setTypeface(getGuideApplication().getMainAppFont());
            makeClickable(tv);
            tv.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.email).setVisibility(View.GONE);
            findViewById(R.id.email_line).setVisibility(View.GONE);
        }

        // Phone
        if (poi.tel != null && !"".equals(poi.tel)) {
            if (GuideApplication.appType != Constants.AppType.MESSEGUIDE_APP) {
                findViewById(R.id.phone_line).setBackgroundColor(category.textColor);
            }
            TextView tv = (TextView) findViewById(R.id.phone);
            if (GuideApplication.appType != Constants.AppType.MESSEGUIDE_APP) {
                tv.setTextColor(category.textColor);
                tv.setBackgroundColor(category.backgroundColor_noAlpha);
            }
            tv.setText(poi.tel);
            tv.setTypeface(getGuideApplication().getMainAppFont());

            // Test if the device does have telephony before making the link
            // clickable. This will disable clicking on non-smart phone type
            // devices where calls cannot be made directly.
            PackageManager pm = getBaseContext().getPackageManager();
            // A null PackageManager is treated the same as no telephony: the number stays visible
            // as plain text but cannot be tapped.
            if (pm != null && pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                makeClickable(tv);
            }
            tv.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.phone).setVisibility(View.GONE);
            findViewById(R.id.phone_line).setVisibility(View.GONE);
        }

        // Stars
        if (
                (((GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP) && poi.category.isHotelCategory)
                        && poi.stars > 0) || (GuideApplication.appType == Constants.AppType.HOTELS_APP && poi.facilities != null)) {
            TextView tv = (TextView) findViewById(R.id.stars);
            if (GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP) {
                tv.setText(poi.stars + " " + getString(R.string.LOC_MESSEGUIDE_POI_DETAIL_STARS));
            } else {
                // Only the hotels app can reach this branch, because the condition above admits no
                // other non-MESSEGUIDE type.
                tv.setTextColor(category.textColor);
                tv.setBackgroundColor(category.backgroundColor_noAlpha);
                tv.setText(poi.facilities);
                findViewById(R.id.stars_line).setBackgroundColor(category.textColor);
            }
            tv.setTypeface(getGuideApplication().getMainAppFont());
            tv.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.stars).setVisibility(View.GONE);
            findViewById(R.id.stars_line).setVisibility(View.GONE);
        }

        // Public transport
        if (poi.publicTransport != null && !"".equals(poi.publicTransport)) {
            if (GuideApplication.appType != Constants.AppType.MESSEGUIDE_APP) {
                findViewById(R.id.public_transport_line).setBackgroundColor(category.textColor);
            }
            TextView tv = (TextView) findViewById(R.id.public_transport);
            if (GuideApplication.appType != Constants.AppType.MESSEGUIDE_APP) {
                tv.setTextColor(category.textColor);
                tv.setBackgroundColor(category.backgroundColor_noAlpha);
            }
            tv.setText(poi.publicTransport);
            tv.setTypeface(getGuideApplication().getMainAppFont());
            tv.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.public_transport).setVisibility(View.GONE);
            findViewById(R.id.public_transport_line).setVisibility(View.GONE);
        }

        // Public transportation query
        if (GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP
                && poi.getPublicTransportQueryURL() != null) {
            TextView tv = (TextView) findViewById(R.id.public_transport_query);
            tv.setText(getString(R.string.LOC_PUBLIC_TRANSPORTATION_QUERY_BUTTON_TITLE));
            tv.setTypeface(getGuideApplication().getMainAppFont());
            makeClickable(tv);
            tv.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.public_transport_query).setVisibility(View.GONE);
            findViewById(R.id.public_transport_query_line).setVisibility(View.GONE);
        }

        // Price
        if (!poi.hasPriceData()) {
            findViewById(R.id.price).setVisibility(View.GONE);
            findViewById(R.id.price_line).setVisibility(View.GONE);
        } else {

            TextView tv = (TextView) findViewById(R.id.price);
            tv.setTypeface(getGuideApplication().getMainAppFont());
            tv.setVisibility(View.VISIBLE);
            if (GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP) {
                // MESSEGUIDE shows a euro range. For example, min_price 50 and max_price 120 give
                // "50€ <to-word> 120€". Other app types show the localized price category with a
                // label in front.
                tv.setText(poi.min_price + "\u20ac " + getString(R.string.FILTER_RANGE_TO)
                        + " " + poi.max_price + "\u20ac");
            } else {
                findViewById(R.id.price_line).setBackgroundColor(category.textColor);
                tv.setText(getString(R.string.LOC_INFOROWS_PRICE_CAT) + ": " + poi.price_cat_loc);
                tv.setTextColor(category.textColor);
                tv.setBackgroundColor(category.backgroundColor_noAlpha);
            }
        }

        // credit cards
        TextView tv = (TextView) findViewById(R.id.credcard);
        View viewLine = findViewById(R.id.credcard_line);
        tv.setTypeface(getGuideApplication().getMainAppFont());

        if (GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP) {
            // In MESSEGUIDE, a null credCardInfo leaves the row and its line with whatever
            // visibility the layout gives them, since nothing here hides them.
            if (poi.credCardInfo != null) {
                tv.setText(poi.credCardInfo.toDisplayString(this));
                tv.setVisibility(View.VISIBLE);
            }
        } else {
            // coolcities
            if (poi.payment_loc != null) {
                tv.setTextColor(category.textColor);
                tv.setBackgroundColor(category.backgroundColor_noAlpha);
                viewLine.setBackgroundColor(category.textColor);
                tv.setText(poi.payment_loc);
                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setVisibility(View.GONE);
                viewLine.setVisibility(View.GONE);
            }
        }

        // cuisine
        if (poi.cuisine_loc != null && !"".equals(poi.cuisine_loc)) {
            tv = (TextView) findViewById(R.id.cuisine);
            if (GuideApplication.appType != Constants.AppType.MESSEGUIDE_APP) {
                findViewById(R.id.cuisine_line).setBackgroundColor(category.textColor);
                tv.setTextColor(category.textColor);
                tv.setBackgroundColor(category.backgroundColor_noAlpha);
            }

            // The cuisine text is prefixed with its localized label, for example "<Cuisine label>:
            // <cuisine_loc>".
            tv.setText(getString(R.string.LOC_INFOROWS_CUISINE) + ": " + poi.cuisine_loc);
            tv.setTypeface(getGuideApplication().getMainAppFont());
            tv.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.cuisine).setVisibility(View.GONE);
            findViewById(R.id.cuisine_line).setVisibility(View.GONE);
        }

        // opening times
        if (poi.openingTimes != null && !"".equals(poi.openingTimes)) {
            tv = (TextView) findViewById(R.id.opening_times);
            if (GuideApplication.appType != Constants.AppType.MESSEGUIDE_APP) {
                findViewById(R.id.opening_times_line).setBackgroundColor(category.textColor);
                tv.setTextColor(category.textColor);
                tv.setBackgroundColor(category.backgroundColor_noAlpha);
            }

            // The stored openingTimes string only decides whether the row is shown; the displayed
            // text is the localized version built from the context.
            tv.setText(poi.getLocalizedOpeningTimes(context));
            tv.setTypeface(getGuideApplication().getMainAppFont());
            tv.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.opening_times).setVisibility(View.GONE);
            findViewById(R.id.opening_times_line).setVisibility(View.GONE);
        }

        // services hotels
        if ((
                (GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP)
                        &&
                        (poi.category.isHotelCategory || poi.category.isRestaurantCategory)
         ) ||
                    (GuideApplication.appType == Constants.AppType.HOTELS_APP && poi.services != null)) {
            tv = (TextView) findViewById(R.id.services);
            if (GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP) {
                // A POI flagged as both hotel and restaurant shows hotelInfo, because the hotel
                // check comes first.
                if (poi.category.isHotelCategory) {
                    tv.setText(poi.hotelInfo.toDisplayString(this));
                } else {
                    tv.setText(poi.restaurantInfo.toDisplayString(this));
                }
            } else {
                tv.setText(poi.services);
                tv.setTextColor(category.textColor);
                tv.setBackgroundColor(category.backgroundColor_noAlpha);
                findViewById(R.id.services_line).setBackgroundColor(category.textColor);
            }
            tv.setTypeface(getGuideApplication().getMainAppFont());
            tv.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.services).setVisibility(View.GONE);
            findViewById(R.id.services_line).setVisibility(View.GONE);
        }

        // hotel only beds
        if ((GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP && poi.beds != 0) ||
                (GuideApplication.appType == Constants.AppType.HOTELS_APP && poi.rooms != null)) {
            tv = (TextView) findViewById(R.id.beds);
            tv.setTypeface(getGuideApplication().getMainAppFont());
            tv.setVisibility(View.VISIBLE);
            if (GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP) {

                tv.setText(poi.beds + " " + getString(R.string.LOC_MESSEGUIDE_POI_DETAIL_BEDS));
            } else {
                tv.setText(poi.rooms);
                tv.setTextColor(category.textColor);
                tv.setBackgroundColor(category.backgroundColor_noAlpha);
                findViewById(R.id.beds_line).setBackgroundColor(category.textColor);
            }

        } else {
            findViewById(R.id.beds).setVisibility(View.GONE);
            findViewById(R.id.beds_line).setVisibility(View.GONE);
        }

        // Fair distance
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getGuideApplication());
        String measurement = settings.getString(getString(R.string.PREF_MEASURE_UNIT_USER_CHOICE_KEY), getString(R.string.PREF_MEASURE_UNIT_DEFAULT));
        String fairDistance = poi.getDetailedFairDistances(getGuideApplication(), measurement);
        // Outside MESSEGUIDE, only the hotels app shows this row, and it shows the located text
        // instead of the computed distances.
        if ((GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP && fairDistance != null) ||
                (GuideApplication.appType == Constants.AppType.HOTELS_APP && poi.located != null)) {
            tv = (TextView) findViewById(R.id.distance_details);
            tv.setTypeface(getGuideApplication().getMainAppFont());
            tv.setVisibility(View.VISIBLE);

            if (GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP) {
                tv.setText(fairDistance);
            } else {
                tv.setTextColor(category.textColor);
                tv.setBackgroundColor(category.backgroundColor_noAlpha);
                tv.setText(poi.located);
                findViewById(R.id.distance_details_line).setBackgroundColor(category.textColor);

            }
        } else {
            findViewById(R.id.distance_details).setVisibility(View.GONE);
            findViewById(R.id.distance_details_line).setVisibility(View.GONE);
        }
    }

    /**
     * Opens the web page of the POI in the default browser.
     */
    private void openWebsite() {
        // Builds a VIEW intent for the system to resolve to a browser.
        Intent i = new Intent(Intent.ACTION_VIEW);
        // Add protocol, if not already.
        if (poi.website.startsWith("http://") == false
                && poi.website.startsWith("https://") == false) {
            poi.website = "http://" + poi.website;
        }
        i.setData(Uri.parse(poi.website));
        startActivity(i);
    }

    /**
     * Opens the POI's public transport query URL in a viewer chosen by the system. It is reached
     * from the query row in onClick.
     */
    private void openPublicTransportQuery() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(poi.getPublicTransportQueryURL()));
        startActivity(i);
    }

    /**
     * Dials the phone number of the POI.
     */
    private void callNumber() {
        // ACTION_DIAL opens the dialer with the number filled in, prefixed with the tel: scheme.
        // It does not place the call itself.
        Intent i = new Intent(Intent.ACTION_DIAL);
        i.setData(Uri.parse("tel:" + poi.tel));
        startActivity(i);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only non-MESSEGUIDE apps lose the action bar background. This is done on every resume,
        // not only once in onCreate.
        if (GuideApplication.appType != Constants.AppType.MESSEGUIDE_APP) {
            // no top bar
            getSupportActionBar().setBackgroundDrawable(null);
        }
    }

    @Override
    public void onClick(View v) {
        // The image and the detail text both toggle the panel. The transport query row opens its
        // URL, and any other id is only logged.
        switch (v.getId()) {
            case R.id.image:
            case R.id.poi_detail_text:
                // Whenever the image or details text are clicked toggle the
                // content view
                toggleCCView();
                break;

            case R.id.public_transport_query:
                Log.d(TAG, "User wants to see public transportation info for the POI");
                openPublicTransportQuery();
                break;

            default:
                Log.d(TAG, "Unknown click source.");
                break;
        }
        // Every click, including those handled above, is also passed to the superclass.
        super.onClick(v);
    }

    @Override
    public void onBackPressed() {
        // If the content is displayed in front of the image just
        // toggle it back
        if (findViewById(R.id.poi_detail_content).getVisibility() == View.VISIBLE) {
            toggleCCView();
        }
        // else just go back
        else {
            super.onBackPressed();
        }
    }

    /**
     * The panel's visibility is the only state; GONE means closed. Opening sets both views VISIBLE
     * first and then runs push_up_in on the panel and fadein on the background. Closing runs
     * push_down_out and fadeout, then sets both views GONE.
     */
    private void toggleCCView() {
        Log.d(TAG, "Toggling view right now");
        View contentView = findViewById(R.id.poi_detail_content);
        View background = findViewById(R.id.background);

        // If currently not visible make it visible and
        // vice versa
        if (contentView.getVisibility() == View.GONE) {
            contentView.setVisibility(View.VISIBLE);
            background.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
            // Each animation starts only if its resource loaded, and the background animation is
            // tried only after the panel animation loaded.
            if (anim != null) {
                contentView.startAnimation(anim);
                anim = AnimationUtils.loadAnimation(this, R.anim.fadein);
                if (anim != null) {
                    background.startAnimation(anim);
                }
            }
        } else {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_down_out);
            if (anim != null) {
                contentView.startAnimation(anim);
                anim = AnimationUtils.loadAnimation(this, R.anim.fadeout);
                if (anim != null) {
                    background.startAnimation(anim);
                    // On close, the views become GONE only inside this nested check, so both
                    // animations must have loaded for the panel to close.
                    background.setVisibility(View.GONE);
                    contentView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void showGolfMap() {
        // The map file is looked up under golf_maps using the POI's golfMap name, through
        // StorageHelper. For example, "course.pdf" becomes "golf_maps/course.pdf" with the
        // platform separator.
        String path = "golf_maps" + File.separator + poi.golfMap;
        StorageHelper sh = new StorageHelper(this);
        File localFile = sh.getFileAsset(path);

        // A missing or zero-length file does nothing, with no message to the user.
        if (localFile != null && localFile.length() > 0) {
            Uri uri = Uri.fromFile(localFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            // The file is opened as a PDF through the system viewer chooser.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // When no installed app handles PDFs, a long toast tells the user instead of the
                // activity crashing.
                Toast.makeText(this, R.string.LOC_NO_PDF_READER_FOUND_MSG, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Tour screens get backward and forward items plus a placeholder. The placeholder stays
        // hidden unless the forward item must be removed.
        if (fromTour) {
            getSupportMenuInflater().inflate(R.menu.actionbar_poi_tour_detail, menu);
            MenuItem forwardB = menu.findItem(R.id.menu_forward);
            MenuItem placeholderB = menu.findItem(R.id.menu_placeholder);
            placeholderB.setVisible(false);
            // On the last tour stop, forward is hidden and the disabled placeholder is shown in
            // its place, keeping the layout of the other items.
            if (GuideApplication.isLastTourItem) {
                forwardB.setVisible(false);
                // Make place holder visible in order to take the forward button's place
                placeholderB = menu.findItem(R.id.menu_placeholder);
                placeholderB.setVisible(true);
                placeholderB.setEnabled(false);
            }
        } else {
            getSupportMenuInflater().inflate(R.menu.actionbar_poi_detail, menu);
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The golf map item appears only in the build whose internal_id resource equals
        // "golfresorts", ignoring case, and only for POIs that name a golf map. It is then always
        // shown as an action.
        if (getString(R.string.internal_id).equalsIgnoreCase("golfresorts") && poi != null) {
            if (poi.golfMap != null) {
                MenuItem golfItem = menu.findItem(R.id.menu_golf);
                golfItem.setVisible(true);
                golfItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Each of these cases acts here, and the item is then passed to the superclass as
            // well, because that call comes after the switch.
            case R.id.menu_golf:
                showGolfMap();
                break;

            case R.id.menu_image:
            case R.id.menu_text:
                toggleCCView();
                break;


            case R.id.menu_backward:
                // 0 = previous tour POI
                GuideApplication.setTourPoiDirection(0);
                finish();
                break;

            case R.id.menu_forward:
                // 1 = next tour POI
                GuideApplication.setTourPoiDirection(1);
                finish();
                break;

            default:
                Log.d(TAG, "User clicked unknown action button.");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean canHaveTouchPoints() {
        // Always true here, so the superclass treats this screen as one that can show touch
        // points.
        return true;
    }

    @Override
    protected ImagePagerAdapter instantiatePagerAdapter() {
        // The pager shows the POI's cleaned image list. Page indexes here are the indexes that
        // getVisualTourItem passes to getImageFileName.
        return new ImagePagerAdapter(this, poi.getCleanedImageList(context));
    }

    @Override
    public int getPageCount() {
        // The page count is taken directly from the adapter, so it always matches the number of
        // images in the cleaned list.
        return pagerAdapter.getCount();
    }

    @Override
    protected VisualTourItem getVisualTourItem(int index) {
        // Finds the touch point whose image name equals the file name of the page at the given
        // index, and returns the first match. For example, if page 2 is "b.jpg" and the touch
        // points have images "a.jpg" and "b.jpg", the second one is returned.
        String filter = null;
        VisualTourItem item = null;

        if (poi != null && poi.touchPoints != null && poi.touchPoints.size() >= 1) {
            filter = pagerAdapter.getImageFileName(index);

            if (filter != null) {
                for (VisualTourItem o : poi.touchPoints) {
                    item = o;
                    Log.d(TAG, "current: " + filter + " item: " + item.image);
                    if ((item.image != null) && item.image.equals(filter)) {
                        return item;
                    }
                }
                // Reset after a loop with no match, so that the last item examined is not
                // returned.
                item = null;
            }
        }

	    // Null is returned when there is no POI, no touch points, no file name for the index, or
	    // no matching image.
	    return item;
    }
}
