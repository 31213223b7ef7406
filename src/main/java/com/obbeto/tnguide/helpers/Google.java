/*
 * Sends a long URL to the public URL shortener API and returns its short form, falling back to the
 * input on any error.
 */
package com.obbeto.tnguide.helpers;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class Google {

    private static final String TAG = Google.class.getName();

    private static final String SHORTENER_URL = "http://www.googleapis.com/urlshortener/v1/url";

    /**
     * Asks the URL shortener for a short form of the URL: POSTs {"longUrl": url} and reads "id"
     * from the JSON answer.
     *
     * @return the short URL, or the given URL if the shortener could not be asked
     */
    public static String shorten(String longUrl) {
        HttpURLConnection connection = null;
        try {
            // This is blocking network I/O: Android throws NetworkOnMainThreadException when it
            // runs on the main thread, so callers need a worker thread.
            connection = (HttpURLConnection) new URL(SHORTENER_URL).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // getOutputStream fails unless setDoOutput(true) ran first.
            OutputStream out = connection.getOutputStream();
            out.write(new JSONObject().put("longUrl", longUrl).toString().getBytes("UTF-8"));
            out.close();

            // HTTP error statuses make getInputStream throw IOException, so they also end in the
            // fallback.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops the line breaks, which the JSON parsing does not need.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            // A missing "id" key throws JSONException and likewise yields the long URL.
            return new JSONObject(sb.toString()).getString("id");
        } catch (IOException e) {
            Log.e(TAG, "Could not shorten URL " + longUrl, e);
        } catch (JSONException e) {
            Log.e(TAG, "Could not read shortener answer", e);
        } finally {
            if (connection != null) {
                // Frees the connection on every path, errors included.
                connection.disconnect();
            }
        }
        return longUrl;
    }
}
