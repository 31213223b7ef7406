/*
 * Shows a titled text passed in through the launching intent: the "title" extra, upper-cased,
 * becomes the action bar title and the "text" extra fills the text view. For every app type except
 * MESSEGUIDE_APP, the text turns white, and both it and its layout take the second color of the
 * application's color scheme.
 */
package com.obbeto.tnguide.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.entities.CityInfos;
import com.obbeto.tnguide.helpers.Constants;

public class CityInfosActivity extends GuideActivity {

    CityInfos cityInfos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_infos);

        // The intent must carry extras with a "title"; without them the calls below throw a
        // NullPointerException.
        Bundle extras = getIntent().getExtras();
        getSupportActionBar().setTitle(extras.getString("title").toUpperCase());
        String text = extras.getString("text");

        TextView textView = (TextView) findViewById(R.id.text);
        textView.setText(text);

        if (GuideApplication.appType != Constants.AppType.MESSEGUIDE_APP) {
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundColor(getGuideApplication().getColorScheme().get(1).colorInt);

            LinearLayout layout = (LinearLayout) findViewById(R.id.cityInfosLayout);
            layout.setBackgroundColor(getGuideApplication().getColorScheme().get(1).colorInt);
        }
    }
}
