/*
 * Plain data holder for another app's display name, package name and icon URL.
 */
package com.obbeto.tnguide.entities;

public class CCApps {
    public String appName;
    public String packageName;
    public String iconUrl;
}
