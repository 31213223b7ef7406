// Stand-in for the Google Maps v1 add-on's MapActivity: the Activity that hosts a MapView.
package com.google.android.maps;

import android.app.Activity;

/**
 * A plain Activity here; the add-on's MapActivity also manages its MapView's lifecycle.
 */
public abstract class MapActivity extends Activity {

    /** Whether the map currently shows route information. */
    protected abstract boolean isRouteDisplayed();
}
