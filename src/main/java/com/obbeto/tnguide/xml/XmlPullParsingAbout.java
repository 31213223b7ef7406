/*
 * Reads an about document into one CityInfos object, keeping each section's texts in English and
 * in the language passed to parse. The base class walks the parser events and calls
 * handleStartTag, handleText and handleEndTag. The text of a title element sets the current
 * section. Each later field element whose name starts with text_ is filed under that section by
 * parseField, so a title must come before the fields it heads.
 */
package com.obbeto.tnguide.xml;

import com.obbeto.tnguide.entities.CityInfos;

import java.io.InputStream;

public class XmlPullParsingAbout extends XmlPullParsingBase {

    CityInfos cityInfos;
    private String tagName;
    private String attrName;
    private String currentAboutElement;
    private String output;

    public XmlPullParsingAbout() {
    }

    /**
     * startParsing in the base class stores langCode, and parseField reads it to decide which
     * texts to keep.
     */
    public CityInfos parse(InputStream input, String langCode) {
        cityInfos = new CityInfos();

        startParsing(input, langCode);

        return cityInfos;
    }

    @Override
    void handleStartTag() {
        tagName = parser.getName();
        if (tagName.equals("field")) {
            attrName = parser.getAttributeValue(null, "name");
        }

    }

    @Override
    void handleText() {
        output = parser.getText();

        if (tagName.equals("title")) {
            currentAboutElement = output;
        }
        else if (tagName.equals("field")) {
            parseField();
        }

        // Clearing the tag name means the whitespace after a closing tag is not read again as a
        // title or field value.
        tagName = "";
    }

    @Override
    void handleEndTag() {
        tagName = "";
    }

    void parseField() {
        if (attrName.startsWith("text_")) {
            // The language is the last two characters of the field name; for example text_de gives
            // de.
            String languageCode = attrName.substring(attrName.length() - 2);
            if (languageCode.equals("en") || languageCode.equals(langCode)) {
                // Plain section names are matched without regard to case and LOC_ keys are matched
                // exactly; a section that matches none is ignored.
                if (currentAboutElement.equalsIgnoreCase("INTRODUCTION")) {
                    cityInfos.localizedIntroductions.put(languageCode, output);
                }
                else if (currentAboutElement.equalsIgnoreCase("CITY INFO") || currentAboutElement.equals("LOC_CITY_INFO")) {
                    cityInfos.localizedDestinationInfos.put(languageCode, output);
                }
                else if (currentAboutElement.equalsIgnoreCase("IMPRINT") || currentAboutElement.equals("LOC_IMPRINT")) {
                    cityInfos.localizedImprints.put(languageCode, output);
                }
                else if (currentAboutElement.equalsIgnoreCase("TRANSPORTATION") || currentAboutElement.equals("LOC_TRANSPORTATION_TITLE")) {
                    cityInfos.localizedTransportationURLs.put(languageCode, output);
                }
            }
        }
    }
}
