/*
 * Shows a site-plan image full-screen in a zoomable WebView. The file name is built from intent
 * extras, then resolved through StorageHelper. If the file is absent or unreadable, the activity
 * shows a data-error toast and finishes. Otherwise it loads a one-image HTML page that points at
 * the file's absolute path.
 */
package com.obbeto.tnguide.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.data.StorageHelper;

import java.io.File;

public class MesseGuideSiteMapActivity extends GuideActivity {



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_site_map);

        // get extras from the calling intent
        Bundle extras = getIntent().getExtras();

        String imageName;

        //If 'KEY_FAIR_HAS_SINGLE_SITEMAP' is true
        //Then get the 'KEY_LOCATION' to get the site plan image
        if(extras.getBoolean("KEY_FAIR_HAS_SINGLE_SITEMAP")) {
            // A fair with one site map uses its location key plus a fixed suffix, e.g. location
            // abc gives abc_plan.png. A missing flag reads as false and takes the other branch.
            imageName = extras.getString("KEY_LOCATION") + "_plan.png";
        } else {
            // Otherwise the site image name gets a .jpg extension, e.g. hall2 gives hall2.jpg.
            imageName = extras.getString("KEY_SITE_IMAGE") + ".jpg";
        }


        File imgFile = new StorageHelper(this).getImageAsset(imageName);

        // Both a null result and an unreadable file end the activity with a toast, so the WebView
        // is never set up for a missing plan.
        if (imgFile == null || !imgFile.canRead()) {
            Log.e(TAG, "Site plan file '" + imageName + "' could not be found in assets dir.");
            Toast.makeText(MesseGuideSiteMapActivity.this, R.string.data_error, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            String data = "<body><img src=\"file://" + imgFile.getAbsolutePath() + "\"/></body>";
            Log.d(TAG, "Loaded plan data from file '" + imgFile.getAbsolutePath() + "'");

            WebView wv = (WebView)findViewById(R.id.site_map_view);
            wv.getSettings().setBuiltInZoomControls(true);
            // Overview mode with a wide viewport starts the plan zoomed out to fit, and the
            // built-in controls let the user zoom in.
            wv.getSettings().setLoadWithOverviewMode(true);
            wv.getSettings().setUseWideViewPort(true);
            wv.getSettings().setAllowFileAccess(true); // the image is loaded from a local file
            wv.setBackgroundColor(Color.TRANSPARENT);

            wv.loadDataWithBaseURL("", data, "text/html", "utf-8", null);

            getSupportActionBar().setTitle(getString(R.string.LOC_MESSEGUIDE_FAIR_SITE_PLAN).toUpperCase());
        }
    }
}
