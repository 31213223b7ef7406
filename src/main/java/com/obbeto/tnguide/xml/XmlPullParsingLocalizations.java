/*
 * Reads string elements into a map from their name attribute to their text; a repeated name keeps
 * its last text.
 */
package com.obbeto.tnguide.xml;

import java.io.InputStream;
import java.util.HashMap;

public class XmlPullParsingLocalizations extends XmlPullParsingBase {

    HashMap<String, String> localizations = new HashMap<String, String>();
    private String key;
    private boolean isLocalization;

    public HashMap<String, String> parse(InputStream input) {
        startParsing(input);

        // An empty result is returned as null, so callers must check for null rather than for an
        // empty map.
        return localizations.size() == 0 ? null : localizations;
    }

    @Override
    void handleStartTag() {
        isLocalization = parser.getName().equals("string");
        if (isLocalization) {
            key = parser.getAttributeValue(null, "name");
        }
    }

    @Override
    void handleText() {
        if (isLocalization) {
            localizations.put(key, parser.getText());
        }
    }

    @Override
    void handleEndTag() {
        isLocalization = false;
    }
}
