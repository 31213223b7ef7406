/*
 * Builds a list of Cuisine objects from cuisine elements, reading POI ids, title, localization key
 * and id from their child elements. handleStartTag starts a cuisine, and handleText passes child
 * text to parseField while inside one. handleEndTag appends the cuisine when its element closes.
 */
package com.obbeto.tnguide.xml;

import com.obbeto.tnguide.entities.Cuisine;

import java.io.InputStream;
import java.util.ArrayList;

public class XmlPullParsingCuisines extends XmlPullParsingBase {

    private ArrayList<Cuisine> cuisineList;
    private String tagName;
    private boolean isArticle;
    private String output;
    String[] tmp;
    private Cuisine cuisine;

    public XmlPullParsingCuisines() {
    }

    public ArrayList<Cuisine> parse(InputStream input) {
        cuisineList = new ArrayList<Cuisine>();

        startParsing(input);
        return cuisineList;
    }

    @Override
    void handleStartTag() {
        tagName = parser.getName();

        if (tagName.equals("cuisine")) {
            isArticle = true;
            cuisine = new Cuisine();
        }
    }

    @Override
    void handleText() {
        if (isArticle) {
            output = parser.getText();
            parseField();
            // Clearing the tag name keeps later whitespace inside the cuisine from being read as
            // the same field.
            tagName = "";
        }
    }

    @Override
    void handleEndTag() {
        tagName = "";
        if (parser.getName().equals("cuisine")) {
            cuisineList.add(cuisine);
            isArticle = false;
        }
    }

    void parseField() {
        if (tagName.equals("pois")) {
            tmp = output.split(";"); // Split pois at ";" and add to poiIdList after converting to integers
            for (String poiId : tmp) {
                // Empty parts are skipped, so 12;;15; adds 12 and 15; a part that is not a number
                // makes parseInt throw.
                if (!poiId.equals("")) {
                    cuisine.poiIdList.add(Integer.parseInt(poiId));
                }
            }
        }
        else if (tagName.equals("title")) {
            cuisine.title = output;
        }
        else if (tagName.equals("loc_key")) {
            cuisine.loc_key = output;
        }
        else if (tagName.equals("id")) {
            cuisine.modelId = Integer.parseInt(output);
        }
    }
}
