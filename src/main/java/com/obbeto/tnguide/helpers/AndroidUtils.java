package com.obbeto.tnguide.helpers;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import java.util.List;

public abstract class AndroidUtils {

    private static final String TAG = AndroidUtils.class.getName();

    /**
     * * This method converts dp unit to equivalent device specific value in pixels.
     *
     * @param dp
     *            A value in dp (Density independent Pixels).You need to use this method because in some devices the value will be bigger than other devices
     *
     * @return int equivalent to pixels And rounds it up (so no cuts).
     */
    public static int convertDpToPixel(int dp) {
        // applyDimension gives dp times the system density as a float, and ceil rounds up. For
        // example, 10 dp at density 1.5 gives 15, and 11 dp gives 16.5, which becomes 17.
        return (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem()
                .getDisplayMetrics()));
    }

    /**
     * * This method converts device specific pixels to density independent pixels.
     *
     * @param px
     *            A value in px (pixels) This method always rounds result up (so no cuts).
     *
     * @return An int value to represent dp equivalent to px value
     */
    public static int convertPixelsToDp(int px) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // This is float division. For example, 25 px at density 2.0 gives 12.5, which rounds up to
        // 13 dp.
        return (int) Math.ceil(px / density);
    }

    /**
     * Checks whether the device is a tablet (or more than just a phone).
     *
     * @param activityContext
     *            the activity context
     * @return {@code true} if the displayed device is a tablet, {@code false} otherwise
     */
    public static boolean isTabletDevice(Context activityContext) {
        // A tablet needs at least a large screen layout
        boolean forcedOrientation = (activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

        // Only large or xlarge screen layouts reach the density check. Every smaller layout
        // reports a phone.
        if (forcedOrientation) {
            DisplayMetrics metrics = new DisplayMetrics();
            // Window metrics need an Activity, so any other Context reports a phone even on a
            // large screen.
            if (!(activityContext instanceof Activity)) {
                Log.w(TAG, "Could not check for Tablet since given context is not an activity");
                return false;
            }

            Activity activity = (Activity) activityContext;

            // DENSITY_MEDIUM is 160 dpi, so a large screen below that density still counts as a
            // phone.
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // A large screen with at least medium density counts as a tablet
            if (metrics.densityDpi >= DisplayMetrics.DENSITY_MEDIUM) {
                Log.d(TAG, "Device is a tablet.");
                return true;
            }
        }

        Log.d(TAG, "Device is a phone.");
        return false;
    }

    /**
     * Indicates whether the given app is running inside of the Android process.
     *
     * @param context
     *            the context
     * @param processOrPackageName
     *            (process) name. can be null; than the package name is used.
     *
     * @return the boolean
     */
    public static boolean isAppRunning(Context context, String processOrPackageName) {
        // An empty name falls back to the package name just like null.
        if (null == processOrPackageName || "".equals(processOrPackageName)) {
            processOrPackageName = context.getPackageName();
        }

        // check if process is running
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = manager.getRunningAppProcesses();
        for (int i = 0; i < procList.size(); i++) {
            // Names must match exactly, so a process such as "<package>:remote" does not match the
            // bare package name.
            if (procList.get(i).processName.equals(processOrPackageName)) {
                // YES, running
                return true;
            }
        }
        // NO, not running
        return false;
    }
}
