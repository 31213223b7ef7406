/*
 * A single-text screen: its title comes from resources and is upper-cased, and its text view shows
 * a download message. It is registered as a click listener, but its onClick does nothing.
 */
package com.obbeto.tnguide.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obbeto.tnguide.R;

public class AdditionalAppsActivity extends GuideActivity implements View.OnClickListener {

    /** Called when the activity is first created. */    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.one_item_clickable);                 
       
        getSupportActionBar().setTitle(getString(R.string.LOC_MESSEGUIDE_MORE_APPS_TITLE).toUpperCase());
        TextView textView = (TextView)findViewById(R.id.clickable_text);
        textView.setText(getString(R.string.shanghai_download));
    }

    @Override
    public void onClick(View v) {
        
    }

   
}
