/*
 * Shows the detail of one event, named by the KEY_URL and KEY_TITLE arguments, and opens its web
 * or app link on tap. onCreateView either re-posts a sticky EventDetailLoadedEvent already on the
 * bus or posts DownloadFileEvent with the detail API URL. The async handler downloads the JSON,
 * parses it into an EventDetail and posts it sticky. The main-thread handler fills and hides the
 * text views from that detail, and onClick reads the same sticky event for its links, so the
 * sticky event is the state these steps share.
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

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.data.DataHandlerOnline;
import com.obbeto.tnguide.entities.EventDetail;
import com.obbeto.tnguide.events.DownloadFileEvent;
import com.obbeto.tnguide.events.EventDetailLoadedEvent;
import com.obbeto.tnguide.events.ToastMessageEvent;

import de.greenrobot.event.EventBus;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MesseGuideEventDetailFragment extends GuideFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View contentView = inflater.inflate(R.layout.activity_event_detail, container, false);

        setHeadline(R.string.LOC_MESSEGUIDE_CURRENT_FAIRS_TITLE);

        Bundle extras = getArguments();

        // The request asks for a single event identified by KEY_URL, in German unless the locale
        // check below switches it to English.
        String urlString = getGuideApplication().getMesseguideEventApiUrl()+ "?language=de&type=single&query="+extras.getString("KEY_URL");

        if(!Locale.getDefault().getLanguage().startsWith(Locale.GERMAN.getLanguage())){
            urlString= urlString.replace("/de/", "/en/").replace("=de","=en");
        }

        EventDetailLoadedEvent event = EventBus.getDefault().getStickyEvent(EventDetailLoadedEvent.class);

        // The sticky event is reused only when its source URL equals KEY_URL. Re-posting it
        // delivers it again to onEventMainThread, which fills the views without a download.
        if (event != null && event.getEventDetail() != null && event.getSourceUrl().equals(extras.getString("KEY_URL"))) {
            // Detail is already loaded for this url, so no need to download again
            Log.d(TAG, "EventDetail has already been loaded before. Skipping download.");
            EventBus.getDefault().postSticky(event);
        } else {
            Log.d(TAG, "EventDetail needs to be loaded from web.");
            // The URL posted here becomes the download source, which is stored as the source URL
            // of the resulting sticky event.
            EventBus.getDefault().post(new DownloadFileEvent(urlString));
        }

        return contentView;
    }

    public void onEventAsync(DownloadFileEvent event) {
        if(event == null || event.getDownloadSource() == null) {
            Log.e(TAG, "DownloadFileEvent: Download failed. Event does not contain valid data.");
            return;
        }

        // A hidden fragment skips the download entirely.
        if (isHidden()) {
            Log.d(TAG, "DownloadFileEvent: Fragment is hidden. Event is irrelevant right now.");
            return;
        }

        DataHandlerOnline downloader = new DataHandlerOnline(getActivity());
        JSONObject jsonObject = downloader.downloadJSONObject(event.getDownloadSource(), true);

        // A failed download shows an error message and removes the fragment.
        if(jsonObject == null) {
            EventBus.getDefault().post(new ToastMessageEvent(getString(R.string.data_error)));
            removeFragment();
            return;
        }

        EventDetail eventDetail = new EventDetail();

        try {
            // A missing response, result or doc object, or a missing str or date array, falls to
            // the outer catch, which shows an error and removes the fragment.
            JSONObject doc = jsonObject.getJSONObject("response").getJSONObject("result").getJSONObject("doc");

            JSONArray str = doc.getJSONArray("str");
            for (int i=0 ; i<str.length() ; i++) {
                // Object entries are stored as empty strings so each list keeps one entry per
                // array position.
                if(str.get(i) instanceof JSONObject) {
                    eventDetail.str.add("");
                } else {
                    eventDetail.str.add(str.get(i).toString());
                }
            }

            JSONArray date = doc.getJSONArray("date");
            for (int i=0 ; i<date.length() ; i++) {
                if(date.get(i) instanceof JSONObject) {
                    eventDetail.date.add("");
                } else {
                    eventDetail.date.add(date.get(i).toString());
                }
            }

            // The nested arr.str target group is optional and becomes an empty string when absent.
            try {
                JSONObject arr = doc.getJSONObject("arr");
                eventDetail.tg.targetString = arr.getString("str");
            }
            catch (JSONException jsone) {
                eventDetail.tg.targetString = "";
            }

            // When the key is absent, the app link keeps the value EventDetail starts with and
            // nothing is logged.
            try {
                eventDetail.appLink = doc.getString("linkappgooleplaystore");
                Log.i(TAG, "found app link for event");
            }
            catch (JSONException jsone) {
            }

            // Posted sticky so the detail stays on the bus for onEventMainThread, for onClick and
            // for the reuse check in onCreateView.
            EventBus.getDefault().postSticky(new EventDetailLoadedEvent(event.getDownloadSource(), eventDetail));
        } catch (JSONException jsone) {
            Log.e(TAG, "JSON could not be parsed. Message=" + jsone.getMessage());
            EventBus.getDefault().post(new ToastMessageEvent(getString(R.string.data_error)));
            removeFragment();
        }

    }

    public void onEventMainThread(EventDetailLoadedEvent event) {
        if(event != null && event.getEventDetail() != null) {
            EventDetail eventDetail = event.getEventDetail();

            View contentView = getView();

            if (contentView == null) {
                Log.e(TAG, "EventDetailLoadedEvent: could not get contentView for " + eventDetail.getSubtitle());
                return;
            }

            TextView titleView = (TextView) contentView.findViewById(R.id.title);
            // The title comes from the arguments, not from the downloaded detail.
            titleView.setText(getArguments().getString("KEY_TITLE"));

            TextView subtitleView = (TextView) contentView.findViewById(R.id.subtitle);
            subtitleView.setText(eventDetail.getSubtitle());

            // Each optional field whose getter returns an empty string hides its view; for
            // example, a missing target group hides the target line.
            if(eventDetail.getSubtitle().equals("")) {
                subtitleView.setVisibility(View.GONE);
            }

            TextView dateView = (TextView) contentView.findViewById(R.id.date);
            dateView.setText(eventDetail.getDateFrom() + " - " + eventDetail.getDateTo());

            TextView locationView = (TextView) contentView.findViewById(R.id.location);
            locationView.setText(eventDetail.getLocation());

            if(eventDetail.getLocation().equals("")) {
                locationView.setVisibility(View.GONE);
            }

            TextView webLinkView = (TextView) contentView.findViewById(R.id.webLink);
            webLinkView.setText(eventDetail.getWebLink());

            if(eventDetail.getWebLink().equals("")) {
                webLinkView.setVisibility(View.GONE);
            }

            TextView appLinkView = (TextView) contentView.findViewById(R.id.appLink);
            // The app link shows a fixed caption; the link itself is opened from onClick.
            appLinkView.setText(R.string.LOC_MESSEGUIDE_EVENT_APP_LINK_TITLE);

            if(eventDetail.getAppLink().equals("")) {
                appLinkView.setVisibility(View.GONE);
            }

            TextView genreView = (TextView) contentView.findViewById(R.id.genre);
            genreView.setText(eventDetail.getGenre());

            if(eventDetail.getGenre().equals("")) {
                genreView.setVisibility(View.GONE);
            }

            TextView targetView = (TextView) contentView.findViewById(R.id.target);
            targetView.setText(eventDetail.getTargetGroup());

            if(eventDetail.getTargetGroup().equals("")) {
                targetView.setVisibility(View.GONE);
            }
        } else {
            Log.e(TAG, "Event does not contain needed data.");
        }
    }

    @Override
    public void onClick(View view) {

        // The links come from the last sticky detail rather than from a field of this fragment.
        EventDetailLoadedEvent event = EventBus.getDefault().getStickyEvent(EventDetailLoadedEvent.class);

        switch(view.getId()) {
            case R.id.webLink:
                openUrl(event.getEventDetail().getWebLink());
                break;
            case R.id.appLink:
                openUrl(event.getEventDetail().getAppLink());
                break;
        }
    }

    private void openUrl(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        i.setData(Uri.parse(url));
        startActivity(i);
    }

}
