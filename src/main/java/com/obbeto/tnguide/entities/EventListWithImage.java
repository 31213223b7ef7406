package com.obbeto.tnguide.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EventListWithImage {

    /**
     * Same nesting as EventList, with fields suffixed "2", read via
     * result2.eventObjects2.eventList2.
     */
    public class Response{
        @SerializedName("response")
        public Result result2;
    }
    public class Result{
        @SerializedName("result")
        public EventListWithImage eventObjects2;
    }

    @SerializedName("doc")
    public ArrayList<EventWithImage> eventList2;

}
