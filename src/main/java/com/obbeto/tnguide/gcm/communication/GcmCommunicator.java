package com.obbeto.tnguide.gcm.communication;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.sql.Timestamp;

/**
 * Static helpers only. Registration state is kept in the private "KEY_GCM_PREFS" file as the id,
 * the app version it was saved under, and an expiry time.
 */
public abstract class GcmCommunicator {

    private static final String TAG = GcmCommunicator.class.getName();

    /**
     * Senders ID provided by google to access messaging server
     */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Time to wait before registration expires.
     */
    public static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24 * 7;

    /**
     * Returns the application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            // If there is no PackageManager, the version stays 0 and is stored and compared like
            // any real version.
            int versionCode = 0;
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                versionCode = packageInfo.versionCode;
            }
            return versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // This exception should never be caught as we get the app's package name to retrieve the version code.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * If GCM is already registered and if it is registered against the current app version, return the current GCM id. Otherwise,
     * return the default value.
     *
     * @param context Context in which to work, usually {@code this} in the calling Activity
     * @return Previously registered GCM key if it exists, else an empty String
     */
    public static String getRegistrationId(Context context) {
        SharedPreferences gcmPreferences = getGCMPreferences(context);
        // An empty stored id counts as no registration. isRegistered depends on "" meaning
        // unregistered.
        String registrationId = gcmPreferences.getString("KEY_GCM_REG_ID_NEW", "");
        if (registrationId.length() == 0) {
            Log.d(TAG, "Registration not found.");
            registrationId = "";
        } else {
            // Check if application was updated since registration and clear the saved key if so
            int registeredVersion = gcmPreferences.getInt("KEY_APP_VERSION", Integer.MIN_VALUE);
            // A missing stored version reads as Integer.MIN_VALUE, so an id saved without a
            // version always counts as stale.
            int currentVersion = getAppVersion(context);
            if (registeredVersion != currentVersion) {
                Log.d(TAG, "App version changed.");
                registrationId = "";
            } else {
                // check expiration date
                if (isRegistrationExpired(context)) {
                    Log.d(TAG, "Registration expired.");
                    registrationId = "";
                }
            }
        }
        // Stale ids are only reported as empty. The stored values stay until the next
        // setRegistrationId overwrites them.
        return registrationId;

    }

    /**
     * Indicates whether gcm has been registered already concerning all saved parameter (expiration date, app version etc).
     * */
    public static boolean isRegistered(Context context) {
        return !"".equals(getRegistrationId(context));
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private static SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences("KEY_GCM_PREFS", Context.MODE_PRIVATE);
    }

    private static void setRegistrationId(Context context, String regId) {
        final SharedPreferences gcmPreferences = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.v(TAG, "Saving regId on app version " + appVersion);
        // Id, version and expiry share one editor and one commit, so they are written together.
        SharedPreferences.Editor editor = gcmPreferences.edit();
        editor.putString("KEY_GCM_REG_ID_NEW", regId);
        editor.putInt("KEY_APP_VERSION", appVersion);

        // set registration expiration date
        long expirationTime = System.currentTimeMillis() + REGISTRATION_EXPIRY_TIME_MS;

        // The expiry is now plus 604,800,000 ms (1000 * 3600 * 24 * 7, seven days). The product
        // still fits in an int before it is widened to long.
        Log.v(TAG, "Setting registration expiry time to " + new Timestamp(expirationTime));
        editor.putLong("KEY_GCM_ON_SERVER_EXPIRATION_TIME", expirationTime);
        // commit writes synchronously, so a following getRegistrationId sees the new values.
        editor.commit();
    }

    /**
     * Checks whether the stored registration has passed its expiry time.
     */
    private static boolean isRegistrationExpired(Context context) {
        final SharedPreferences gcmPreferences = getGCMPreferences(context);
        // checks if the information is not stale
        long expirationTime = gcmPreferences.getLong("KEY_GCM_ON_SERVER_EXPIRATION_TIME", -1);
        // A missing expiry reads as -1 and counts as expired. Because the test is strictly
        // greater, the exact expiry millisecond still counts as valid.
        return System.currentTimeMillis() > expirationTime;
    }

    /**
     * Registers device with GCM.
     * <p>
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context applications context.
     * @return true if registration successful, otherwise false.
     */
    public static boolean registerWithGcm(Context context) {
        boolean registrationSuccess = false;

        // register blocks on network I/O, so this must run off the main thread.
        try {
            // Registration is returned which is persisted to proceed
            String registrationId = GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
            Log.d(TAG, "Device registered with GCM, registration id=" + registrationId);
            setRegistrationId(context, registrationId);
            registrationSuccess = true;

        } catch (IOException e) {
            // Saving happens only after register returns, so on IOException any earlier
            // registration stays stored.
            Log.e(TAG, e.getMessage());
        }

        return registrationSuccess;
    }
}
