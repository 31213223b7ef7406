/*
 * Holds one event's detail record as Gson deserializes it: two timestamps, positional strings read
 * by index, a nested target-group object and an app link. In this class the start date comes from
 * date index 1 and the end date from index 0, the reverse of the list entries.
 */
package com.obbeto.tnguide.entities;

import com.google.gson.annotations.SerializedName;
import com.obbeto.tnguide.GuideApplication;

import java.io.Serializable;
import java.util.ArrayList;

public class EventDetail implements Serializable {

    @SerializedName("date")
    public ArrayList<String> date = new ArrayList<>();

    @SerializedName("str")
    public ArrayList<String> str = new ArrayList<>();

    @SerializedName("arr")
    public TargetGroup tg = new TargetGroup();

    @SerializedName("appLink")
    public String appLink = new String();


    public class Attribute implements Serializable{
        @SerializedName("name")
        String targetName;
    }

    public class TargetGroup implements Serializable{

        @SerializedName("@Attribute")
        public Attribute attr;

        @SerializedName("str")
        public String targetString;

    }

    /**
     * Takes the date part before "T", splits it on "-" and shortens the year, so
     * "2016-05-01T09:00" passes "16", "05", "01" to the formatter.
     */
    public String getDateFrom(){
        String[] tmp = date.get(1).split("T");
        tmp = tmp[0].split("-");

        String[] localTime = new String[]{tmp[0].substring(2), tmp[1], tmp[2]};

        return GuideApplication.getDateforLanguage(localTime[0], localTime[1], localTime[2]);
    }

    public String getDateTo(){
        String[] tmp = date.get(0).split("T");
        tmp = tmp[0].split("-");

        String[] localTime = new String[]{tmp[0].substring(2), tmp[1], tmp[2]};

        return GuideApplication.getDateforLanguage(localTime[0], localTime[1], localTime[2]);
    }

    public String getGenre(){
        return str.get(0);
    }

    public String getLocation(){
        return str.get(1);
    }

    public String getSubtitle(){
        return str.get(2);
    }

    public String getWebLink(){
        return str.get(3);
    }

    public String getTargetGroup(){
        return tg.targetString;
    }

    public String getAppLink(){
        return appLink;
    }

}
