/*
 * Builds the list of visual tour items from pull-parsed XML in which top-level item elements may
 * contain one level of nested item elements. parse normalizes the language to de or en, starts a
 * new list and runs the inherited startParsing. handleStartTag opens an item or sub-item and
 * records any other tag name as the field key. handleText hands the first text after a tag to
 * parseField for the innermost open item, and handleEndTag attaches finished items unless they are
 * marked to be skipped.
 */
package com.obbeto.tnguide.xml;

import android.content.Context;

import com.obbeto.tnguide.entities.VisualTourItem;

import java.io.InputStream;
import java.util.ArrayList;

public class XmlPullParsingVisualTour extends XmlPullParsingBase {

    ArrayList<VisualTourItem> visualTourList;
    VisualTourItem visualTourItem;
    VisualTourItem subItem;
    Context context;

    // output variables
    private String tagName;
    private String attrName;
    private String output;

    // helper variables
    private boolean isItem;
    /**
     * Set while a nested item is open. Only one nesting level is tracked, so a deeper item
     * replaces subItem.
     */
    private boolean isSubItem;

    /**
     * Constructor
     */
    public XmlPullParsingVisualTour() {
        super();
    }


    /**
     * Parse Visual Tour XML data.
     */
    public ArrayList<VisualTourItem> parse(InputStream is, String langCode, Context context) {

        // Any language other than German falls back to English, so fr becomes en.
        if (!langCode.equals("de")) {
            langCode = "en";
        }

        visualTourList = new ArrayList<VisualTourItem>();
        this.context = context;

        startParsing(is, langCode);
        return visualTourList;
    }

    @Override
    void handleStartTag() {
        attrName = "";
        tagName = parser.getName();

        // An item that starts while another is open becomes a sub-item of it.
        if (tagName.equals("item")) {
            if (isItem) {
                isSubItem = true;
                subItem = new VisualTourItem();
            } else {
                isItem = true;
                visualTourItem = new VisualTourItem();
            }
        } else if (!tagName.equals("visual_tour")) {
            attrName = tagName;
        }
    }

    @Override
    void handleText() {
        output = parser.getText();

        if (!tagName.equals("")) {
            if (isSubItem) {
                parseField(subItem);
            } else if (isItem) {
                parseField(visualTourItem);
            }
        }

        tagName = "";
    }

    @Override
    void handleEndTag() {
        tagName = "";
        if (parser.getName().equals("item")) {
            // The sub-item is checked first, so its end tag does not close the outer item.
            if (isSubItem) {
                isSubItem = false;

                if (!subItem.skipOnThisOS)
                    visualTourItem.subItems.add(subItem);
            } else if (isItem) {
                isItem = false;

                if (!visualTourItem.skipOnThisOS)
                    visualTourList.add(visualTourItem);
            }
        }
    }

    void parseField(VisualTourItem item) {
        output = parser.getText();

        if (attrName.equals("poi_id")) {
            item.poiId = Integer.parseInt(output);
        } else if (attrName.equals("skip_on_android")) {
            // Only the value 1 sets the skip flag; items so marked are dropped in handleEndTag.
            Integer skipInt = Integer.parseInt(output);
            if (skipInt == 1)
                item.skipOnThisOS = true;
        } else if (attrName.equals("image_" + langCode) || attrName.equals("image")) {
            // Both the language-specific key, such as image_de, and the plain key match; if both
            // appear, the later one wins.
            item.setImage(context, output, true);
        } else if (attrName.equals("hit_area_" + langCode) || attrName.equals("hit_area")) {
            item.setupHitArea(output);
        } else if (attrName.equals("popup_" + langCode) || attrName.equals("popup")) {
            item.popup = output;
        } else if (attrName.equals("url_" + langCode) || attrName.equals("url")) {
            item.url = output;
        } else if (attrName.equals("video_" + langCode) || attrName.equals("video")) {
            item.video = output;
        } else if (attrName.equals("tracking_tag")) {
            item.trackingTag = output;
        }
    }
}
