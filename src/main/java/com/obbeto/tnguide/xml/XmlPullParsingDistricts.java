/*
 * Builds a list of District objects from sixcms_article elements. Values come either from field
 * elements, named by their name attribute, or from title and id elements, named by the tag itself.
 * handleStartTag records that name in attrName, and handleText passes the text of those three tag
 * kinds to parseField. Each district is appended when its article closes.
 */
package com.obbeto.tnguide.xml;

import com.obbeto.tnguide.entities.District;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class XmlPullParsingDistricts extends XmlPullParsingBase {

    private ArrayList<District> districtList;
    private String tagName;
    private boolean isArticle;
    private String output;
    private District district;
    private String attrName;

    public XmlPullParsingDistricts() {
    }

    public ArrayList<District> parse(InputStream input, String langCode) {
        districtList = new ArrayList<District>();

        startParsing(input, langCode);

        return districtList;
    }

    @Override
    void handleStartTag() {
        tagName = parser.getName();
        if (tagName.equals("sixcms_article")) {
            isArticle = true;
            district = new District();
        }
        else if (tagName.equals("field")) {
            attrName = parser.getAttributeValue(null, "name");
        }
        else if (tagName.equals("title")) {
            attrName = tagName;
        }
        else if (tagName.equals("id")) {
            attrName = tagName;
        }
    }

    @Override
    void handleText() {
        if (isArticle) {
            output = parser.getText();
            if (tagName.equals("field") || tagName.equals("title") || tagName.equals("id")) {
                parseField();
            }
            // Clearing the tag name keeps the whitespace that follows from being parsed again.
            tagName = "";
        }
    }

    @Override
    void handleEndTag() {
        tagName = "";
        if (parser.getName().equals("sixcms_article")) {
            districtList.add(district);
            isArticle = false;
        }
    }

    void parseField() {
        output = parser.getText();
        if (attrName.equals("title")) {
            district.title = output;
        }
        else if (attrName.equals("cc_images_iph")) {
            // Image names come one per line, so each line becomes one list entry.
            district.images = Arrays.asList(output.split("\n"));
        }
        else if (attrName.equals("id")) {
            district.id = Integer.parseInt(output);
        }
        else if (attrName.startsWith("district_text_")) {
            // The language is the last two characters of the name; for example district_text_fr
            // gives fr. Only English and the language passed to parse are kept.
            String languageCode = attrName.substring(attrName.length() - 2);
            if (languageCode.equals("en") || languageCode.equals(langCode)) {
                district.localizedTexts.put(languageCode, output);
            }
        }
    }
}
