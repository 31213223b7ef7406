/*
 * Fills a point-of-interest detail view from one Poi, row by row, and then loads its picture. Each
 * row has the same shape: if the field has content, its text view is filled and made visible;
 * otherwise the view is hidden, usually together with a divider whose id ends in "_line". Address,
 * website, email, phone and the transit query rows share one click listener and get an arrow icon
 * through makeClickable. Distance rows read the user's measure unit from the default shared
 * preferences, and the picture comes from BitmapCache or else from storage, and is then cached.
 */
package com.obbeto.tnguide.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.GuideActivity;
import com.obbeto.tnguide.entities.Poi;

import java.util.Locale;

/**
 * A mixin to facilitate poi content rendering into a detail view.
 *
 */
public class NonCCPoiMixin
{

    /**
     * Expects a layout that holds every id used below: only the title lookup is null-checked, and
     * any other missing id throws. The width is passed on to loadImage, where it sets the width of
     * the picture in pixels.
     */
    public static void fillContentView(View contentView,
                                       int width,
                                       Poi poi,
                                       View.OnClickListener linkNavigationListener, Context ctx)
    {
        TextView titleTextView;

        // The title is the only optional row: if the layout has no title view, it is skipped.
        if ((titleTextView = (TextView) contentView.findViewById(R.id.title))
                != null)
        {
            titleTextView.setText(poi.title);
        }

        if (poi.getDesc() != null && !"".equals(poi.getDesc()))
        {
            // A description that trims to one character or less (for example "-" or " x ") counts
            // as empty and is hidden like a null one.
            if (poi.getDesc().trim().length() <= 1)
            {
                contentView.findViewById(R.id.description).setVisibility(
                        View.GONE);
            }
            else
            {
                TextView descriptionTextView = (TextView) contentView
                        .findViewById(R.id.description);
                descriptionTextView.setText(poi.getDesc());
                descriptionTextView.setVisibility(View.VISIBLE);
            }
        }
        else
            contentView.findViewById(R.id.description).setVisibility(View.GONE);

        // Hotel type needs both a hotel category and a non-empty type; for any other category the
        // row is hidden even if hotelType is set.
        if (poi.category.isHotelCategory && poi.hotelType != null
                && !"".equals(poi.hotelType))
        {
            TextView hotelTypeTextView = (TextView) contentView
                    .findViewById(R.id.hotelType);
            hotelTypeTextView.setText(ctx.getString(
                    R.string.LOC_INFOROWS_HOTEL_TYPE)
                    + ": " + poi.getHotelType());
            hotelTypeTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            // The divider is hidden together with its row, so no stray separator is left between
            // the rows that remain.
            contentView.findViewById(R.id.hotelType).setVisibility(View.GONE);
            contentView.findViewById(R.id.hotelType_line)
                    .setVisibility(View.GONE);
        }

        if (poi.street != null && !"".equals(poi.street))
        {
            TextView addressTextView = (TextView) contentView
                    .findViewById(R.id.address);
            addressTextView.setText(poi.street);
            // The address, website, email, phone and query rows all pass the same listener, so one
            // handler receives clicks from every clickable row.
            makeClickable(addressTextView, poi, linkNavigationListener, ctx);
            addressTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            contentView.findViewById(R.id.address).setVisibility(View.GONE);
            contentView.findViewById(R.id.address_line).setVisibility(
                    View.GONE);
        }

        if (poi.website != null && !"".equals(poi.website))
        {
            TextView websiteTextView = (TextView) contentView
                    .findViewById(R.id.website);
            websiteTextView.setText(poi.website);
            makeClickable(websiteTextView, poi, linkNavigationListener, ctx);
            websiteTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            contentView.findViewById(R.id.website).setVisibility(View.GONE);
            contentView.findViewById(R.id.website_line)
                    .setVisibility(View.GONE);
        }

        if (poi.mail != null && !"".equals(poi.mail))
        {
            TextView emailTextView = (TextView) contentView
                    .findViewById(R.id.email);
            emailTextView.setText(poi.mail);
            makeClickable(emailTextView, poi, linkNavigationListener, ctx);
            emailTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            contentView.findViewById(R.id.email).setVisibility(View.GONE);
            contentView.findViewById(R.id.email_line).setVisibility(View.GONE);
        }

        if (poi.tel != null && !"".equals(poi.tel))
        {
            TextView phoneTextView = (TextView) contentView
                    .findViewById(R.id.phone);
            phoneTextView.setText(poi.tel);
            // On a device without telephony the number is still shown, but as plain text with no
            // listener and no arrow.
            PackageManager pmg = ctx.getPackageManager();
            if (pmg != null
                    && pmg.hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
                makeClickable(phoneTextView, poi, linkNavigationListener, ctx);
            phoneTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            contentView.findViewById(R.id.phone).setVisibility(View.GONE);
            contentView.findViewById(R.id.phone_line).setVisibility(View.GONE);
        }

        // Stars are shown only for hotel categories with a positive count, for example 4 gives "4
        // " plus the localized stars label.
        if (poi.category.isHotelCategory && poi.stars > 0)
        {
            TextView starsTextView = (TextView) contentView
                    .findViewById(R.id.stars);
            starsTextView.setText(poi.stars
                    + " "
                    + ctx.getString(R.string.LOC_MESSEGUIDE_POI_DETAIL_STARS));
            starsTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            contentView.findViewById(R.id.stars).setVisibility(View.GONE);
            contentView.findViewById(R.id.stars_line).setVisibility(View.GONE);
        }

        if (poi.publicTransport != null && !"".equals(poi.publicTransport))
        {
            TextView publicTransportTextView = (TextView) contentView
                    .findViewById(R.id.public_transport);
            publicTransportTextView.setText(poi.publicTransport);
            publicTransportTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            contentView.findViewById(R.id.public_transport).setVisibility(
                    View.GONE);
            contentView.findViewById(R.id.public_transport_line).setVisibility(
                    View.GONE);
        }

        // The transit query row is offered only in the MESSEGUIDE app type and only when the poi
        // can build a query URL; its text is a fixed button title, not the URL.
        if (GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP
                && poi.getPublicTransportQueryURL() != null)
        {
            TextView pubtrnsQuery = (TextView) contentView
                    .findViewById(R.id.public_transport_query);
            pubtrnsQuery.setText(ctx.getString(
                    R.string.LOC_PUBLIC_TRANSPORTATION_QUERY_BUTTON_TITLE));
            makeClickable(pubtrnsQuery, poi, linkNavigationListener, ctx);
            pubtrnsQuery.setVisibility(View.VISIBLE);
        }
        else
        {
            contentView.findViewById(R.id.public_transport_query).setVisibility(
                    View.GONE);
            contentView.findViewById(R.id.public_transport_query_line)
                    .setVisibility(View.GONE);
        }

        TextView priceTv = (TextView) contentView.findViewById(R.id.price);
        // A minimum price of exactly 0 hides the whole price row, whatever max_price holds.
        if (poi.min_price == 0.0f)
        {
            contentView.findViewById(R.id.price).setVisibility(View.GONE);
            contentView.findViewById(R.id.price_line).setVisibility(View.GONE);
        }
        else
        {
            // Both bounds get two decimals: min 12.5 and max 20 give "12.50" and "20.00".
            String priceString_min = String.format("%.02f", poi.min_price);
            String priceString_max = String.format("%.02f", poi.max_price);
            // For any German-language locale the decimal dot becomes a comma, so the row reads
            // "12,50 € <to> 20,00 €".
            if (Locale.getDefault().getLanguage()
                    .startsWith(Locale.GERMAN.getLanguage()))
            {
                priceString_min = priceString_min.replace('.', ',');
                priceString_max = priceString_max.replace('.', ',');
            }
            priceTv.setText(priceString_min + " \u20AC "
                    + ctx.getString(
                    R.string.FILTER_RANGE_TO) + " " + priceString_max + " \u20AC");
            priceTv.setVisibility(View.VISIBLE);
        }

        TextView credCardView = (TextView) contentView
                .findViewById(R.id.credcard);
        // Structured credit-card info takes precedence in the MESSEGUIDE app; otherwise the
        // free-text payment_loc is used. Only when both fail is the row and its divider hidden.
        if (GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP
                && poi.credCardInfo != null)
        {
            credCardView.setText(poi.credCardInfo.toDisplayString(ctx));
            credCardView.setVisibility(View.VISIBLE);
        }
        else if (poi.payment_loc != null)
        {
            // payment_loc is checked only for null, so an empty string still shows an empty
            // visible row.
            credCardView.setText(poi.payment_loc);
            credCardView.setVisibility(View.VISIBLE);
        }
        else
        {
            credCardView.setVisibility(View.GONE);
            contentView.findViewById(R.id.credcard_line).setVisibility(
                    View.GONE);
        }

        // The poi returns null when there are no cuisines to show; any other value is shown after
        // the localized "cuisine" label.
        String cuisines = poi.getAllLocalizedCuisinesAsString();
        if (cuisines == null)
        {
            contentView.findViewById(R.id.cuisine).setVisibility(View.GONE);
            contentView.findViewById(R.id.cuisine_line).setVisibility(View.GONE);
        }
        else
        {
            TextView cuisineTV = (TextView) contentView
                    .findViewById(R.id.cuisine);
            cuisineTV.setText(
                    ctx.getString(R.string.LOC_INFOROWS_CUISINE) + ": "
                            + cuisines);
            cuisineTV.setVisibility(View.VISIBLE);
        }

        if (poi.openingTimes != null && !"".equals(poi.openingTimes))
        {
            TextView openingTimesTextView = (TextView) contentView
                    .findViewById(R.id.opening_times);
            // Emptiness is tested on the raw openingTimes field, but the text shown is the poi's
            // localized form of it.
            openingTimesTextView.setText(poi.getLocalizedOpeningTimes(ctx));
            openingTimesTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            contentView.findViewById(R.id.opening_times).setVisibility(
                    View.GONE);
            contentView.findViewById(R.id.opening_times_line).setVisibility(
                    View.GONE);
        }

        // Services are shown for hotels and restaurants. If both flags are set, hotelInfo wins.
        // The chosen info object is used without a null check, so it must be set for that
        // category.
        if (poi.category.isHotelCategory || poi.category.isRestaurantCategory)
        {
            TextView servicesTextView = (TextView) contentView
                    .findViewById(R.id.services);
            if (poi.category.isHotelCategory)
                servicesTextView.setText(poi.hotelInfo.toDisplayString(ctx));
            else
                servicesTextView
                        .setText(poi.restaurantInfo.toDisplayString(ctx));
            servicesTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            contentView.findViewById(R.id.services).setVisibility(View.GONE);
            contentView.findViewById(R.id.services_line).setVisibility(
                    View.GONE);
        }

        // Beds are shown for any category, not just hotels, whenever the count is nonzero.
        if (poi.beds == 0)
        {
            contentView.findViewById(R.id.beds).setVisibility(View.GONE);
            contentView.findViewById(R.id.beds_line).setVisibility(View.GONE);
        }
        else
        {
            TextView bedsTextView = (TextView) contentView
                    .findViewById(R.id.beds);
            bedsTextView.setText(poi.beds
                    + " "
                    + ctx.getString(R.string.LOC_MESSEGUIDE_POI_DETAIL_BEDS));
            bedsTextView.setVisibility(View.VISIBLE);
        }

        // The unit comes from the user's preference, with a default taken from resources. The same
        // string is used both to pick km or mi values and as the unit label shown in each distance
        // row.
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        String measureUnit = sp.getString(ctx.getString(R.string.PREF_MEASURE_UNIT_USER_CHOICE_KEY),
                ctx.getString(R.string.PREF_MEASURE_UNIT_DEFAULT));
        // Only a value equal to "km" (ignoring case) selects kilometres; any other value uses the
        // miles fields.
        boolean kilometersSelected = measureUnit
                .equalsIgnoreCase("km");

        // The poi builds the detailed distance text for the chosen unit and returns null when
        // there is none, which hides the row.
        String tempStr = poi.getDetailedFairDistances(ctx, measureUnit);
        if (tempStr == null)
        {
            contentView.findViewById(R.id.distance_details).setVisibility(
                    View.GONE);
            contentView.findViewById(R.id.distance_details_line).setVisibility(
                    View.GONE);
        }
        else
        {
            TextView tv = (TextView) contentView
                    .findViewById(R.id.distance_details);
            tv.setText(tempStr);
            tv.setVisibility(View.VISIBLE);
        }

        // Each transit distance row is hidden when its kilometre value is 0, even when miles are
        // selected and the mile value would be shown.
        if (poi.km_u == 0.0f)
        {
            contentView.findViewById(R.id.distance_underground).setVisibility(
                    View.GONE);
            contentView.findViewById(R.id.distance_underground_line)
                    .setVisibility(View.GONE);
        }
        else
        {
            TextView undergroundTextView = (TextView) contentView
                    .findViewById(R.id.distance_underground);
            // The line is built as prefix, space, transit label, ": ", the km or mi float in
            // Java's default float text, space, unit. For example, 1.5 km gives "<prefix>
            // <subway>: 1.5 km".
            tempStr = ctx.getString(
                    R.string.LOC_MESSEGUIDE_DISTANCES_FIRST_PREFIX)
                    + " "
                    + ctx.getString(
                    R.string.LOC_MESSEGUIDE_DISTANCES_SUBWAY_TITLE)
                    + ": "
                    + (kilometersSelected ? poi.km_u : poi.mi_u) + " "
                    + measureUnit;
            // In kilometre mode every dot in the whole line, labels included, becomes a comma, so
            // 1.5 is shown as "1,5".
            if (kilometersSelected)
                tempStr = tempStr.replace('.', ',');
            undergroundTextView.setText(tempStr);
            undergroundTextView.setVisibility(View.VISIBLE);
        }

        // Same row pattern as the underground row above, using the S-Bahn label and the km_s /
        // mi_s pair.
        if (poi.km_s == 0.0f)
        {
            contentView.findViewById(R.id.distance_train).setVisibility(
                    View.GONE);
            contentView.findViewById(R.id.distance_train_line).setVisibility(
                    View.GONE);
        }
        else
        {
            TextView trainTV = (TextView) contentView
                    .findViewById(R.id.distance_train);
            tempStr = ctx.getString(
                    R.string.LOC_MESSEGUIDE_DISTANCES_FIRST_PREFIX)
                    + " "
                    + ctx.getString(R.string.LOC_MESSEGUIDE_DISTANCES_SBAHN_TITLE)
                    + ": "
                    + (kilometersSelected ? poi.km_s : poi.mi_s) + " "
                    + measureUnit;
            if (kilometersSelected)
                tempStr = tempStr.replace('.', ',');
            trainTV.setText(tempStr);
            trainTV.setVisibility(View.VISIBLE);
        }

        // Same pattern again for the railway distance (km_d / mi_d).
        if (poi.km_d == 0.0f)
        {
            contentView.findViewById(R.id.distance_dbtrain).setVisibility(
                    View.GONE);
            contentView.findViewById(R.id.distance_dbtrain_line).setVisibility(
                    View.GONE);
        }
        else
        {
            TextView dbTrainTV = (TextView) contentView
                    .findViewById(R.id.distance_dbtrain);
            tempStr = ctx.getString(
                    R.string.LOC_MESSEGUIDE_DISTANCES_FIRST_PREFIX)
                    + " "
                    + ctx.getString(
                    R.string.LOC_MESSEGUIDE_DISTANCES_RAILWAY_TITLE)
                    + ": "
                    + (kilometersSelected ? poi.km_d : poi.mi_d) + " "
                    + measureUnit;
            if (kilometersSelected)
                tempStr = tempStr.replace('.', ',');
            dbTrainTV.setText(tempStr);
            dbTrainTV.setVisibility(View.VISIBLE);
        }

        // Same pattern for the bus distance (km_b / mi_b).
        if (poi.km_b == 0.0f)
        {
            contentView.findViewById(R.id.distance_bus).setVisibility(
                    View.GONE);
            contentView.findViewById(R.id.distance_bus_line).setVisibility(
                    View.GONE);
        }
        else
        {
            TextView busTV = (TextView) contentView
                    .findViewById(R.id.distance_bus);
            tempStr = ctx.getString(
                    R.string.LOC_MESSEGUIDE_DISTANCES_FIRST_PREFIX)
                    + " "
                    + ctx.getString(
                    R.string.LOC_MESSEGUIDE_DISTANCES_BUS_TITLE)
                    + ": "
                    + (kilometersSelected ? poi.km_b : poi.mi_b) + " "
                    + measureUnit;
            if (kilometersSelected)
                tempStr = tempStr.replace('.', ',');
            busTV.setText(tempStr);
            busTV.setVisibility(View.VISIBLE);
        }

        // Same pattern for the tram distance (km_t / mi_t).
        if (poi.km_t == 0.0f)
        {
            contentView.findViewById(R.id.distance_tram).setVisibility(
                    View.GONE);
            contentView.findViewById(R.id.distance_tram_line).setVisibility(
                    View.GONE);
        }
        else
        {
            TextView tramTV = (TextView) contentView
                    .findViewById(R.id.distance_tram);
            tempStr = ctx.getString(
                    R.string.LOC_MESSEGUIDE_DISTANCES_FIRST_PREFIX)
                    + " "
                    + ctx.getString(
                    R.string.LOC_MESSEGUIDE_DISTANCES_TRAMWAY_TITLE)
                    + ": "
                    + (kilometersSelected ? poi.km_t : poi.mi_t) + " "
                    + measureUnit;
            if (kilometersSelected)
                tempStr = tempStr.replace('.', ',');
            tramTV.setText(tempStr);
            tramTV.setVisibility(View.VISIBLE);
        }

        // The image is handled last, after every text row is set, and a failed load returns early
        // without touching those rows.
        loadImage(poi, contentView, ctx, width);
    }

    /**
     * Shows the poi's picture when jlpic names one. It tries BitmapCache first, then storage, and
     * caches a bitmap from storage. On any load failure it only logs and returns, leaving the
     * image view's visibility as the layout had it.
     */
    private static void loadImage(Poi poi, View contentView, Context ctx, int width)
    {
        if (poi.jlpic != null && !"".equalsIgnoreCase(poi.jlpic))
        {
            final String imageName = poi.jlpic;

            // The picture name is the cache key, so pois with the same jlpic share one cached
            // bitmap.
            Bitmap bitmap = BitmapCache.get(imageName);

            if (bitmap == null)
            {
                // A null drawable from storage is not checked here; it shows up as the
                // NullPointerException caught just below.
                BitmapDrawable bmpDrawable = GuideActivity
                        .getBitmapDrawableFromStorage(
                                ctx, imageName);

                // Both a missing drawable and a failing getBitmap() end here with a log entry and
                // no image.
                try
                {
                    bitmap = bmpDrawable.getBitmap();
                }
                catch (NullPointerException e)
                {
                    Log.e("NonCCPoiMixin", "getBitmap() caused NPE: "
                            + e.getLocalizedMessage()
                            + ". File existence was previously checked so this might be a decoding error, caused by some devices being unable to read certain color profiles.");
                    return;
                }
                if (bitmap == null)
                {
                    Log.e("NonCCPoiMixin", "Image could not be found on "
                            + "external drive [name=" + imageName + "]");
                    return;
                }
                else
                {
                    // Only a bitmap that loaded from storage without error is added to the cache,
                    // so failures are retried on the next call.
                    BitmapCache.add(imageName, bitmap);
                }
            }

            ImageView imageView = (ImageView) contentView
                    .findViewById(R.id.image);
            imageView.setImageBitmap(bitmap);

            // Size the image view to the given width
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    width,
                    (bitmap.getScaledHeight(width) * width)
                            / bitmap.getScaledWidth(width));
            // The height is scaledHeight × width ÷ scaledWidth, which keeps the aspect ratio. For
            // example, scaled sizes of 800×600 with a width of 360 give 600 × 360 / 800 = 270
            // pixels.
            imageView.setLayoutParams(params);

            // The view is made visible only on this success path.
            imageView.setVisibility(View.VISIBLE);
        }
        else
            Log.d("NonCCPoiMixin", "No image in poi, can't show it.");

    }

    /**
     * Makes a row tappable through the shared listener and adds the poi's arrow drawable on the
     * right to mark it as a link.
     */
    private static void makeClickable(TextView tv,
                                      Poi poi,
                                      View.OnClickListener linkNavigationListener, Context ctx)
    {
        tv.setClickable(true);
        tv.setOnClickListener(linkNavigationListener);
        // setCompoundDrawables draws the drawable at its own bounds, so the arrow shows only if
        // the poi returns it with bounds already set.
        tv.setCompoundDrawables(null, null,
                poi.getAccessoryArrowDrawable(ctx), null);
    }
}
