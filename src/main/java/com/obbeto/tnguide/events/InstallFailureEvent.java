/*
 * Failure result adding a mode string to the city id kept by InstallResultEvent; a null mode
 * passed in stays null.
 */
package com.obbeto.tnguide.events;

/** Fehlgeschlagenes Update/Installation **/

public class InstallFailureEvent extends InstallResultEvent {

    private String mode ="";


    public InstallFailureEvent(long cityId, String mode) {
        super(cityId);
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }
}
