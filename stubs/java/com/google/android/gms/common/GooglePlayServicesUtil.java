// Stand-in for Google Play services' GooglePlayServicesUtil: this host always has the services, current and enabled.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** A dialog telling the user the services are not usable (status errorCode); cancelling calls cancelListener. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
            DialogInterface.OnCancelListener cancelListener) {
        // requestCode is ignored; Play services' dialog offers a button that uses it to start the
        // fix.
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (status " + errorCode + ").")
                .setOnCancelListener(cancelListener)
                .create();
    }
}
