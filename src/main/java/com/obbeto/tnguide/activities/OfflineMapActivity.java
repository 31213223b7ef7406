/*
 * Shows a screen with an upper-case offline map title and a single clickable text line set to the
 * download label; its onClick handler does nothing.
 */
package com.obbeto.tnguide.activities;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.obbeto.tnguide.R;

public class OfflineMapActivity extends GuideActivity implements OnClickListener {
	
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.one_item_clickable);
		getSupportActionBar().setTitle(getString(R.string.LOC_OFFLINE_MAP_TITLE).toUpperCase());
		
		TextView textView = (TextView) findViewById(R.id.clickable_text);
		textView.setText(getString(R.string.LOC_OFFLINE_MAP_DOWNLOAD_TITLE));
	}
	
	@Override
	public void onClick(View view) {
	}
}
