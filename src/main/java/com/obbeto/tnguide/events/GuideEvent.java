/*
 * Holds an optional text for an event posted to subscribers; subclasses inherit it.
 */
package com.obbeto.tnguide.events;

/**
 * Base class of all events posted on the EventBus; carries an optional message.
 */
public class GuideEvent {

    /**
     * Stays null when the no-argument constructor is used.
     */
    private String message;

    public GuideEvent() {
    }

    public GuideEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
