/*
 * Collects the color elements of a document as ColorScheme objects in document order. Each one is
 * parsed from a comma-separated string of red, green, blue and a fractional alpha. The result list
 * is created along with the instance, so a second parse call on the same object appends to it.
 */
package com.obbeto.tnguide.xml;

import android.graphics.Color;

import com.obbeto.tnguide.entities.ColorScheme;

import java.io.InputStream;
import java.util.ArrayList;

public class XmlPullParsingColors extends XmlPullParsingBase {
    ColorScheme colorScheme;
    private boolean isArticle;
    private String tagName;
    private String output;
    
    ArrayList<ColorScheme> colorSchemes = new ArrayList<ColorScheme>();
    
    public ArrayList<ColorScheme> parse(InputStream input) {
        startParsing(input);
        
        return colorSchemes;
    }

    @Override
    void handleStartTag() {
        tagName = parser.getName();
        
        if (tagName.equals("color")) {
            isArticle = true;
            colorScheme = new ColorScheme();
        }
    }

    @Override
    void handleText() {
        if (isArticle) {
            output = parser.getText();

            // Only text directly under a color element is parsed, and clearing the tag name
            // afterwards keeps the whitespace that follows from being parsed again.
            if (tagName.equals("color")) {
                parseField();
            }

            tagName = "";
        }
    }

    @Override
    void handleEndTag() {
        if (parser.getName().equals("color")) {
            colorSchemes.add(colorScheme);
            isArticle = false;
        }
    }
    
    void parseField() {
        output = parser.getText();
        
        if (tagName.equals("color")) {
            colorScheme.colorString = output;

            String[] s = output.split(",");
            colorScheme.rgbColors.add(Integer.parseInt(s[0]));
            colorScheme.rgbColors.add(Integer.parseInt(s[1]));
            colorScheme.rgbColors.add(Integer.parseInt(s[2]));
            
            colorScheme.alpha = Float.parseFloat(s[3]);
            
            // Alpha is scaled to the 0 to 255 range and rounded, so 0.25 gives round(63.75) = 64.
            colorScheme.colorInt = Color.argb(Math.round(255*colorScheme.alpha), colorScheme.rgbColors.get(0),colorScheme.rgbColors.get(1),colorScheme.rgbColors.get(2));            
        }
    }
}
