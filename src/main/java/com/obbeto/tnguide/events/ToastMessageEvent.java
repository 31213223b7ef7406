/*
 * Event that passes its message text to the GuideEvent constructor.
 */
package com.obbeto.tnguide.events;

public class ToastMessageEvent extends GuideEvent {

    public ToastMessageEvent(String message) {
        super(message);
    }
}
