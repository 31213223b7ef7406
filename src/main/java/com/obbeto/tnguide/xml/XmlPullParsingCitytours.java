/*
 * Builds a list of CityTour objects from tour elements, filling each one from the text of its
 * child elements. Titles and descriptions are read twice: once from the element suffixed with the
 * language code passed to parse, and once from the _en element, so the English text is kept
 * alongside. handleStartTag starts a tour, and handleText passes child text to parseField while
 * inside a tour. handleEndTag appends the tour when it closes.
 */
package com.obbeto.tnguide.xml;

import android.graphics.Color;
import android.text.TextUtils;

import com.obbeto.tnguide.entities.CityTour;

import java.io.InputStream;
import java.util.ArrayList;

public class XmlPullParsingCitytours extends XmlPullParsingBase {

    private ArrayList<CityTour> cityTourList;
    private String tagName;
    private boolean isArticle;
    private String output;
    private CityTour cityTour;

    public XmlPullParsingCitytours() {
    }

    public ArrayList<CityTour> parse(InputStream input, String langCode) {
        cityTourList = new ArrayList<CityTour>();

        startParsing(input, langCode);

        return cityTourList;
    }


    @Override
    void handleStartTag() {
        tagName = parser.getName();
        if (tagName.equals("tour")) {
            isArticle = true;
            cityTour = new CityTour();
        }
    }

    @Override
    void handleText() {
        if (isArticle) {
            output = parser.getText();
            parseField();
            // Clearing the tag name keeps the whitespace that follows from being parsed again as
            // the same field.
            tagName = "";
        }
    }

    @Override
    void handleEndTag() {
        tagName = "";
        if (parser.getName().equals("tour")) {
            cityTourList.add(cityTour);
            isArticle = false;
        }
    }

    void parseField() {
        if (tagName.equals("pois")) {
            // POI ids are separated by commas and empty parts are skipped, so 3,,7, adds 3 and 7.
            String tmp[] = output.split(",");
            for (String poiId : tmp) {
                if (!poiId.equals("")) {
                    cityTour.poiIdList.add(Integer.parseInt(poiId));
                }
            }
        }
        else if (tagName.equals("title_" + langCode)) {
            cityTour.title = output;
        }
        else if (tagName.equals("title_en")) {
            cityTour.title_en = output;
        }
        else if (tagName.equals("description_" + langCode)) {
            cityTour.description = output;
        }
        else if (tagName.equals("description_en")) {
            cityTour.description_en = output;
        }
        else if (tagName.equals("id")) {
            cityTour.id = Integer.parseInt(output);
        }
        else if (tagName.equals("custom_colors")) {
            // Values are separated by semicolons, three per color, background first and then text.
            // For 255;0;0;10;20;30 the background is rgb(255,0,0) and the text rgb(10,20,30). With
            // only three values, the text color gets the no-custom-color marker.
            String[] rgbValues = TextUtils.split(output, ";");
            cityTour.customBgColor = colorAtIndex(0, rgbValues);
            cityTour.customTextColor = colorAtIndex(1, rgbValues);
        }
        else if (tagName.equals("icon")) {
            cityTour.customIconName = output;
        }
        else if (tagName.equals("header_image")) {
            cityTour.headerImageName = output;
        }
        else if (tagName.equals("header_url")) {
            cityTour.headerUrlString = output;
        }
        else if (tagName.equals("type_loc")) {
            cityTour.typeLocKey = output;
        }
    }

    /**
     * The colors are read in groups of three starting at index * 3. Each component is capped at
     * 255, so 300 becomes 255, and a part that is not a number makes parseInt throw.
     */
    int colorAtIndex(int index, String[] rgbValues) {
        int offset = index * 3;
        if (rgbValues.length < offset + 3) {
            // Marker for "no custom color"
            return CityTour.NO_CUSTOM_COLOR;
        }
        return Color.rgb(Math.min(Integer.parseInt(rgbValues[offset]), 255),
            Math.min(Integer.parseInt(rgbValues[offset + 1]), 255),
            Math.min(Integer.parseInt(rgbValues[offset + 2]), 255));
    }
}
