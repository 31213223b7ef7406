/*
 * Gson wrapper for the event list reply: the top object's response holds a result whose doc array
 * becomes the list of events.
 */
package com.obbeto.tnguide.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EventList {

    public class Response{
        @SerializedName("response")
        public Result result;
    }
    public class Result{
        @SerializedName("result")
        public EventList eventObjects;
    }

    @SerializedName("doc")
    public ArrayList<Event> eventList;
}
