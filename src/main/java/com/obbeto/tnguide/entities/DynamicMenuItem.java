/*
 * Builds a tree of menu entries from JSON, each with text, images, colors, a link target and lists
 * of POI ids. The JSON constructor reads one object and posts a cache request on the default
 * EventBus for every non-empty image URL it meets. It then recurses into "items" for children and
 * drops any child flagged to be skipped on Android. The simpler constructors create label-only
 * entries with a given typeface.
 */
package com.obbeto.tnguide.entities;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import com.obbeto.tnguide.events.CacheWebImageEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicMenuItem {
    public String label;
    public String longText;
    public String imageUrl;
    public ArrayList<String> inListImageUrls = new ArrayList<>();
    public Integer height;
    /**
     * Transient, so Java serialization leaves it out; items built from JSON never set it.
     */
    public transient Typeface typeface;
    public Integer colorInt;
    public Integer textColorInt;
    public boolean lowerPosition = false;
    public boolean skipOnThisOS = false;
    public String url;
    public String openIn = "";
    public ArrayList<DynamicMenuItem> subItems = new ArrayList<>();
    public ArrayList<Integer> tourPoiIds = new ArrayList<>();
    public ArrayList<Integer> poiIds = new ArrayList<>();

    public DynamicMenuItem(){}
    public DynamicMenuItem(String label, Typeface typeface) {
        this.label = label;
        this.typeface = typeface;
        this.imageUrl = null;
    }
    public DynamicMenuItem(String label, Typeface typeface, int colorInt) {
        this.label = label;
        this.typeface = typeface;
        this.colorInt = colorInt;
        this.imageUrl = null;
    }

    /**
     * Absent keys yield defaults: empty strings, 0 for height and false for the flags, so openIn
     * is never null on this path.
     */
    public DynamicMenuItem(JSONObject menu){
            label = menu.optString("label");
            longText = menu.optString("long_text");
            imageUrl = menu.optString("image_url");
            if (hasImageUrl()) {
                EventBus.getDefault().post(new CacheWebImageEvent(imageUrl));
            }
            JSONArray inListImgUrlsJSON = menu.optJSONArray("in_list_img_urls");
            if (inListImgUrlsJSON != null) {
                for (int i = 0; i < inListImgUrlsJSON.length(); i++) {
                    String urlString = inListImgUrlsJSON.optString(i);
                    if (!TextUtils.isEmpty(urlString)) {
                        EventBus.getDefault().post(new CacheWebImageEvent(urlString));
                        inListImageUrls.add(urlString);
                    }
                }
            }
            height = menu.optInt("height");
            url = menu.optString("url");
            openIn = menu.optString("open_in");
            // Only the integer 1 turns a flag on; any other value or a missing key leaves it
            // false.
            lowerPosition = menu.optInt("lower_position") == 1;
            skipOnThisOS = menu.optInt("skip_on_android") == 1;

            colorInt = getColorIntFromDict(menu, "color");
            textColorInt = getColorIntFromDict(menu, "text_color");

        // A missing array is ignored silently. A non-numeric entry is logged and ends the loop but
        // keeps the ids parsed before it, so "3","x","5" gives [3].
        try {
            JSONArray tourPoiIdsJSON = menu.getJSONArray("tour_poi_ids");
            for (int i = 0; i < tourPoiIdsJSON.length(); i++) {
                tourPoiIds.add(Integer.parseInt(tourPoiIdsJSON.getString(i)));
            }
        } catch (JSONException e) {
        } catch (NumberFormatException e) {
            Log.w("DynamicMenuItem", e);
        }

        try {
            JSONArray poiIdsJSON = menu.getJSONArray("poi_ids");
            for (int i = 0; i < poiIdsJSON.length(); i++) {
                poiIds.add(Integer.parseInt(poiIdsJSON.getString(i)));
            }
        } catch (JSONException e) {
        } catch (NumberFormatException e) {
            Log.w("DynamicMenuItem", e);
        }

        // A single poi_id is appended after any ids from poi_ids, so both keys feed the same list.
        try {
            poiIds.add(Integer.parseInt(menu.getString("poi_id")));
        } catch (JSONException e) {
        } catch (NumberFormatException e) {
            Log.w("DynamicMenuItem", e);
        }

        // An entry that is not an object ends the loop at that index, and the children before it
        // stay. Each child runs this same constructor, so image caching and skipping apply at
        // every depth.
        try{
            JSONArray jsonArray = menu.getJSONArray("items");

            for(int i = 0; i< jsonArray.length(); i++){
                JSONObject subMenu = jsonArray.getJSONObject(i);
                DynamicMenuItem dynamicMenu = new DynamicMenuItem(subMenu);
                if (!dynamicMenu.skipOnThisOS) {
                    subItems.add(dynamicMenu);
                }
            }
        }catch(JSONException e){

        }
    }

    /**
     * Expects an object with string fields red, green and blue from 0 to 255, and alpha as a
     * fraction, so alpha 0.5 becomes round(127.5) = 128. Returns null when the object or a field
     * is absent, and logs and returns null when a value is not a number.
     */
    private Integer getColorIntFromDict(JSONObject menu, String field) {
        try {
            JSONObject colorJSON = menu.getJSONObject(field);
            int blue = Integer.parseInt(colorJSON.getString("blue"));
            int green = Integer.parseInt(colorJSON.getString("green"));
            int red = Integer.parseInt(colorJSON.getString("red"));
            float alpha = Float.parseFloat(colorJSON.getString("alpha"));
            return Color.argb(Math.round(alpha * 255f), red, green, blue);
        } catch (JSONException e) {

        } catch (NumberFormatException e) {
            Log.w("DynamicMenuItem", e);
        }
        return null;
    }

    public boolean hasImageUrl() {
        return ! TextUtils.isEmpty(imageUrl);
    }
}
