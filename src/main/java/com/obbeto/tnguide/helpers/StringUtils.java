/*
 * Small string helpers: byte sizes as text, joining, set building, HTML entities for non-ASCII
 * characters and SHA-1 hex digests.
 */
package com.obbeto.tnguide.helpers;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class StringUtils {

    private static final String TAG = StringUtils.class.getName();

    /**
     * Formats a byte count, e.g. 1500 gives "1.5 kB" (si) or "1.5 KiB" (binary).
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        // The exponent is the largest power of the unit not above the count: 1500 with unit 1000
        // gives a log ratio of about 1.06, so exp is 1 and index 0 picks "k".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        // String.format uses the default locale, so the decimal mark can be a comma. 1500 / 1000 =
        // 1.5 gives "1.5 kB"; 1500 / 1024 = 1.46 rounds to "1.5 KiB".
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Joins the elements in iteration order, separated by the delimiter.
     */
    public static String join(Collection<String> elements, String delimiter) {
        StringBuilder sb = new StringBuilder();
        // An empty collection gives "", and the delimiter goes only between elements.
        Iterator<String> it = elements.iterator();
        while (it.hasNext()) {
            sb.append(it.next());
            if (it.hasNext()) {
                sb.append(delimiter);
            }
        }
        return sb.toString();
    }

    @SafeVarargs
    public static <T> Set<T> newHashSet(T... elements) {
        // Duplicate arguments collapse into one element.
        Set<T> set = new HashSet<T>();
        Collections.addAll(set, elements);
        return set;
    }

    /**
     * Replaces every character outside of ASCII by its numeric HTML entity, e.g. "ü" gives "&#252;".
     */
    public static String unicodeLettersToHTMLString(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            int codePoint = text.codePointAt(i);
            if (codePoint > 127) {
                sb.append("&#").append(codePoint).append(';');
                // Skips the second half of a surrogate pair, so a character above U+FFFF, such as
                // U+1F600, gives one entity, "&#128512;".
                i += Character.charCount(codePoint) - 1;
            } else {
                sb.append((char) codePoint);
            }
        }
        return sb.toString();
    }

    /**
     * Hex encoded SHA-1 of the UTF-8 bytes of the text.
     */
    public static String toSHA1(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] digest = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff gives an int from 0 to 255 printed as two hex digits, so the 20 digest
                // bytes yield 40 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "SHA-1 not available", e);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UTF-8 not available", e);
        }
        // Reached only when SHA-1 or UTF-8 is unavailable; callers then get null.
        return null;
    }
}
