/*
 * Parses a comma-separated color string "r,g,b" or "r,g,b,a" into integer channels, an alpha float
 * and a packed Android ARGB int. Non-numeric parts raise IllegalArgumentException naming their
 * position. The no-argument constructor leaves every field at its default.
 */
package com.obbeto.tnguide.entities;

import android.graphics.Color;

import java.util.ArrayList;

public class ColorScheme {
    public String colorString;
    public ArrayList<Integer> rgbColors = new ArrayList<>();
    public float alpha;
    public int colorInt;

    public ColorScheme() { }

    public ColorScheme(String colorScheme) {
        this.colorString = colorScheme;

        // Parts are not trimmed, so "255, 0, 0" fails at position 1 because " 0" is not an
        // integer.
        String[] colorSchemeSplit = this.colorString.split(",");
        String buffer;

        buffer = colorSchemeSplit[0];
        try {
            this.rgbColors.add(Integer.parseInt(buffer));
        } catch (NumberFormatException ue) {
            throw new IllegalArgumentException("Color value at position 0 could not be parsed into an Integer.");
        }

        buffer = colorSchemeSplit[1];
        try {
            this.rgbColors.add(Integer.parseInt(buffer));
        } catch (NumberFormatException ue) {
            throw new IllegalArgumentException("Color value at position 1 could not be parsed into an Integer.");
        }

        buffer = colorSchemeSplit[2];
        try {
            this.rgbColors.add(Integer.parseInt(buffer));
        } catch (NumberFormatException ue) {
            throw new IllegalArgumentException("Color value at position 2 could not be parsed into an Integer.");
        }

        // Alpha is read only when there are exactly four parts; any other count uses full opacity
        // 1.0, and parts after the third are then ignored.
        if (colorSchemeSplit.length == 4) {
            buffer = colorSchemeSplit[3];
            try {
                this.alpha = Float.parseFloat(buffer);
            } catch (NumberFormatException ue) {
                throw new IllegalArgumentException("Color value at position 3 could not be parsed into a Float.");
            }
        } else
            this.alpha = 1.0f;

        // Alpha from 0 to 1 is scaled to 0 to 255, e.g. "255,128,0,0.5" gives round(127.5) = 128
        // and colorInt 0x80FF8000.
        if (rgbColors.size() == 3)
            this.colorInt = Color.argb(Math.round(255 * this.alpha), rgbColors.get(0), rgbColors.get(1), rgbColors.get(2));
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ColorScheme{");
        sb.append("colorString='").append(colorString).append('\'');
        sb.append(", rgbColors=").append(rgbColors);
        sb.append(", alpha=").append(alpha);
        sb.append(", colorInt=").append(colorInt);
        sb.append('}');
        return sb.toString();
    }
}
