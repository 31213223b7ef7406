/*
 * Update failure result carrying only the city id kept by InstallResultEvent.
 */
package com.obbeto.tnguide.events;

public class UpdateFailureEvent extends InstallResultEvent {

    public UpdateFailureEvent(long cityId) {
        super(cityId);
    }
}
