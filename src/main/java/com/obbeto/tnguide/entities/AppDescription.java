/*
 * Describes another app by name, package and display strings, and works out on request which
 * bundled icon belongs to it and whether it can be launched on this device. The icon lookup builds
 * a resource name from the name field, so name must be set before getSmallAppIcon is called.
 */
package com.obbeto.tnguide.entities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class AppDescription {
    public String name, packageName, coverCredit, timeZoneName, coverText, googleAnalyticsID, schemeURL, internalID;
    public boolean isAvailableForFree;

    public AppDescription() { }

    public Drawable getSmallAppIcon(Context ctx) {
        // Whitespace is removed and the name lowercased, so a name "City Guide" looks up
        // drawable/other_apps_cityguide in this app's own package.
        String resourceName = "drawable/other_apps_" + name.replaceAll("\\s+","").toLowerCase();
        int resourceID = ctx.getResources().getIdentifier(resourceName, null, ctx.getPackageName());

        Drawable returnDrawable = null;
        // getIdentifier returns 0 when no such resource exists; the method then returns null
        // instead of throwing.
        if (resourceID > 0)
            returnDrawable = ctx.getResources().getDrawable(resourceID);

        return returnDrawable;
    }

    public boolean isInstalledOnDevice(Context ctx) {
        PackageManager packageManager = ctx.getPackageManager();
        boolean appInstalled;
        try {
            // The app counts as installed only if the package manager returns a launch intent for
            // it, so an installed package with no launchable activity reads as not installed.
            Intent thisAppIntent = packageManager.getLaunchIntentForPackage(packageName);
            appInstalled = (thisAppIntent != null);
        } catch (NullPointerException | ActivityNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AppDescription{");
        sb.append("name='").append(name).append('\'');
        sb.append(", packageName='").append(packageName).append('\'');
        sb.append(", coverCredit='").append(coverCredit).append('\'');
        sb.append(", timeZoneName='").append(timeZoneName).append('\'');
        sb.append(", coverText='").append(coverText).append('\'');
        sb.append(", googleAnalyticsID='").append(googleAnalyticsID).append('\'');
        sb.append(", schemeURL='").append(schemeURL).append('\'');
        sb.append(", internalID='").append(internalID).append('\'');
        sb.append(", isAvailableForFree='").append(isAvailableForFree).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
