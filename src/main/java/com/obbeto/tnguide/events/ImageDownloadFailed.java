package com.obbeto.tnguide.events;

/** Wird ausgelöst, wenn ein Bild nicht geladen werden konnte **/

public class ImageDownloadFailed extends GuideEvent {

    public ImageDownloadFailed(String downloadSource) {
        // Prefixes the source with "Download failed for URL=" and hands it to the GuideEvent
        // string constructor.
        super("Download failed for URL=" + downloadSource);
    }
}
