/*
 * Reads district elements into SearchItem objects, stored by the text of their title element. Any
 * start tag other than district or field becomes the current attribute name, and parseField takes
 * the text only when that name is title.
 */
package com.obbeto.tnguide.xml;

import com.obbeto.tnguide.entities.SearchItem;

import java.io.InputStream;
import java.util.HashMap;

public class XmlPullParsingDistrictSearchStrings extends XmlPullParsingBase {

    private HashMap<String, SearchItem> districtItems;
    private boolean isArticle;
    private String output;
    private String tagName;
    private SearchItem searchItem;
    private String attrName;

    public XmlPullParsingDistrictSearchStrings() {
    }

    public HashMap<String, SearchItem> parse(InputStream input) {
        districtItems = new HashMap<String, SearchItem>();

        startParsing(input);

        return districtItems;
    }

    @Override
    void handleStartTag() {
        tagName = parser.getName();

        if (tagName.equals("district")) {
            isArticle = true;
            searchItem = new SearchItem();
        }
        else if (!tagName.equals("field"))
            attrName = tagName;
    }

    @Override
    void handleText() {
        if (isArticle) {
            output = parser.getText();
            parseField();
            tagName = "";
            // Clearing both names stops the whitespace after the title from overwriting it.
            attrName = "";
        }
    }

    @Override
    void handleEndTag() {
        attrName = "";
        if (parser.getName().equals("district")) {
            // Districts with the same title replace each other, so the last one is kept.
            districtItems.put(searchItem.title_de, searchItem);
            isArticle = false;
        }
    }

    void parseField() {
        output = parser.getText();

        if (attrName.equals("title")) {
            searchItem.title_de = output;
        }
    }
}
