/*
 * Gson targets for a news feed nested as "response", then "result", then "doc", the last holding
 * the News items.
 */
package com.obbeto.tnguide.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NewsList {

    public class Response {

        @SerializedName("response")
        public Result result;

    }

    public class Result {
        @SerializedName("result")
        public NewsList newsObjects;
    }


    @SerializedName("doc")
    public ArrayList<News> newsList;

}
