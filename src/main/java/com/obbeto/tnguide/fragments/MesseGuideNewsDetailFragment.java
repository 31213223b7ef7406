/*
 * Shows one news item whose query comes from the "KEY_URL" argument. onCreateView either posts a
 * DownloadFileEvent or re-posts a sticky NewsDetailLoadedEvent that already holds that item.
 * onEventAsync downloads and parses the JSON off the main thread and posts the result as a sticky
 * NewsDetailLoadedEvent. onEventMainThread then fills the title, date and text views, falling back
 * to the detail's own title. A failed download or a parse error posts a toast event and removes
 * the fragment.
 */
package com.obbeto.tnguide.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.data.DataHandlerOnline;
import com.obbeto.tnguide.entities.NewsDetail;
import com.obbeto.tnguide.events.DownloadFileEvent;
import com.obbeto.tnguide.events.NewsDetailLoadedEvent;
import com.obbeto.tnguide.events.ToastMessageEvent;

import de.greenrobot.event.EventBus;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MesseGuideNewsDetailFragment extends GuideFragment implements View.OnClickListener {	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {        
		
        View contentView = inflater.inflate(R.layout.activity_news_detail, container, false);
        if (contentView == null) {
			return null;
		}
        
        setHeadline(R.string.LOC_MESSEGUIDE_NEWS_TITLE);
        
		// Load NewsDetail from server
		Bundle extras = getArguments();		
		// The URL is always built for German first and switched to English afterwards. A query of
		// "/de/x" becomes "/en/x", and "language=de" becomes "language=en".
		String urlString = getGuideApplication().getMesseguideEventApiUrl() + "?language=";
		urlString += "de&type=single&query=" + extras.getString("KEY_URL");
		
		if (!Locale.getDefault().getLanguage().startsWith(Locale.GERMAN.getLanguage())) {			
			urlString = urlString.replace("/de/", "/en/").replace("=de", "=en");
		}
		
		// When the Shanghai flag is set, the website button is hidden, so onClick never gets
		// R.id.url.
		if (GuideApplication.isMesseguideShanghai) {
			View button = contentView.findViewById(R.id.url);
			button.setVisibility(View.GONE);
		}
				
		NewsDetailLoadedEvent event = EventBus.getDefault().getStickyEvent(NewsDetailLoadedEvent.class);
		
		// check if we have the detail for the desired event in memory
		if (event == null || event.getNewsDetail() == null || !event.getSourceUrl().equals(getArguments().getString("KEY_URL"))) {
			Log.d(TAG, "NewsDetail needs to be loaded from web.");
			EventBus.getDefault().post(new DownloadFileEvent(urlString));			
		}
		else {
			Log.d(TAG, "NewsDetail has already been loaded before. Skipping download.");
			// Re-posting the sticky event delivers it to onEventMainThread again, which fills the
			// views without a download.
			EventBus.getDefault().postSticky(event);
		}
		
		return contentView;
	}
	 	
	public void onEventAsync(DownloadFileEvent event) {
		
		if (event == null || event.getDownloadSource() == null) {
			Log.e(TAG, "Download failed. Event does not contain valid data.");
			return;
		}
		
		DataHandlerOnline downloader = new DataHandlerOnline(getActivity());		 
		JSONObject json = downloader.downloadJSONObject(event.getDownloadSource(), true);
		
		if (json == null) {
			EventBus.getDefault().post(new ToastMessageEvent(getString(R.string.data_error)));
			removeFragment();
		}
        else {

			NewsDetail newsDetail = new NewsDetail();
			try {
				// The detail sits at response.result.doc. A missing key throws JSONException and
				// leads to the error branch below.
				JSONObject jsonObject = json.getJSONObject("response");
				jsonObject = jsonObject.getJSONObject("result");
				jsonObject = jsonObject.getJSONObject("doc");
			
				// Given an "arr" array, non-string entries become "" so that every entry keeps its
				// index: ["a", {...}, "c"] gives ["a", "", "c"]. Without "arr", the single "str"
				// value is the only entry.
				if (jsonObject.has("arr")) {
					JSONArray arr = jsonObject.getJSONArray("arr");
					for (int i=0; i< arr.length(); i++) {
						Object o = arr.get(i);
						if (o instanceof String) {
							newsDetail.newsDetailList.add((String) o);
						}
						else {
							newsDetail.newsDetailList.add("");
						}
					}
				}
				else {
					newsDetail.newsDetailList.add(jsonObject.getString("str"));
				}
				
				// The result is posted sticky and keyed by its download URL, so a later view of
				// this fragment can take it without downloading again.
				EventBus.getDefault().postSticky(new NewsDetailLoadedEvent(event.getDownloadSource(), newsDetail));
				
			} 
			catch (JSONException e) {
				Log.e(TAG, "JSON could not be parsed. Message=" + e.getMessage());
				EventBus.getDefault().post(new ToastMessageEvent(getString(R.string.data_error)));
				removeFragment();
			}
				
		}
		
	}
	
	public void onEventMainThread(NewsDetailLoadedEvent event) {
		
		if (event == null || event.getNewsDetail() == null) {
			Log.e(TAG, "News does not contain needed data.");	
		}
		else {
			
			NewsDetail newsDetail = event.getNewsDetail();
			View contentView = getView();
			
			// getView is null once the fragment's view is gone, so the data is then only logged.
			if (contentView == null) {
				Log.e(TAG, "NewsDetailLoadedEvent: could not get contentView for " + newsDetail.getTitle());
			}
			else {
				// Update headline text
				String title = getArguments().getString("KEY_TITLE");   
				String titleDetail = newsDetail.getTitle();
				
				// Fall back to the title of the loaded detail
				if (title == null || title.equals("")) {
					title = titleDetail;
				}		
				
				TextView textView = (TextView) contentView.findViewById(R.id.title);
				if (title == null || title.equals("")) {
					textView.setVisibility(View.GONE);
		    	}
				else {
					textView.setText(title);
				}
			
				// Update date text
				textView = (TextView) contentView.findViewById(R.id.date);
				textView.setText(getArguments().getString("KEY_DATE"));
		        
		        // Update TextView
				textView = (TextView) contentView.findViewById(R.id.text);
		        String text = newsDetail.getText();
		        // Each line break is doubled, so "a\nb" is shown as "a\n\nb", with a blank line
		        // between paragraphs.
		        text = text.replace("\n", "\n\n");
		        textView.setText(text);
		        // The original text is tested, so the view hides only when the detail has no text
		        // at all.
		        if (newsDetail.getText().equals("")) {
		        	textView.setVisibility(View.GONE);
		        }
			}
		}        
	}

    @Override
    public void onClick(View v) {
    	
		Intent intent;
        
		switch (v.getId()) {
		case R.id.url:
			intent = new Intent(Intent.ACTION_VIEW);
			String url = "www.fair-portal.example" + getArguments().getString("KEY_URL");			
			if (!url.startsWith("http://") 
					&& !url.startsWith("https://")) {
				url = "http://" + url;
			}			
			Uri uriUrl = Uri.parse(url);
			intent.setData(uriUrl);
			this.startActivity(intent);
			
			break;
			
		default:
			break;
		}
	}
	
}
