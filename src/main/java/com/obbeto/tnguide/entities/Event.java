/*
 * Holds one event list entry as Gson deserializes it, with two ISO-style timestamps in date and
 * positional strings in str that the getters pick by index.
 */
package com.obbeto.tnguide.entities;

import com.google.gson.annotations.SerializedName;
import com.obbeto.tnguide.GuideApplication;

import java.io.Serializable;
import java.util.ArrayList;

public class Event implements Serializable{

    @SerializedName("date")
    public ArrayList<String> date;

    @SerializedName("str")
    public ArrayList<String> str;


    /**
     * Keeps the part before "T", splits it on "-" and trims the year to two digits, so
     * "2015-03-12T10:00" passes "15", "03", "12" to the formatter.
     */
    public String getDateFrom(){
        //0 = von, 1 = bis
        String[] tmp = date.get(0).split("T");
        tmp = tmp[0].split("-");

        String[] localTime = new String[]{tmp[0].substring(2), tmp[1], tmp[2]};

        return GuideApplication.getDateforLanguage(localTime[0], localTime[1], localTime[2]);
    }

    public String getDateTo(){
        String[] tmp = date.get(1).split("T");
        tmp = tmp[0].split("-");

        String[] localTime = new String[]{tmp[0].substring(2), tmp[1], tmp[2]};

        return GuideApplication.getDateforLanguage(localTime[0], localTime[1], localTime[2]);
    }

    public String[] getRgb(){
        // Splits on runs of non-digits, so "rgb(12,34,56)" gives ["", "12", "34", "56"]: a leading
        // empty entry appears when the text starts with a non-digit.
        String[] splitString = str.get(0).split("[^\\d]+");
        return splitString;
    }

    public String getUrl(){
        return str.get(1);
    }

    public String getLocation(){
        return str.get(2);
    }

    public String getName(){
        return str.get(3);
    }

}
