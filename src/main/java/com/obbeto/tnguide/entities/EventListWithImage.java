/*
 * Gson wrapper for an event list reply whose entries also carry an image: response leads to
 * result, and Gson reads its doc array into EventWithImage objects.
 */
package com.obbeto.tnguide.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EventListWithImage {

    /**
     * Same nesting as EventList, read via result.eventObjects.eventList.
     */
    public class Response{
        @SerializedName("response")
        public Result result;
    }
    public class Result{
        @SerializedName("result")
        public EventListWithImage eventObjects;
    }

    @SerializedName("doc")
    public ArrayList<EventWithImage> eventList;

}
