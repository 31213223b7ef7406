/*
 * Gson wrapper that reaches one event detail through response, then result, then the "doc" key.
 */
package com.obbeto.tnguide.entities;

import com.google.gson.annotations.SerializedName;

public class EventDetailList {

    public class Response{
        @SerializedName("response")
        public Result result;
    }
    public class Result{
        @SerializedName("result")
        public EventDetailList eventObjects;
    }

    @SerializedName("doc")
    public EventDetail eventDetail;
}
