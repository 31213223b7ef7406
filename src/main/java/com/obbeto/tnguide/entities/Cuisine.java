/*
 * Cuisine with a localization key, model id, title and POI ids; its display title is looked up by
 * key through GuideApplication rather than taken from the title field.
 */
package com.obbeto.tnguide.entities;

import com.obbeto.tnguide.GuideApplication;

import java.util.ArrayList;

public class Cuisine {

	public String loc_key;
	public int modelId;
	public String title;
	public ArrayList<Integer> poiIdList;
	
	public Cuisine() {
		this.poiIdList = new ArrayList<>();
	}
	
	public String getLocalizedTitle(GuideApplication app) {
		return app.getLocalizationForKey(this.loc_key);
	}
}
