/*
 * Event pairing a download source string with a resource id; both are set once at construction and
 * read back through getters.
 */
package com.obbeto.tnguide.events;

public class DownloadBitmapEvent extends GuideEvent {

    String downloadSource;
    int resId;

    public DownloadBitmapEvent(String downloadSource, int resId) {
        this.downloadSource = downloadSource;
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }

    public String getDownloadSource() {
        return downloadSource;
    }
}
