/*
 * Gson-mapped news item whose str list carries the URL at index 0 and the title at index 1. getUrl
 * and getTitle throw when the list is too short. getDate reformats the timestamp for display.
 */
package com.obbeto.tnguide.entities;

import com.google.gson.annotations.SerializedName;
import com.obbeto.tnguide.GuideApplication;

import java.util.ArrayList;

public class News {

    @SerializedName("date")
    public String date;

    @SerializedName("str")
    public ArrayList<String> str = new ArrayList<>();

    public String getUrl() {
        return str.get(0);
    }

    public String getTitle() {
        return str.get(1);
    }

    /**
     * Keeps the part of date before "T" and splits it on "-". It passes the first piece without
     * its first two characters, then the second and third pieces, to
     * GuideApplication.getDateforLanguage.
     */
    public String getDate() {
        String[] temp = date.split("T");
        String[] calendar = temp[0].split("-");
        String finalDate = GuideApplication.getDateforLanguage(calendar[0].substring(2), calendar[1], calendar[2]);
        return finalDate;
    }
}
