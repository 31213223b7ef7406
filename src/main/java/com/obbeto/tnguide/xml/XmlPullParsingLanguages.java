/*
 * Collects the languages listed in language elements, keeping only those whose code attribute is
 * one of the four locales in the fixed set. Each Language pairs the element's text with its code,
 * in document order.
 */
package com.obbeto.tnguide.xml;

import com.obbeto.tnguide.entities.Language;
import com.obbeto.tnguide.helpers.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Set;

public class XmlPullParsingLanguages extends XmlPullParsingBase {

    private static final Set<String> existingAppLocalizations = StringUtils
            .newHashSet("de", "en", "fr", "zh");

    ArrayList<Language> availableLanguages = new ArrayList<Language>();

    private boolean isLanguage;

    private String code;

    public ArrayList<Language> parse(InputStream input) {
        startParsing(input);

        return availableLanguages;
    }

    @Override
    void handleStartTag() {
        // Any other start tag clears the flag, so text from other elements is never added.
        isLanguage = parser.getName().equals("language");
        if (isLanguage) {
            code = parser.getAttributeValue(null, "code");
        }
    }

    @Override
    void handleText() {
        if (isLanguage && existingAppLocalizations.contains(code)) {
            availableLanguages.add(new Language(parser.getText(), code));
        }
    }

    @Override
    void handleEndTag() {
        isLanguage = false;
    }
}
