/*
 * Holds a news article as a list of strings. The first string is the title, and all later ones are
 * concatenated without separators into the body text. An empty list gives empty text, but getTitle
 * throws.
 */
package com.obbeto.tnguide.entities;

import java.util.ArrayList;

public class NewsDetail {

    public ArrayList<String> newsDetailList = new ArrayList<>();

    public String getTitle() {
        return newsDetailList.get(0);
    }

    public String getText() {
        String combinedString = "";
        for (int i = 1; i < newsDetailList.size(); i++) {
            combinedString += newsDetailList.get(i);
        }
        return combinedString;
    }

}
