/*
 * Gets one location fix with a timeout. getLocation picks the enabled GPS and network providers. A
 * stored last fix is handed over through the main-thread handler; otherwise live updates are
 * requested and a 20 s timeout is posted. Every path ends in deliver, which clears the handler,
 * the updates and the callback, so the callback fires at most once per request.
 */
package com.obbeto.tnguide.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the user's location once: the newest last known location of the enabled providers, else
 * the first update from one of them. Without an answer within TIMEOUT the callback gets null.
 * The callback always runs on the main thread.
 */
public class LocationHelper {

    private static final String TAG = LocationHelper.class.getName();

    /**
     * In milliseconds: 20000 is 20 seconds.
     */
    private static final long TIMEOUT = 20000;

    public interface LocationHelperCallback {
        void gotLocation(Location location);
    }

    /**
     * Bound to the main looper, so the timeout and the posted last fix run on the main thread
     * whatever thread calls getLocation.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationManager locationManager;
    private LocationHelperCallback callback;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "No location within " + TIMEOUT + " ms");
            deliver(null);
        }
    };

    /**
     * @return false if no location provider is enabled (the callback is then not called)
     */
    public boolean getLocation(Context context, LocationHelperCallback callback) {
        // A second call replaces the callback, so only the latest caller is answered.
        this.callback = callback;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        List<String> providers = new ArrayList<String>();
        // Only the GPS and network providers are considered.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                providers.add(provider);
            }
        }
        if (providers.isEmpty()) {
            return false;
        }

        Location lastKnown = null;
        for (String provider : providers) {
            Location location = locationManager.getLastKnownLocation(provider);
            // Keeps the newest fix by its timestamp; a fix with an equal time does not replace the
            // earlier one, so GPS wins ties.
            if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
                lastKnown = location;
            }
        }
        if (lastKnown != null) {
            final Location location = lastKnown;
            // Posted rather than delivered at once, so the callback never runs inside getLocation
            // and cancelTimer can still stop it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(location);
                }
            });
        } else {
            for (String provider : providers) {
                // A minimum time and distance of zero ask for the first fix as soon as possible;
                // the listener is called on the main looper.
                locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
            }
            handler.postDelayed(timeout, TIMEOUT);
        }
        return true;
    }

    /**
     * Stops waiting: no callback is made after this.
     */
    public void cancelTimer() {
        // A null token removes every pending runnable on this handler, both the timeout and a
        // posted last fix.
        handler.removeCallbacksAndMessages(null);
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
        }
        callback = null;
    }

    private void deliver(Location location) {
        // Read before cancelTimer, which sets callback to null.
        LocationHelperCallback target = callback;
        cancelTimer();
        if (target != null) {
            target.gotLocation(location);
        }
    }
}
