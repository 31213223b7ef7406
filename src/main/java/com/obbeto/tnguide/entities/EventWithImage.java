/*
 * Holds one event list entry with an image, as Gson deserializes it. Dates and positional strings
 * work as in Event, and the image path comes from the nested "arr" object.
 */
package com.obbeto.tnguide.entities;

import com.google.gson.annotations.SerializedName;
import com.obbeto.tnguide.GuideApplication;

import java.util.ArrayList;

public class EventWithImage {

    public class Attribute{
        @SerializedName("name")
        String imageName;
    }

    public class ImageUrl{

        @SerializedName("@Attribute")
        public Attribute attr;

        @SerializedName("str")
        public String imgUrl;

    }

    @SerializedName("date")
    public ArrayList<String> date;

    @SerializedName("str")
    public ArrayList<String> str;

    @SerializedName("arr")
    public ImageUrl imageUrl;


    /**
     * Takes the text before "T", splits it on "-" and drops the century, so "2017-09-04T00:00"
     * gives "17", "09", "04".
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

    public String getUrl(){
        return str.get(1);
    }

    public String getLocation(){
        return str.get(2);
    }

    public String getName(){
        return str.get(3);
    }

    public String getImageUrl(){
        return imageUrl.imgUrl;
    }

    /**
     * In the Shanghai build the stored value is used as is; otherwise it is treated as a path and
     * prefixed with a fixed host address.
     */
    public String getFullImageUrl() {
        if (GuideApplication.isMesseguideShanghai) {
            return getImageUrl();
        } else {
            return "http://www.fairgrounds.example" + getImageUrl();
        }
    }
}
