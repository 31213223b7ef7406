/*
 * Progress report for a city's install; current and max are stored as long, with a part label.
 * Example: current 50 of max 200 means a quarter is done.
 */
package com.obbeto.tnguide.events;

public class InstallProgressEvent extends GuideEvent {
    Long cityId;
    long current;
    long max;
    String part;

    public InstallProgressEvent(Long cityId, long current, long max, String part) {
        this.cityId = cityId;
        this.current = current;
        this.max = max;
        this.part = part;
    }

    public Long getCityId() {
        return cityId;
    }

    /**
     * The int cast keeps only the low 32 bits, so values above Integer.MAX_VALUE come back
     * wrapped; getMax does the same.
     */
    public int getCurrent(){
        return (int)current;
    }

    public int getMax(){
        return (int)max;
    }

    public String getPart(){
        return part;
    }

    public void setCurrent(int current){
        this.current = current;
    }
}
