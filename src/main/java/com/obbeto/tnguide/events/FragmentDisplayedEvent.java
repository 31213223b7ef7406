/*
 * Records the id of a displayed fragment; unlike the other events it does not extend GuideEvent.
 */
package com.obbeto.tnguide.events;

public class FragmentDisplayedEvent {

    int fragmentId;

    public FragmentDisplayedEvent(int fragmentId ) {
        this.fragmentId = fragmentId;
    }

    public int getFragmentId() {
        return fragmentId;
    }

}
