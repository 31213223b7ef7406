/*
 * Shows only the dynamic menu items handled by AdapterWithDynamicSection: it passes null as the
 * content list, and every content hook below returns null or true without building anything.
 */
package com.obbeto.tnguide.adapters;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.obbeto.tnguide.activities.GuideActivity;
import com.obbeto.tnguide.entities.ColorScheme;
import com.obbeto.tnguide.entities.DynamicMenuItem;

import java.util.ArrayList;

public class DynamicSubmenuAdapter extends AdapterWithDynamicSection<Object> {

    public DynamicSubmenuAdapter(GuideActivity activity, ArrayList<DynamicMenuItem> dynamicMenuItems, ArrayList<ColorScheme> colorScheme, Typeface typeface) {
        super(null, dynamicMenuItems, colorScheme, typeface, activity);
    }

    @Override
    protected View getContentView(final int position, View convertView, ViewGroup parent) {
        // No content list was given, so there is no content row to build.
        return null;
    }

    @Override
    protected View getContentHeaderView(final int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    protected String getContentHeaderId(int position) {
        return null;
    }

    @Override
    protected boolean isContentEnabled(final int position) {
        return true;
    }
}
