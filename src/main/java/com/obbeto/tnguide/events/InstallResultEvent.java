package com.obbeto.tnguide.events;

/**
 * Ergebnis einer Installation, "cityId" muss immer mitgeliefert werden
 */

public abstract class InstallResultEvent extends GuideEvent{

    /**
     * The 0L default is always overwritten, because the only constructor requires a city id.
     */
    private long cityId = 0L;

    public InstallResultEvent(long cityId) {
        this.cityId = cityId;
    }

    public long getCityId() {
        return cityId;
    }
}
