/*
 * Event handing over a loaded list of events; the list reference is stored as given, not copied.
 */
package com.obbeto.tnguide.events;

import com.obbeto.tnguide.entities.Event;

import java.util.List;

public class EventListLoadedEvent extends GuideEvent {

    List<Event> eventList;

    public EventListLoadedEvent(List<Event> eventList) {
        this.eventList = eventList;
    }

    public List<Event> getEventList() {
        return eventList;
    }



}
