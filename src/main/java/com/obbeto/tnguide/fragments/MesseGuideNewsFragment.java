package com.obbeto.tnguide.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.adapters.NewsAdapter;
import com.obbeto.tnguide.data.DataHandlerOnline;
import com.obbeto.tnguide.data.PersistentStorageHandler;
import com.obbeto.tnguide.entities.News;
import com.obbeto.tnguide.events.NextScreenEvent;
import com.obbeto.tnguide.helpers.Constants;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the news list. The cached list read in onAttach is shown at once, and a fresh download
 * replaces it when it arrives.
 */
public class MesseGuideNewsFragment extends GuideFragment implements
        AdapterView.OnItemClickListener {

    // Adapter for the content of the ListView
    NewsAdapter customAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.simple_list, container,
                false);
        setHeadline(R.string.LOC_MESSEGUIDE_NEWS_TITLE);

        final ListView listView = (ListView) contentView
                .findViewById(R.id.simplelist);

        // The adapter is set here only if onAttach found cached news. Otherwise the list stays
        // empty until onPostExecute fills it.
        if (hasNews()) {
            listView.setAdapter(customAdapter);
            listView.setOnItemClickListener(this);
        }

        // Trigger online download of news list
        new AsyncTask<Integer, Integer, ArrayList<News>>() {

            ProgressDialog progressDialog;
            // Set by a parse error in doInBackground; onPostExecute reports it on the main thread.
            boolean dataError;

            // Show loading indicator as long as new data is loaded from server
            @Override
            protected void onPreExecute() {
                // The blocking progress dialog is shown only when nothing is cached, so a cached
                // list stays usable while it refreshes.
                if (!hasNews()) {
                    progressDialog = ProgressDialog.show(
                            getActivity(),
                            "",
                            getString(R.string.LOC_MESSEGUIDE_LOADING_DATA_MSG));
                }
            }

            @Override
            protected ArrayList<News> doInBackground(Integer... params) {

                if (params == null) {
                    return null;
                } else {
                    // Any language code starting with "de" requests German. Every other language
                    // requests English.
                    String lang = Locale.getDefault().getLanguage();
                    if (lang
                            .startsWith(Locale.GERMAN.getLanguage())) {
                        lang = "de";
                    } else {
                        lang = "en";
                    }

                    String url = getGuideApplication()
                            .getMesseguideEventApiUrl() + "?language=";
                    url += lang + "&type=multi&query=news";

                    DataHandlerOnline dataHandler = new DataHandlerOnline(
                            getActivity());
                    JSONObject json = dataHandler.downloadJSONObject(url, true);

                    if (json == null) {
                        Log.e(TAG, "Could not load JSON from server");
                        return null;
                    } else {

                        ArrayList<News> result = new ArrayList<News>();

                        try {
                            json = json.getJSONObject("response");
                            json = json.getJSONObject("result");
                            JSONArray jsonArray = json.getJSONArray("doc");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                News news = new News();

                                JSONObject jsonDetail = jsonArray
                                        .getJSONObject(i);
                                news.date = jsonDetail.getString("date");

                                JSONArray jsonSubArray = jsonDetail
                                        .getJSONArray("str");
                                for (int ii = 0; ii < jsonSubArray.length(); ii++) {
                                    // Object entries become "" so the string entries keep their
                                    // positions in news.str.
                                    if (jsonSubArray.get(ii) instanceof JSONObject) {
                                        news.str.add("");
                                    } else {
                                        news.str.add(
                                                jsonSubArray.getString(ii));
                                    }
                                }

                                // Add to result only if there is no element
                                // with the same label in the list
                                if (news != null && news.getTitle() != null
                                        && news.getTitle().length() > 0) {

                                    String label = news.getTitle();
                                    boolean isDuplicate = false;

                                    for (int j = 0; j < result.size(); j++) {
                                        String labelInside = result.get(j)
                                                .getTitle();
                                        if (label
                                                .equalsIgnoreCase(labelInside)) {
                                            isDuplicate = true;
                                            break;
                                        }
                                    }

                                    if (!isDuplicate) {
                                        result.add(news);
                                    }
                                }

                            }

                            // The cache is written only after the whole response has parsed. A
                            // JSONException skips the write, so the earlier cache survives. An
                            // empty but valid result is still saved.
                            PersistentStorageHandler.saveCachedNewsList(
                                    getActivity(), result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dataError = true;
                            // A null result makes onPostExecute treat the download as failed.
                            result = null;
                        }
                        return result;
                    }
                }
            }

            // Stop loading indicator when new data has been loaded from server.
            // Also set list's onClickListener now (required in case
            // that no data has been stored in memory before when calling
            // onCreateView)
            @Override
            protected void onPostExecute(ArrayList<News> result) {

                // On a failed or empty download the list already on screen is kept, unless a parse
                // error closes the screen. The error popup appears only when there was nothing to
                // show.
                if (result == null || result.size() == 0) {

                    // Stop loading indicator
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // A toast needs the main thread, so a parse error is reported here.
                    if (dataError) {
                        Toast.makeText(getActivity(), R.string.data_error,
                                Toast.LENGTH_SHORT).show();
                        removeFragment();
                    }

                    if (hasNews()) {
                        // Keep old data
                    } else {
                        // Show popup that some error occured
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.LOC_NO_CONNECTION_TITLE)
                                .setMessage(
                                        R.string.LOC_MESSEGUIDE_CANT_LOAD_NEW_DATA_MSG)
                                .setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                                dialog.dismiss();
                                            }
                                        }).setCancelable(false)
                                .setInverseBackgroundForced(true).show();
                    }
                } else {
                    Log.d(TAG, "Updating news list with downloaded version.");
                    // An existing adapter is reused and only its list is replaced.
                    if (customAdapter == null) {
                        customAdapter = new NewsAdapter(getActivity(),
                                R.layout.include_2line_list_item, R.id.text,
                                result);
                    } else {
                        customAdapter.replaceList(result);
                    }

                    // Update the list
                    listView.setAdapter(customAdapter);
                    // The listener is also set here, because onCreateView sets it only when cached
                    // news existed.
                    listView.setOnItemClickListener(MesseGuideNewsFragment.this);

                    // Stop loading indicator
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        }.execute();

        return contentView;
    }

    /**
     * onAttach runs before onCreateView, so hasNews() already reflects the cache when the view is
     * built. An empty or missing cache leaves customAdapter null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Try to read news from persistent storage; otherwise leave it empty
        ArrayList<News> result = PersistentStorageHandler
                .getCachedNewsList(getActivity());

        if (result == null || result.isEmpty()) {
            customAdapter = null;
        } else {
            customAdapter = new NewsAdapter(getActivity(),
                    R.layout.include_2line_list_item, R.id.text, result);
        }
    }

    /**
     * OnItemClickListener called when an Item of the ListView is clicked
     *
     * @param adapter The AdapterView where the click happened.
     * @param view    The view within the AdapterView that was clicked (this will be a
     *                view provided by the adapter)
     * @param i       The position of the view in the adapter.
     * @param l       The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int i, long l) {
        // The clicked item's title, date and URL are handed to the detail screen. That screen uses
        // "KEY_URL" both to build its download request and to match against the cached detail.
        Bundle extras = new Bundle();
        extras.putString("KEY_TITLE", customAdapter.getItem(i).getTitle());
        extras.putString("KEY_DATE", customAdapter.getItem(i).getDate());
        extras.putString("KEY_URL", customAdapter.getItem(i).getUrl());
        EventBus.getDefault().post(
                new NextScreenEvent(MesseGuideNewsDetailFragment.class, extras,
                        Constants.FRAGMENT_POSITION.RIGHT));
    }

    /**
     * Checks if there are content/'news' objects available.
     *
     * @return True if there are news, false otherwise.
     */
    private boolean hasNews() {
        // False when there is no adapter or it holds no items.
        return (customAdapter == null || customAdapter.isEmpty()) ? false
                : true;
    }

}
