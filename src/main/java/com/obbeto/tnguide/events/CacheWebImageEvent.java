/*
 * Event carrying one image URL, set at construction in a public field.
 */
package com.obbeto.tnguide.events;

public class CacheWebImageEvent extends GuideEvent {

    public String imageUrl;

    public CacheWebImageEvent(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
