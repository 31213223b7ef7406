/*
 * Success result adding a public mode string to the city id kept by InstallResultEvent.
 */
package com.obbeto.tnguide.events;

/** Erfolgreiches Update/Installantion **/

public class InstallSuccessEvent extends InstallResultEvent {

    public String mode = "";

    public InstallSuccessEvent(long cityId, String mode) {
        super(cityId);
        this.mode = mode;
    }
}
