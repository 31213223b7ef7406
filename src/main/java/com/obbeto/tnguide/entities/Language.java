/*
 * Pairs a language's display title with an app code and converts that code to a Java Locale. The
 * conversion goes through a string-array resource of mappings, and getLocale relies on the result
 * of getAndroidCode.
 */
package com.obbeto.tnguide.entities;

import android.content.Context;

import com.obbeto.tnguide.R;

import java.util.Locale;

public class Language {

    public String title;
    public String code;

    public Language(String title, String code) {
        super();
        this.title = title;
        this.code = code;
    }

    public Locale getLocale(Context ctx) {
        // "en_US" gives language "en" and region "US"
        String[] androidCode = getAndroidCode(ctx).split("_");
        // A mapped value without an underscore yields a language-only Locale.
        return androidCode.length > 1 ? new Locale(androidCode[0], androidCode[1]) : new Locale(androidCode[0]);
    }

    /**
     * Returns the mapped value of the first entry whose prefix equals code exactly, or "en_US"
     * when no entry matches. A matching entry that lacks a colon throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getAndroidCode(Context ctx) {

        // entries have the form "<code>:<android code>"
        String[] mappings = ctx.getResources().getStringArray(R.array.language_code_mappings);
        for (String mapping : mappings) {
            String[] mappingItemArray = mapping.split(":");
            if (mappingItemArray[0].equals(code)) {
                return mappingItemArray[1];
            }
        }
        return "en_US";
    }

}
