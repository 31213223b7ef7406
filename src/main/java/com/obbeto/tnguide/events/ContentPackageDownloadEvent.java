/*
 * Event pairing a city id with a mode string for a content package download; both are set once at
 * construction and then only read.
 */
package com.obbeto.tnguide.events;

public class ContentPackageDownloadEvent extends GuideEvent {

    long cityId;
    String mode;

    public ContentPackageDownloadEvent(long cityId, String mode) {
        this.cityId = cityId;
        this.mode = mode;
    }

    public long getCityId() {
        return this.cityId;
    }

    public String getMode() {
        return this.mode;
    }
}
