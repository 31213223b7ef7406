/*
 * Wraps a clicked View in a final field, stored as given.
 */
package com.obbeto.tnguide.events;

import android.view.View;

public class OnClickEvent extends GuideEvent {

    final View view;

    public OnClickEvent(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
