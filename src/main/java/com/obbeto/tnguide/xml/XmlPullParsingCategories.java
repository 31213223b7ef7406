/*
 * Turns sixcms_article elements into Category objects in document order, reading each value from a
 * field child whose name attribute says what it holds. handleStartTag starts a category or records
 * the field name, and handleText passes the text of field elements to parseField. handleEndTag
 * appends the category when its article closes. The GuideApplication given to parse is kept so
 * that loc_key values can be resolved through the category.
 */
package com.obbeto.tnguide.xml;

import android.graphics.Color;

import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.entities.Category;

import java.io.InputStream;
import java.util.ArrayList;

public class XmlPullParsingCategories extends XmlPullParsingBase {

    private ArrayList<Category> categoryList;
    private String tagName;
    private boolean isArticle;
    private String output;
    private String attrName;
    private Category category;
    GuideApplication context;

    public XmlPullParsingCategories() {
    }

    public ArrayList<Category> parse(InputStream input, GuideApplication context) {
        categoryList = new ArrayList<Category>();

        this.context = context;

        startParsing(input);

        return categoryList;
    }

    @Override
    void handleStartTag() {
        tagName = parser.getName();

        if (tagName.equals("sixcms_article")) {
            isArticle = true;
            category = new Category();
        }
        else if (tagName.equals("field")) {
            attrName = parser.getAttributeValue(null, "name");
        }
    }

    @Override
    void handleText() {
        if (isArticle) {
            output = parser.getText();
            // Only text directly inside a field element is used; text inside other tags of the
            // article is dropped.
            if (tagName.equals("field"))
                parseField();
            tagName = "";
        }
    }

    @Override
    void handleEndTag() {
        tagName = "";
        if (parser.getName().equals("sixcms_article")) {
            categoryList.add(category);
            isArticle = false;
        }
    }

    private void parseField() {
        output = parser.getText();
        if (attrName.equals("name")) {
            category.englishName = output;
            // The English name also sets one of three flags when it equals the fixed hotel,
            // restaurant or bar category name; any other name leaves the flags as they are.
            if (output.equals("HOTELS")) {
                category.isHotelCategory = true;
            }
            else if (output.equals("RESTAURANTS & CAF\u00c9S")) {
                category.isRestaurantCategory = true;
            }
            else if (output.equals("BARS, CLUBS, LOUNGES")) {
                category.isBarCategory = true;
            }
        }
        else if (attrName.equals("loc_key")) {
            category.setLocalizedNameWithKey(output, context);
        }
        else if (attrName.equals("textcolor")) { // Set text color
            // The value holds red, green and blue as integers plus alpha as a fraction, separated
            // by commas; for example 200,100,50,0.5 gives alpha round(127.5) = 128. Fewer than
            // four parts make the array access throw.
            String[] tmp = output.split(",");
            Integer alpha = Math.round(255 * Float.parseFloat(tmp[3]));
            Integer red = Integer.parseInt(tmp[0]);
            Integer green = Integer.parseInt(tmp[1]);
            Integer blue = Integer.parseInt(tmp[2]);

            category.textColor = Color.argb(alpha, red, green, blue);
        }
        else if (attrName.equals("color")) { // Set background color
            String[] tmp = output.split(",");
            Integer alpha = Math.round(255 * Float.parseFloat(tmp[3]));
            Integer red = Integer.parseInt(tmp[0]);
            Integer green = Integer.parseInt(tmp[1]);
            Integer blue = Integer.parseInt(tmp[2]);

            category.backgroundColor = Color.argb(alpha, red, green, blue);
            // Besides the color with its alpha, this keeps an opaque copy and a suffix such as
            // 200_100_50 built from the same red, green and blue.
            category.backgroundColor_noAlpha = Color.argb(255, red, green, blue);
            category.colorSuffix = red+"_"+green+"_"+blue;
        }
    }
}
