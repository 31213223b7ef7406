/*
 * Fills a detail card for the fair named by the "KEY_LOCATION" argument, taken from the
 * application's fair map, and hides the contact and website rows when they are blank. onClick
 * turns taps on the phone, email and website views into dial, mail-chooser and browser intents
 * built from the same fair.
 */
package com.obbeto.tnguide.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.entities.Fair;

import java.util.HashMap;

public class MesseGuideMinorFairFragment extends GuideFragment {

	Fair fair;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View contentView = inflater.inflate(R.layout.activity_fair_detail, container, false);        
		if (contentView == null) {
			return null;
		}
		
		setHeadline(R.string.LOC_MESSEGUIDE_INTERNATIONAL_LOCATIONS_TITLE);
		
		Bundle extras = getArguments();		
		HashMap<String, Fair> fairList = getGuideApplication().getFairList();
		// The fair is looked up again from the arguments. onClick later reads it from the field.
		fair = fairList.get(extras.getString("KEY_LOCATION"));

    	TextView textView = (TextView) contentView.findViewById(R.id.title);
    	textView.setText(fair.title);        
		
    	textView = (TextView) contentView.findViewById(R.id.country);
    	textView.setText(fair.country);       
    	
		textView = (TextView) contentView.findViewById(R.id.contact);
		// The contact row is shown only when it holds visible text. Null, "" and "   " all hide
		// it.
		if (fair.contact != null && !fair.contact.trim().equals("")) {		
    		textView.setText(fair.contact);
    	}
    	else {
    		textView.setVisibility(View.GONE);
    	}
    	
		textView = (TextView) contentView.findViewById(R.id.location);
		textView.setText(fair.address);
    	
		textView = (TextView) contentView.findViewById(R.id.tel);
		textView.setText(fair.tel);
		
		textView = (TextView) contentView.findViewById(R.id.email);
		textView.setText(fair.eMail);

		textView = (TextView) contentView.findViewById(R.id.url);
		textView.setText(fair.website);
    	// The website text is set first and the row is then hidden when it is empty after
    	// trimming, so a value of spaces only is hidden too.
    	if (fair.website.trim().equals("")) {
    		textView.setVisibility(View.GONE);
    	}
    
		return contentView;		
	}

	@Override
    public void onClick(View v) {
       
		Intent intent;
		
		switch (v.getId()) {
		case R.id.tel:
            // ACTION_DIAL only opens the dialer with the number filled in; it does not place the
            // call.
            intent = new Intent(Intent.ACTION_DIAL);
            String uri = "tel:" + fair.tel ;
            
            intent.setData(Uri.parse(uri));
            startActivity(intent);
            break;

		case R.id.email:
			intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("mailto:" + fair.eMail));
			startActivity(Intent.createChooser(intent, "email"));
			break;
			
		case R.id.url:
			intent = new Intent(Intent.ACTION_VIEW);
			
			String url = fair.website;			
			if (!url.startsWith("http://") 
					&& !url.startsWith("https://")) {
				url = "http://" + url;
			}
			
			Uri uriUrl = Uri.parse(url);
			intent.setData(uriUrl);
			startActivity(intent);
			
			break;
			
		default:
			break;
		}
		
	}
	
}
