/*
 * Models a district built from a JSON record, with a localized title, an id, an image list whose
 * first entry is the table image and whose later entries form a gallery, and per-language
 * description texts. Points of interest are not stored; they are found on demand by matching each
 * POI's district name against this title through the application object.
 */
package com.obbeto.tnguide.entities;

import android.content.Context;

import com.obbeto.tnguide.GuideApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class District {
    public String title;
    public int id;
    public List<String> images;
    public HashMap<String, String> localizedTexts = new HashMap<>();

    public District(){}

    /**
     * Missing keys fall back to org.json defaults, an empty string for text and 0 for model_id, so
     * an absent table_image leaves images empty.
     */
    public District(JSONObject jsonObject, GuideApplication app){
        this.title = app.getLocalizationForKey(jsonObject.optString("name_loc"));
        this.id = jsonObject.optInt("model_id");
        String tableImage = jsonObject.optString("table_image");

        this.images = new ArrayList<>();
        if(tableImage != null && !tableImage.equals("")){
            images.add(tableImage);
        }
    }


    public String getDescription(){
        // Looks up the two-letter device language first, for example "de", then falls back to "en"
        // when that entry is missing or empty; returns null if neither exists.
        String lang = Locale.getDefault().getLanguage().substring(0,2);
        String description = localizedTexts.get(lang);
        if(description == null || description.equals("")){
            description = localizedTexts.get("en");
        }
        return description;
    }


    /**
     * Returns null, not an empty list, when there is at most one image; otherwise every image
     * after the first becomes a tour item.
     */
    public ArrayList<VisualTourItem> getVisualTourItems(Context context){
        ArrayList<VisualTourItem> visualTourItems = null;
        if(hasGalleryImages()){
            visualTourItems = new ArrayList<>();
            List<String> subList = images.subList(1,images.size());
            for(String image:subList){
                VisualTourItem visualTourItem = new VisualTourItem();
                visualTourItem.setImage(context, image, false);
                visualTourItems.add(visualTourItem);
            }
        }
        return visualTourItems;
    }


    public boolean hasGalleryImages(){
        return images.size() > 1;
    }

    public List<Poi> getPois(GuideApplication app){
        List<Poi> pois = new ArrayList<>();
        for(Poi poi: app.getAllPois()){
            if (poi.district.equalsIgnoreCase(this.title)){
                pois.add(poi);
            }
        }
        return pois;
    }

    public boolean hasPois(GuideApplication app){
        for(Poi poi: app.getAllPois()){
            if (poi.district.equalsIgnoreCase(this.title)){
               return true;
            }
        }
        return false;
    }
}
