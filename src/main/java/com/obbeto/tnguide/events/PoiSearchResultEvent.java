/*
 * Search result holding a POI list. A null list leaves the field null, so hasResult is false, but
 * an empty list still counts as a result.
 */
package com.obbeto.tnguide.events;

import com.obbeto.tnguide.entities.Poi;

import java.util.List;

public class PoiSearchResultEvent  extends SearchResultEvent {
    List<Poi> poiList = null;

    public PoiSearchResultEvent(List<Poi> results) {
        if (results != null) {
            this.poiList = results;
        }
    }

    @Override
    public boolean hasResult() {
        return poiList != null;
    }

    public List<Poi> getPoiList() {
        return poiList;
    }
}
