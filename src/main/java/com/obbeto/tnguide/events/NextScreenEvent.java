/*
 * Requests navigation to a screen given as a class, with an optional Bundle of extras and an
 * optional fragment position. Each constructor sets only the values it takes and leaves the rest
 * null, so receivers must handle null extras and a null position.
 */
package com.obbeto.tnguide.events;

import android.os.Bundle;

import com.obbeto.tnguide.helpers.Constants;

public class NextScreenEvent extends GuideEvent {

    Class nextScreen = null;
    Bundle extras = null;
    Constants.FRAGMENT_POSITION position = null;

    /**
     * The four constructors cover every combination of the two optional values: neither, extras
     * only, both, and position only.
     */
    public NextScreenEvent(Class nextScreen) {
        this.nextScreen = nextScreen;
    }

    public NextScreenEvent(Class nextScreen, Bundle extras) {
        this.nextScreen = nextScreen;
        this.extras = extras;
    }

    public NextScreenEvent(Class nextScreen, Bundle extras, Constants.FRAGMENT_POSITION position) {
        this.nextScreen = nextScreen;
        this.extras = extras;
        this.position = position;
    }
    public NextScreenEvent(Class nextScreen, Constants.FRAGMENT_POSITION position) {
        this.nextScreen = nextScreen;
        this.position = position;
    }

    public Class getNextScreen() {
        return nextScreen;
    }

    public Bundle getExtras() {
        return extras;
    }

    public Constants.FRAGMENT_POSITION getPosition() {
        return position;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("NextScreenEvent");
        sb.append("{nextScreen=").append(nextScreen);
        sb.append(", extras=").append(extras);
        sb.append(", position=").append(position);
        sb.append('}');
        return sb.toString();
    }
}
