/*
 * Holds city texts keyed by language code and returns the one for the device's default language,
 * with English as the fallback.
 */
package com.obbeto.tnguide.entities;

import java.util.HashMap;
import java.util.Locale;

public class CityInfos {

    public HashMap<String, String> localizedIntroductions;
    public HashMap<String, String> localizedDestinationInfos;
    public HashMap<String, String> localizedImprints;
	public HashMap<String, String> localizedTransportationURLs;
	
	public CityInfos() {
        this.localizedIntroductions = new HashMap<>();
        this.localizedDestinationInfos = new HashMap<>();
        this.localizedImprints = new HashMap<>();
	    this.localizedTransportationURLs = new HashMap<>();
	}
	
	public String getIntroduction() {
		return getLocalizedElement(this.localizedIntroductions);
	}

    public String getDestinationInfos() {
        return getLocalizedElement(this.localizedDestinationInfos);
    }
	
	public String getImprint() {
		return getLocalizedElement(this.localizedImprints);
	}
	
	public String getTransportation() {
		String url = getLocalizedElement(this.localizedTransportationURLs);
		// Values that don't start with "http" are dropped, so callers get either a link-like
		// string or null.
		if (url != null && !url.startsWith("http"))
			url = null;
		
		return url;
	}

	public String getLocalizedElement(HashMap<String, String> localizations) {
		// The key is the first two letters of the default locale's language. A missing or empty
		// entry falls back to "en", which can itself be null.
		String localizedText = localizations.get(Locale.getDefault().getLanguage().substring(0, 2));
		if (localizedText == null || localizedText.equals("")) {
			localizedText = localizations.get("en");
		}
			
		return localizedText;
	}
	
}
