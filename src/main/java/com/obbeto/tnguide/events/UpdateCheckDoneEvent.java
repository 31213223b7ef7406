/*
 * Event with no fields, built through the no-argument GuideEvent constructor.
 */
package com.obbeto.tnguide.events;

public class UpdateCheckDoneEvent extends GuideEvent {
    public UpdateCheckDoneEvent() {
        super();
    }
}
