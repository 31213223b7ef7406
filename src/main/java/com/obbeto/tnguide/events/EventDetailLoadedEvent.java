/*
 * Event delivering a loaded event detail together with the URL it was obtained from, so receivers
 * can match the detail to its request; the constructor checks neither value for null.
 */
package com.obbeto.tnguide.events;

import com.obbeto.tnguide.entities.EventDetail;

public class EventDetailLoadedEvent extends GuideEvent {

    EventDetail eventDetail;
    String sourceUrl; // ist die URL, von der wir den eventDetail bezogen haben


    public EventDetailLoadedEvent(String sourceUrl, EventDetail eventDetail) {
        this.eventDetail = eventDetail;
        this.sourceUrl = sourceUrl;
    }

    public EventDetail getEventDetail() {
        return eventDetail;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }
}
