/*
 * Turns English opening-hours text into the app's language by a fixed chain of substring
 * replacements. Each phrase is mapped to a string resource looked up by name at run time. The
 * input is lowercased first, and the replacements run in order, so longer phrases must come before
 * the shorter ones they contain. Month abbreviations are translated only next to a range dash, and
 * 12-hour times can then be rewritten to 24-hour form.
 */
package com.obbeto.tnguide.helpers;

import android.content.Context;
import android.util.Log;

import java.util.Locale;

/**
 * Contains utility functions for localization of opening time information
 * of pois.
 */
public class OpeningTimeLocalizer
{

    /**
     * openingTimes must not be null. Replacement is plain substring replacement with no word
     * boundaries, so a key such as "sat" also matches inside any longer word that contains it.
     */
    public String localizeOpeningTimes(final String openingTimes,
                                       boolean transformTo24HrSystem, Context ctx)
    {
        // Lowercasing with the English locale keeps matching against the lowercase keys below
        // independent of the device locale.
        String result = openingTimes.toLowerCase(Locale.ENGLISH);
        // these entries must be first
        result = loc(result, "check website for schedule",
                "LOC_OPENING_HOURS_CHECK_WEBSITE_FOR_SCHEDULE", ctx);
        // "please check website" runs before "check website", and that runs after "check website
        // for schedule", so the longest phrase is replaced whole before its shorter parts could
        // split it.
        result = loc(result, "please check website",
                "LOC_OPENING_HOURS_CHECK_WEBSITE", ctx);
        result = loc(result, "check website",
                "LOC_OPENING_HOURS_CHECK_WEBSITE", ctx);

        // Replacements are applied one after another to the running result, so localized text from
        // an earlier step can itself be matched by a later key.
        result = loc(result, "hours", "LOC_OPENING_HOURS_HOURS", ctx);
        result = loc(result, "until", "LOC_OPENING_HOURS_UNTIL", ctx);
        result = loc(result, "late", "LOC_OPENING_HOURS_LATE", ctx);
        result = loc(result, "open end", "LOC_OPENING_HOURS_OPEN_END", ctx);
        // "guided tours" goes before "tours" so the longer phrase maps to the tours text in one
        // piece.
        result = loc(result, "guided tours", "LOC_OPENING_HOURS_TOURS", ctx);
        result = loc(result, "tours", "LOC_OPENING_HOURS_TOURS", ctx);
        result = loc(result, "beer service",
                "LOC_OPENING_HOURS_BEER_SERVICE", ctx);
        result = loc(result, "closed", "LOC_OPENING_HOURS_CLOSED", ctx);
        result = loc(result, "kitchen", "LOC_OPENING_HOURS_KITCHEN", ctx);
        result = loc(result, "bar", "LOC_OPENING_HOURS_BAR", ctx);
        result = loc(result, "restaurant", "LOC_OPENING_HOURS_RESTAURANT",
                ctx);
        result = loc(result, "club", "LOC_OPENING_HOURS_CLUB", ctx);
        result = loc(result, "breakfast", "LOC_OPENING_HOURS_BREAKFAST", ctx);
        result = loc(result, "lunch", "LOC_OPENING_HOURS_LUNCH", ctx);
        result = loc(result, "dinner", "LOC_OPENING_HOURS_DINNER", ctx);
        // "bank holidays" and "public holidays" run before "holidays" so each compound phrase is
        // replaced whole.
        result = loc(result, "bank holidays",
                "LOC_OPENING_HOURS_BANK_HOLIDAYS", ctx);
        result = loc(result, "public holidays",
                "LOC_OPENING_HOURS_PUBLIC_HOLIDAYS", ctx);
        result = loc(result, "holidays",
                "LOC_OPENING_HOURS_PUBLIC_HOLIDAYS", ctx);
        result = loc(result, "on appointment",
                "LOC_OPENING_HOURS_ON_APPOINTMENT", ctx);
        result = loc(result, "by appointment",
                "LOC_OPENING_HOURS_ON_APPOINTMENT", ctx);
        result = loc(result, "weather permitting",
                "LOC_OPENING_HOURS_WEATHER_PERMITTING", ctx);
        result = loc(result, "brunch", "LOC_OPENING_HOURS_BRUNCH", ctx);

        // Weekday abbreviations come after the longer words, so they also translate full names by
        // prefix. For example, "monday" becomes the short Monday text followed by "day".
        result = loc(result, "mon", "LOC_OPENING_HOURS_MONDAY_SHORT", ctx);
        result = loc(result, "tue", "LOC_OPENING_HOURS_TUESDAY_SHORT", ctx);
        result = loc(result, "wed", "LOC_OPENING_HOURS_WEDNESDAY_SHORT", ctx);
        result = loc(result, "thu", "LOC_OPENING_HOURS_THURSDAY_SHORT", ctx);
        result = loc(result, "fri", "LOC_OPENING_HOURS_FRIDAY_SHORT", ctx);
        result = loc(result, "sat", "LOC_OPENING_HOURS_SATURDAY_SHORT", ctx);
        result = loc(result, "sun", "LOC_OPENING_HOURS_SUNDAY_SHORT", ctx);
        result = loc(result, "weekend", "LOC_OPENING_HOURS_WEEKEND", ctx);
        result = loc(result, "daily", "LOC_OPENING_HOURS_DAILY", ctx);

        result = loc(result, "spring", "LOC_OPENING_HOURS_SPRING", ctx);
        result = loc(result, "summer", "LOC_OPENING_HOURS_SUMMER", ctx);
        result = loc(result, "autumn", "LOC_OPENING_HOURS_AUTUMN", ctx);
        result = loc(result, "winter", "LOC_OPENING_HOURS_WINTER", ctx);

        // These keys include a trailing space, and the affix " " is put back after the localized
        // word: "from 9 am" becomes "<FROM> 9 am".
        result = loc(result, "and ", "LOC_OPENING_HOURS_AND", ctx, " ", false);
        result = loc(result, "from ", "LOC_OPENING_HOURS_FROM", ctx, " ", false);
        result = loc(result, "to ", "LOC_OPENING_HOURS_TO", ctx, " ", false);
        result = loc(result, "at ", "LOC_OPENING_HOURS_AT", ctx, " ", false);
        // A null resource key means delete: every "only" is removed from the text.
        result = loc(result, "only", null, ctx);

        // Months are handled last; that step also turns every hyphen into an en dash.
        result = translateMonthAbbreviationsInString(result, ctx);

        // The 24-hour rewrite runs on already localized text, so it relies on "am", "pm", "noon"
        // and "midnight" having been left untouched by the steps above.
        if (transformTo24HrSystem)
        {
            result = transformToTwentyFourHourSystem(result);
        }

        return result;
    }

    /**
     * Transform "7 pm" and "8 pm" into "19:00" and "20:00" etc
     */
    public String transformToTwentyFourHourSystem(final String openingTimes)
    {
        // Trace of "7.30 pm": the regex gives "7 pm+30", the pm loop gives "19:00+30", and the
        // last regex gives "19:30". The regex only matches exactly two minute digits followed by a
        // single space.
        String result = openingTimes;

        // Move the minutes behind the am/pm marker ("7.30 pm" becomes
        // "7 pm+30") so the hour can be converted on its own
        result = result.replaceAll("\\.(\\d\\d) (am|pm)", " $2+$1");

        // The 12 cases go first: 12 pm is noon and 12 am is midnight. Adding 12 would turn them
        // into 24:00 and 12:00.
        result = result.replace("12 pm", "12:00");
        result = result.replace("12 am", "00:00");

        // Counting down makes "11 pm" convert before "1 pm". Counting up would turn "11 pm" into
        // "113:00". The i = 0 step maps "0 pm" to "12:00".
        for (int i = 12; i != -1; i--)
            result = result.replace(i + " pm", (i + 12) + ":00");

        // The same descending order protects "11 am" from the "1 am" replacement; i = 0 turns "0
        // am" into "00:00".
        for (int i = 12; i != -1; i--)
        {
            // Single-digit hours get a leading zero, so "9 am" becomes "09:00" while "11 am"
            // becomes "11:00".
            if (i < 10)
                result = result.replace(i + " am", "0" + i + ":00");
            else
                result = result.replace(i + " am", i + ":00");
        }

        // Put the minutes back in place
        result = result.replaceAll(":00\\+(\\d\\d)", ":$1");

        // Dots that remain, such as in "9.30" written without am/pm, become colons. Every other
        // dot in the text is changed as well.
        result = result.replace(".", ":");

        // Word forms are converted last, after all numeric hours.
        result = result.replace("midnight", "00:00");
        result = result.replace("noon", "12:00");

        return result;
    }


    /**
     * Translates a month abbreviation only when it touches a dash. For example, "jan-mar" becomes
     * "jan–mar", then "<JAN>–mar", then "<JAN>–<MAR>". A month that stands alone, such as "jan 5",
     * is left as it is.
     */
    public String translateMonthAbbreviationsInString(String in, Context ctx)
    {
        String[] months = new String[]{"jan", "feb", "mar", "apr", "may",
                "jun", "jul", "aug", "sep", "oct", "nov", "dec"};
        // Every hyphen becomes an en dash first, so both spellings of a range are matched the same
        // way below.
        String result = in.replace("-", "\u2013");
        for (String month : months)
        {
            final String locKey = "LOC_OPENING_HOURS_MONTH_" + month.toUpperCase();
            // The dash is part of the matched text, so it is added back before the localized month
            // (prefix) to keep the range intact.
            result = loc(result, "\u2013" + month, locKey, ctx,
                    Character.toString((char) 0x2013) /* ndash */, true);
            // For the start of a range, the dash is added back after the localized month.
            result = loc(result, month + "\u2013", locKey, ctx,
                    Character.toString((char) 0x2013) /* ndash */, false);
        }
        return result;
    }

    /**
     * Shorthand for a plain replacement with no affix.
     */
    private String loc(final String string,
                       final String original,
                       final String locKeyBase,
                       Context ctx)
    {
        return loc(string, original, locKeyBase, ctx, null, false);
    }

    /**
     * Replaces every occurrence of original with the text of the string resource named by locKey.
     * The affix, when given, is attached before or after that text. A null key deletes the phrase,
     * and an unknown key leaves the input unchanged.
     */
    private String loc(final String string,
                       final String original,
                       final String locKey,
                       Context ctx,
                       String affix,
                       boolean isAffixPrefix)
    {
        String result = string;

        if (locKey == null)
        {
            result = result.replace(original, "");
        }
        else
        {
            String packageName = ctx.getPackageName();
            // Resources are found by name at run time, so a mistyped key compiles fine and only
            // shows up as the log entry below.
            int id = ctx.getResources().getIdentifier(packageName
                    + ":string/" + locKey, null, null);
            // An id of 0 means no such resource; the text is returned unchanged, with the English
            // phrase still in it.
            if (id == 0)
                Log.e("OpeningTimeLocalizer",
                        "OpeningTimeLocalizer could not find localization for key "
                                + locKey);
            else
            {
                final String localeResult = ctx.getString(id);
                // With isAffixPrefix false the affix follows the localized text, for example "<TO>
                // " for "to "; with true it precedes it, for example "–<MAR>".
                result = result.replace(original,
                        affix == null ? localeResult
                                : isAffixPrefix ? affix + localeResult
                                : localeResult + affix);
            }
        }

        return result;
    }

}
