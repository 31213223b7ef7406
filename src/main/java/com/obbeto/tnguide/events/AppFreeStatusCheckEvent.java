/*
 * Event reporting in a public flag whether the free-status check has ended.
 */
package com.obbeto.tnguide.events;

public class AppFreeStatusCheckEvent extends GuideEvent {

    public boolean checkHasEnded;

    public AppFreeStatusCheckEvent(boolean checkHasEnded) {
        this.checkHasEnded = checkHasEnded;
    }

}
