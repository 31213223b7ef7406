/*
 * Reads fairlocation elements into Fair objects kept in a LinkedHashMap by id, so iteration
 * follows the order in which ids first appear. Country, title and the four arrival texts are taken
 * only from elements suffixed with the language code passed to parse. handleStartTag opens a fair,
 * and handleText passes child text to parseField. handleEndTag stores the fair when its element
 * closes.
 */
package com.obbeto.tnguide.xml;

import com.obbeto.tnguide.entities.Fair;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;

public class XmlPullParsingFairs extends XmlPullParsingBase {

    private LinkedHashMap<String, Fair> fairList;
    private String tagName;
    private boolean isArticle;
    private String output;
    private Fair fair;

    public XmlPullParsingFairs() {
    }

    public LinkedHashMap<String, Fair> parse(InputStream input, String langCode) {
        fairList = new LinkedHashMap<String, Fair>();

        startParsing(input, langCode);

        return fairList;
    }

    @Override
    void handleStartTag() {
        tagName = parser.getName();
        if (tagName.equals("fairlocation")) {
            isArticle = true;
            fair = new Fair();
        }
    }

    @Override
    void handleText() {
        if (isArticle) {
            output = parser.getText();
            parseField();
            // Clearing the tag name keeps later whitespace inside the fair from overwriting the
            // field just read.
            tagName = "";
        }
    }

    @Override
    void handleEndTag() {
        tagName = "";
        if (parser.getName().equals("fairlocation")) {
            // A later fair with an id already present replaces the earlier value but keeps that
            // key's original position.
            fairList.put(fair.id, fair);
            isArticle = false;
        }
    }

    private void parseField() {
        if (tagName.equals("type")) {
            fair.type = Integer.parseInt(output);
        }
        else if (tagName.equals("id")) {
            fair.id = output;
        }
        else if (tagName.equals("country_" + langCode)) {
            fair.country = output;
        }
        else if (tagName.equals("title_" + langCode)) {
            fair.title = output;
        }
        else if (tagName.equals("searchstrings")) {
            //Searchstrings
            fair.searchStrings.addAll(Arrays.asList(output.toUpperCase().split(";")));
        }
        else if (tagName.equals("lat")) {
            // A decimal comma becomes a point before parsing, so 48,137 turns into 48.137.
            output = output.replace(",", ".");
            fair.latitude = Float.parseFloat(output);
        }
        else if (tagName.equals("lng")) {
            output = output.replace(",", ".");
            fair.longitude = Float.parseFloat(output);
        }
        else if (tagName.equals("phone")) {
            fair.tel = output;
        }
        else if (tagName.equals("email")) {
            fair.eMail = output;
        }
        else if (tagName.equals("address")) {
            fair.address = output;
        }
        else if (tagName.equals("arrival_air_" + langCode)) {
            fair.arrivalAir = output;
        }
        else if (tagName.equals("arrival_car_" + langCode)) {
            fair.arrivalCar = output;
        }
        else if (tagName.equals("arrival_public_" + langCode)) {
            fair.arrivalPublic = output;
        }
        else if (tagName.equals("arrival_train_" + langCode)) {
            fair.arrivalTrain = output;
        }
        else if (tagName.equals("contact")) {
            fair.contact = output;
        }
        else if (tagName.equals("weburl")) {
            fair.website = output;
        }
        else if (tagName.equals("fairs")) {
            // The fairs at a location come one per line; split reads \\n as a regex that matches a
            // newline.
            Collections.addAll(fair.fairsAtLocation, output.split("\\n"));
        }
    }
}
