/*
 * City tour with English and localized titles and descriptions, an ordered list of POI ids and
 * optional custom colors. POIs are resolved through GuideApplication and can be wrapped as map
 * markers in tour order.
 */
package com.obbeto.tnguide.entities;

import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.widget.PoiMapMarker;

import java.util.ArrayList;
import java.util.List;

public class CityTour {
	
	/**
	 * Sentinel that the constructor puts in both custom color fields, so it differs from the int
	 * default 0.
	 */
	public final static int NO_CUSTOM_COLOR = 0x80000000;
	
    public Integer id;
    public List<Integer> poiIdList;
	public String headerUrlString, headerImageName;
	public String title_en, title;
	public String description_en, description;
	public String customIconName;
	public String typeLocKey;
	public int customBgColor, customTextColor;
	
	public CityTour() {
		poiIdList = new ArrayList<>();
		title = null;
		description = null;
		customBgColor = CityTour.NO_CUSTOM_COLOR;
		customTextColor = CityTour.NO_CUSTOM_COLOR;
	}

    public String getTitle() {
        // The localized text wins whenever it is non-null, even if empty; only null falls back to
        // the English field.
        return (title != null) ? title : title_en;
    }

    public String getDescription() {
        return (description != null) ? description : description_en;
    }

    public ArrayList<Poi> getPois(GuideApplication app) {
        ArrayList<Poi> pois = new ArrayList<>();

        // POIs that can't be found are skipped and order is kept, so there can be fewer markers
        // than ids.
        for (int id : poiIdList) {
            Poi poi = app.getPoi(id);
            if (poi != null)
                pois.add(poi);
        }

        return pois;
    }

    public ArrayList<PoiMapMarker> getPoiMarkers(GuideApplication app) {
        ArrayList<PoiMapMarker> markers = new ArrayList<>();

        for (Poi poi : getPois(app)) {
            markers.add(new PoiMapMarker(poi));
        }

        return markers;
    }
}
