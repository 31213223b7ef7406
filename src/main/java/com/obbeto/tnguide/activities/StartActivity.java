/*
 * Runs the start screen: it shows the cover, checks for Google Play Services, and drives the first
 * content download, later update checks and the messages carried in by the launching intent. Work
 * is passed over the default EventBus: a download request is handled on a background thread, which
 * fetches the package info and installs it, and the success, failure and progress events come back
 * to handlers on the main thread. The fields messageBox and progressDialog are shared by these
 * handlers and tell the rest of the code which dialog is up. A tap on the cover calls
 * waitUntilDone, which moves on to the main menu only when the application reports it is ready and
 * no message box is open.
 */
package com.obbeto.tnguide.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.data.PersistentStorageHandler;
import com.obbeto.tnguide.data.StorageHelper;
import com.obbeto.tnguide.entities.AppUpdateInfo;
import com.obbeto.tnguide.events.AppUpdateInfoReceivedEvent;
import com.obbeto.tnguide.events.CheckGcmRegistrationEvent;
import com.obbeto.tnguide.events.ContentPackageDownloadEvent;
import com.obbeto.tnguide.events.ContentPackageInstallEvent;
import com.obbeto.tnguide.events.ContentPackageUpdateEvent;
import com.obbeto.tnguide.events.InstallCancellationEvent;
import com.obbeto.tnguide.events.InstallCancelledEvent;
import com.obbeto.tnguide.events.InstallFailureEvent;
import com.obbeto.tnguide.events.InstallProgressEvent;
import com.obbeto.tnguide.events.InstallSuccessEvent;
import com.obbeto.tnguide.events.SetupStartEvent;
import com.obbeto.tnguide.events.UpdateCheckDoneEvent;
import com.obbeto.tnguide.gcm.communication.GcmCommunicator;
import com.obbeto.tnguide.helpers.AndroidUtils;
import com.obbeto.tnguide.helpers.Constants;
import com.obbeto.tnguide.helpers.StringUtils;
import com.obbeto.tnguide.widget.AutoResizeTextView;

import de.greenrobot.event.EventBus;

/**
 * Subscribes to its own events on the default EventBus, so the handlers below run only between
 * registration in onCreate and unregistration in onDestroy.
 */
public class StartActivity extends GuideActivity implements View.OnClickListener {


    /**
     * The "still caching" toast from waitUntilDone, kept so it can be cancelled before a download
     * or update dialog comes up.
     */
    Toast currentToast = null;
    /**
     * True while a waitUntilDone polling task runs; stops repeated taps from starting several
     * tasks that would each open the next screen.
     */
    private boolean waitingUntilDone;
    /**
     * The download or install progress dialog; null means none is built, and onInstallProgress
     * then builds a new one.
     */
    protected ProgressDialog progressDialog = null;
    /**
     * The dialog the user must answer first; while it is non-null, waitUntilDone keeps waiting and
     * onResume does not offer the first download again.
     */
    protected AlertDialog messageBox = null;
    /**
     * Set while the cancel confirmation is open, so progress events do not show the progress
     * dialog over it.
     */
    private boolean cancelDownloadDialogIsShowing;
    /**
     * Extras of the latest intent; onResume reads a pushed message from here and removes its keys
     * so it is shown once.
     */
    private Bundle extras = null;

    /**
     * Registers with the bus first, so no event is missed, then picks the layout by app type and
     * wires every cover view to onClick.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "Creating StartActivity");

        EventBus.getDefault().register(this);

        if (GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP) {

            setContentView(R.layout.activity_start);

            ImageView imgView = (ImageView)findViewById(R.id.background_text);
            if(imgView != null){
                imgView.setClickable(true);
                imgView.setOnClickListener(this);
            }

        } else {

            setContentView(R.layout.activity_start_coolcities);


            // For other app types the product name is a resizing text view whose cover text is
            // shaped by device size before it is set.
            final AutoResizeTextView splashTextView = (AutoResizeTextView)findViewById(R.id.product_name);
            if(splashTextView != null){
                splashTextView.setClickable(true);
                splashTextView.setOnClickListener(this);

                String splashText = getString(R.string.cover_text);

                if(splashText != null){

                    if (AndroidUtils.isTabletDevice(this)) {
                        // On a tablet every "#" is dropped; on a phone every "#" and every space
                        // becomes a line break. Underscores become spaces only afterwards, so they
                        // are not split; "A#B_C" gives "AB C" on a tablet and "A\nB C" on a phone.
                        splashText = splashText.replace("#", "");
                    } else {
                        splashText = splashText.replace("#", "\n").replace(" ", "\n");
                    }
                    splashText = splashText.replace("_", " ");

                    //load special font
                    setSpecialFont(splashTextView);

                    splashTextView.setText(splashText);
                    // Posted to the view's queue so it runs after the text has been laid out and
                    // the auto resizing has picked a size.
                    splashTextView.post(new Runnable() {
                        @Override
                        public void run() {
                            // freeze the size found by the auto resizing and let the view wrap its text
                            splashTextView.setReAdjustEnabled(false);
                            splashTextView.setTextSize(splashTextView.getTextSize());
                            splashTextView.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        }
                    });

                }
            }

        }

        // Ids from both layouts; a view missing from the loaded layout gives null and is skipped,
        // so one list serves every app type.
        int viewIds[] = new int[]{R.id.cool_cities_plus, R.id.obbeto_logo,
                R.id.product_name, R.id.app_series_logo, R.id.background_text};
        View view;
        for (int viewId : viewIds) {
            view = findViewById(viewId);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }

        extras = getIntent().getExtras();

    }

    /**
     * A running activity that receives a new intent goes on to onResume, so replacing extras here
     * lets a newly arriving message be shown.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        extras = intent.getExtras();
    }

    /**
     * Nothing proceeds without Play Services; when they are present, one of three cases is
     * handled, then GCM registration is checked.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.v(TAG, "Resuming StartActivity");

        GuideApplication app = getGuideApplication();




        // Any result other than SUCCESS shows Google's error dialog, and cancelling it finishes
        // the activity.
        int availability = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
        //errorbehandeling
        if ((availability != ConnectionResult.SUCCESS)) {

            String status;

            switch (availability) {
                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                    status = "SERVICE_VERSION_UPDATE_REQUIRED [value=" + availability + "]";
                    break;
                case ConnectionResult.SERVICE_DISABLED:
                    status = "SERVICE_DISABLED [value=" + availability + "]";
                    break;
                case ConnectionResult.SERVICE_INVALID:
                    status = "SERVICE_INVALID [value=" + availability + "]";
                    break;
                case ConnectionResult.SERVICE_MISSING:
                    status = "SERVICE_MISSING [value=" + availability + "]";
                    break;
                default:
                    status = "unknown status value=" + availability;
            }

            Log.e(TAG, "Play Services are not available on this machine (yet). Displaying error dialog for " + status);
            try {

                // getErrorDialog returns null for errors the user cannot resolve, so show() throws
                // the NullPointerException caught below and only a log entry remains.
                Dialog errDialog = GooglePlayServicesUtil.getErrorDialog(availability, StartActivity.this, 10, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) { //Handles the Dialog on Cancel
                        Log.i(TAG, "User canceled install or update of Play Services. Can't help it, quitting app.");
                        dialog.dismiss();
                        finish(); //Finish Current Activity
                    }
                });
                errDialog.show();
            } catch (NullPointerException e) {
                Log.e(TAG, "Could not get error dialog for Play Services status.");
            }

        } else {

            Log.d(TAG, "Play Services are installed and current.");

            // A sticky ContentPackageDownloadEvent marks a running download:
            // initInitialContentDownload posts it, and the cancel and failure paths remove it.
            boolean downloadInProgress = EventBus.getDefault().getStickyEvent(ContentPackageDownloadEvent.class) != null;

            Log.i(TAG, "StartActivity onResume: downloadInProgress = " + (downloadInProgress ? "true" : "false"));

            // First case: no content is installed, no dialog is open and no download is running,
            // so the download is offered once the premium query has had time to finish.
            if (!app.checkInstall() && messageBox == null && !downloadInProgress) { // need install
                showInitialDownloadDialogAfterPremiumQuery();
            } else if (PersistentStorageHandler.isPremiumDownloadOutstanding(this)) {

                StorageHelper storageHelper = new StorageHelper(this);
                if (storageHelper.deleteOfflinePackage(1L)) {
                    Log.d(TAG, "Free content has been deleted. Downloading premium content now.");
                } else {
                    Log.e(TAG, "Failed to delete free content. No previous free download? Loading premium anyway.");
                }

                getGuideApplication().resetData();
                getGuideApplication().isPremium = true;
                showInitialDownloadDialog();

            } else if (extras != null && extras.getString("KEY_MESSAGE") != null) {

                final String message = extras.getString("KEY_MESSAGE");
                final String additionalData = extras.getString("KEY_MESSAGE_ADDITIONAL_DATA");

                // Removed from extras so the next onResume does not show the same message again.
                extras.remove("KEY_MESSAGE");
                extras.remove("KEY_MESSAGE_ADDITIONAL_DATA");

                Log.d(TAG, "Found GCM Message in intent data. Displaying it. content=" + message);

                AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this)
                        .setTitle(getString(R.string.gcm_notification_title, getString(R.string.city_name_localized)))
                        .setMessage(message)
                        .setNeutralButton(R.string.LOC_CANCEL_BUTTON_TITLE, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.dismiss();
                                // Cleared on close so waitUntilDone can move on to the next
                                // screen.
                                messageBox = null;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(final DialogInterface dialog) {
                                dialog.dismiss();
                                messageBox = null;
                            }
                        });
                if (additionalData != null && additionalData.contains(".")) {
                    final Uri url = Uri.parse("http://" + additionalData);
                    builder.setPositiveButton(R.string.LOC_MORE, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                            messageBox = null;

                            Intent intent = new Intent(Intent.ACTION_VIEW, url);
                            startActivity(intent);
                        }
                    });
                }

                messageBox = builder.show();

            }
            // Runs after all three cases, also after a download has just been offered; the
            // registration itself runs off the main thread.
            checkGcmRegistration();
            if (GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP) {
            }
        }

    }

    /**
     * Unregisters to match the registration in onCreate, so the bus holds no reference to the
     * destroyed activity.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Every wired cover view leads here; the next screen opens only once waitUntilDone finds the
     * app ready.
     */
    @Override
    public void onClick(final View v) {
        waitUntilDone();
    }

    /**
     * Hands the main menu class for the app type to gotoIntent, then finishes, so the back button
     * does not return to the start screen.
     */
    private void gotoNextScreen() {

        if (GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP) {
            gotoIntent(MesseGuideMainMenuActivity.class);
        } else {
            gotoIntent(MainMenuActivity.class);
        }
        finish();
    }

    private void checkGcmRegistration() {
        Log.d(TAG, "checkGcmRegistration in progress");
        EventBus.getDefault().post(new CheckGcmRegistrationEvent());
    }

    /**
     * Runs on a background thread of the bus, so GCM registration does not block the UI. The
     * outcome is stored with setGCMfailed, and the online version check follows only when content
     * is installed.
     */
    public void onEventAsync(CheckGcmRegistrationEvent event) {
        Log.d(TAG, "CheckGcmRegistrationEvent started");
        if (!GcmCommunicator.isRegistered(getBaseContext())) {
            Log.d(TAG, "GCM registration needs to be done.");
            if (!GcmCommunicator.registerWithGcm(getBaseContext())) {
                Log.w(TAG, "Could not register with GCM. Cloud messages won't be received.");
                getGuideApplication().setGCMfailed(true);
            } else {
                Log.d(TAG, "Registered with GCM.");
                getGuideApplication().setGCMfailed(false);
            }
        } else {
            Log.d(TAG, "Found GCM registration id=" + GcmCommunicator.getRegistrationId(getBaseContext()));
        }

        if (getGuideApplication().checkInstall()) {
            checkOnlineForUpdate();
        }
    }

    /**
     * Fetches the download size off the main thread, then builds the prompt on the main thread. If
     * the size cannot be fetched, the text is built without it rather than not shown.
     */
    private void showInitialDownloadDialog() {

        if(currentToast != null){
            currentToast.cancel();
        }

        //new thread to get fileSize
        new AsyncTask<Void, Void, Long>() {

            @Override
            protected Long doInBackground(Void... voids) {

                //get filesize
                AppUpdateInfo appUpdateInfo = getGuideApplication().getAppUpdateInfo("Installation");
                if(appUpdateInfo != null) {
                    // Total size of the files to install, with the premium flag choosing which
                    // files count.
                    return appUpdateInfo.getPackagesFilesizeSum(false, getGuideApplication().isPremium);
                } else {
                    return null;
                }

            }

            @Override
            protected void onPostExecute(Long fileSize) {
                super.onPostExecute(fileSize);

                String templateString = "";
                switch (GuideApplication.appType) {

                    case COOL_CITIES_APP:

                        boolean isPremium = getGuideApplication().isPremium;

                        if(fileSize != null){
                            // Only when the size is known is it placed in brackets with a trailing
                            // space in the text; otherwise an empty string takes its place.
                            String fileSizeText = "("+ StringUtils.humanReadableByteCount(fileSize, true)+") ";
                            templateString = getString(R.string.download_content_needed_cc_text, fileSizeText);
                        } else {
                            templateString = getString(R.string.download_content_needed_cc_text, "");
                        }
                        break;
                    case MESSEGUIDE_APP:
                        templateString = getString(R.string.download_content_needed_mg_text);
                        break;
                    default:
                        templateString = getString(R.string.download_content_needed_default_text);
                        break;
                }

                //add second part
                templateString = templateString + "\n\n" + getString(R.string.download_content_message_part_two);

                // MESSEGUIDE_APP gets a prompt that can't be dismissed: OK downloads and Quit
                // finishes. Other types may cancel, which finishes, and both buttons download,
                // storing the online mode preference as false for Download Now and true for Later.
                if (GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP) {

                    messageBox = new AlertDialog.Builder(StartActivity.this)
                            .setTitle(R.string.download_content_needed_title)
                            .setMessage(templateString)
                            .setInverseBackgroundForced(true)
                            .setCancelable(false).setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            initInitialContentDownload();
                                            dialog.dismiss();
                                        }
                                    }).setNegativeButton(R.string.quit, getApplicationQuitListener()).show();

                } else {
                    messageBox = new AlertDialog.Builder(StartActivity.this)
                            .setTitle(R.string.download_content_needed_title)
                            .setMessage(templateString)
                            .setInverseBackgroundForced(true)
                            .setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    finish();
                                }
                            }).setPositiveButton(R.string.LOC_DOWNLOAD_NOW_BUTTON_TITLE,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(StartActivity.this);
                                            settings.edit().putBoolean(getString(R.string.PREF_ONLINE_MODE), false).commit();
                                            initInitialContentDownload();
                                            dialogInterface.dismiss();
                                        }
                                    }).setNegativeButton(R.string.LOC_LATER_BUTTON_TITLE,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(StartActivity.this);
                                            settings.edit().putBoolean(getString(R.string.PREF_ONLINE_MODE), true).commit();
                                            initInitialContentDownload();
                                            dialogInterface.dismiss();
                                        }
                                    }).show();
                }

            }
        }.execute();

    }

    /**
     * Opens a cancelable progress dialog and posts the download request sticky, so onResume sees
     * it as running. Clearing messageBox lets waitUntilDone continue once installation has made
     * the app ready.
     */
    private void initInitialContentDownload() {

        Log.d(TAG, "User wants to download the content pack");
        showProgressDialog(true);

        // download init content pack
        EventBus.getDefault().postSticky(new ContentPackageDownloadEvent(1L, "Installation"));
        messageBox = null;

    }

    /**
     * Posted non-sticky, so it does not count as a running download; onEventAsync turns it into an
     * AppUpdateInfoReceivedEvent.
     */
    private void checkOnlineForUpdate() {
        Log.d(TAG, "checkOnlineForUpdate in progress");
        EventBus.getDefault().post(new ContentPackageDownloadEvent(1L, "Version check"));
    }

    /**
     * The toast appears only when no dialog is open and the app is not ready, so it does not cover
     * a question.
     */
    private void waitUntilDone() {

        if((messageBox == null) && !getGuideApplication().isReady()){
            currentToast = Toast.makeText(StartActivity.this, R.string.start_still_caching, Toast.LENGTH_SHORT);
            currentToast.show();
        }

        if (!waitingUntilDone) {
            waitingUntilDone = true;
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(final Void... objects) {
                    // Polls every 300 ms on a background thread until the app is ready and no
                    // dialog is open; a dialog opened during the wait holds it back again.
                    while (!getGuideApplication().isReady() || messageBox != null) {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            Log.e(TAG, "Thread could not sleep", e);
                        }
                    }
                    Log.v(TAG, "Ready, commencing with the app. Status [isReady()="
                            + getGuideApplication().isReady() + ", messageBox=" + messageBox + "]");
                    return null;
                }

                @Override
                protected void onPostExecute(final Void aVoid) {
                    // Runs on the main thread, which resets the guard, closes any progress dialog
                    // and opens the main menu.
                    waitingUntilDone = false;
                    hideProgressDialog();
                    gotoNextScreen();
                }


            }.execute();
        }
    }

    /**
     * Delays the download prompt while the premium query is still open, so the shown size matches
     * the premium state.
     */
    private void showInitialDownloadDialogAfterPremiumQuery() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... params) {

                // At most 6 waits of 300 ms, about 1.8 seconds, after which the dialog is shown
                // whether or not the query has finished.
                int iteration = 6;

                while (!getGuideApplication().isPremiumQueryFinished() && iteration > 0) {

                    Log.v(TAG, "Sleeping 300 ms before showing download dialog because premium ownership is not known yet");

                    iteration--;

                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(final Void params) {
                showInitialDownloadDialog();
            }
        }.execute();
    }

    /**
     * Used by the prompt that can't be dismissed: declining closes the start screen.
     */
    private DialogInterface.OnClickListener getApplicationQuitListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                Log.w(TAG, "User declines the download of the content pack");
                dialog.dismiss();
                finish();
            }
        };
    }

    /**
     * Declining an update still posts the sticky UpdateCheckDoneEvent, ending the update check,
     * and clears messageBox so waitUntilDone can proceed.
     */
    private DialogInterface.OnClickListener getCancelUpdateListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                Log.w(TAG, "User declines the update of the content pack");
                EventBus.getDefault().postSticky(new UpdateCheckDoneEvent());
                dialog.dismiss();
                messageBox = null;
            }
        };
    }

    /**
     * shows the progress dialog.
     *
     * @param isCancelable the dialog is cancelable or not.
     */
    protected void showProgressDialog(final boolean isCancelable) {
        showProgressDialog(isCancelable, null);
    }

    /**
     * shows a progress dialog.
     *
     * @param isCancelable is the progress dialog is cancelable.
     * @param context is the optional context to attach the ProgressDialog to.
     */
    protected void showProgressDialog(final boolean isCancelable, final Context context) {

        // Without a given context the dialog is attached to this activity.
        final Context finalContext = (context == null) ? this : context;
        // runOnUiThread runs the block at once on the main thread and posts it from other threads,
        // so the method can be called from either.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                progressDialog = new ProgressDialog(finalContext);
                progressDialog.setTitle(getString(R.string.loading_title));
                progressDialog.setMessage(getString(R.string.loading_text));
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                if(isCancelable){
                    // A click on an AlertDialog button dismisses the dialog, so the cancel button
                    // hides the progress and opens a confirmation instead of cancelling at once.
                    progressDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.LOC_CANCEL_BUTTON_TITLE), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            showCancelDownloadDialog();
                        }
                    });
                }
                progressDialog.show();
            }
        });

    }

    /**
     * Opens a confirmation for stopping the download. Yes posts a sticky cancellation, drops the
     * running download marker and offers the download again. No shows the progress dialog again.
     */
    protected void showCancelDownloadDialog() {

        // Keeps onInstallProgress from showing or rebuilding the progress dialog while the
        // confirmation is open.
        cancelDownloadDialogIsShowing = true;

        new AlertDialog.Builder(this).setTitle(R.string.LOC_CANCEL_BUTTON_TITLE)
                .setMessage(getString(R.string.LOC_ARE_YOU_SURE_TITLE))
                .setInverseBackgroundForced(true)
                .setCancelable(false).setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                Log.d(TAG, "User wants to cancel initial content download");
                                hideProgressDialog();
                                // After a confirmed cancel the event is posted sticky, the download
                                // no longer counts as in progress and the first-download prompt is
                                // offered again.
                                EventBus.getDefault().postSticky(new InstallCancellationEvent());
                                EventBus.getDefault().removeStickyEvent(ContentPackageDownloadEvent.class);
                                dialog.dismiss();

                                cancelDownloadDialogIsShowing = false;
                                showInitialDownloadDialog();
                            }
                        }).setNegativeButton(android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.dismiss();

                                cancelDownloadDialogIsShowing = false;
                                // "No" re-shows the same progress dialog that was hidden behind
                                // the confirmation, unless the download ended meanwhile.
                                if (progressDialog != null) {
                                    progressDialog.show();
                                }
                            }
                        }).show();



    }

    /**
     * hides the progressdialog.
     */
    protected void hideProgressDialog() {
        // Runs on the main thread and always clears the field, so the next progress event builds a
        // new dialog.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.hide();
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Returning false keeps the options menu from showing on this screen.
        return false;
    }

    /**
     * Updates the progress dialog on the main thread for package 1 only, and ignores events for
     * other ids.
     */
    public void onEventMainThread(final InstallProgressEvent installProgressEvent) {
        Long cityId = installProgressEvent.getCityId();
        int current = installProgressEvent.getCurrent();
        int max = installProgressEvent.getMax();
        String part = installProgressEvent.getPart();

        if (1L != cityId) {
            Log.d(TAG, "Ignoring update because given cityId=" + cityId + " doesn't match selectedCity.id=1");
            return;
        }
        Log.d(TAG, "onInstallProgress with " + current + "/" + max);
        // A missing dialog, or one that is hidden while no confirmation is open, is replaced with
        // a new one.
        if (progressDialog == null || (!progressDialog.isShowing() && !cancelDownloadDialogIsShowing)) {
            Log.w(TAG, "ProgressDialog is not defined or visible. Rebuilding it.");
            progressDialog = new ProgressDialog(this);
        }
        final String filesizeCurrent = StringUtils.humanReadableByteCount((long) (current / 1.048576), true);
        final String filesizeAll = StringUtils.humanReadableByteCount((long) (max / 1.048576), true);
        // max 0 means the total size is not known yet, so only the bytes so far are shown with an
        // indeterminate bar.
        if (max == 0) {
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.loading_size, filesizeCurrent));
        } else {
            // Once the total is known, an indeterminate dialog is replaced with a horizontal bar
            // that has a cancel button, since the style is set before the dialog is shown.
            if (progressDialog.isIndeterminate()) {
                progressDialog.dismiss();
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle(R.string.loading_title);
                progressDialog.setIndeterminate(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.LOC_CANCEL_BUTTON_TITLE), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showCancelDownloadDialog();
                    }
                });
            }

            // Events with current above max are skipped. For current 5000000 of max 10000000 while
            // "Downloading", the bar stands half full with both sizes in the text.
            if (current <= max) {
                if(part.equalsIgnoreCase("Downloading")){
                    progressDialog.setProgress(current);
                    progressDialog.setMax(max);
                    progressDialog.setMessage(getString(R.string.loading_size_of, filesizeCurrent, filesizeAll));
                    progressDialog.setSecondaryProgress(0);
                } else if(part.equalsIgnoreCase("Unzip")){

                    Button cancelBtn = progressDialog.getButton(Dialog.BUTTON_NEGATIVE);
                    if(cancelBtn != null){
                        cancelBtn.setEnabled(false);
                        cancelBtn.setVisibility(View.GONE);
                    }

                    progressDialog.setProgress(current);
                    progressDialog.setMax(max);
                    progressDialog.setMessage(getString(R.string.unzip_size));
                    progressDialog.setSecondaryProgress(50);
                }

                // Shows the dialog again only when the cancel confirmation is not covering it.
                if (!progressDialog.isShowing() && !cancelDownloadDialogIsShowing) {
                    progressDialog.show();
                }
            }
        }
    }

    /**
     * Runs on a bus background thread: it fetches the package info for the event's mode, then
     * starts the matching step. "Installation" posts an install event, "Update" an update event
     * and "Version check" an AppUpdateInfoReceivedEvent; missing info or another mode gives a
     * sticky failure.
     */
    public void onEventAsync(ContentPackageDownloadEvent event) {
        GuideApplication guideApplication = getGuideApplication();
        AppUpdateInfo appUpdateInfo = guideApplication.getAppUpdateInfo(event.getMode());
        if (appUpdateInfo == null) {
            Log.e(TAG, "Couldn't retrieve ContentPackageInfo from server.");
            EventBus.getDefault().postSticky(new InstallFailureEvent(event.getCityId(), event.getMode()));
        } else if ("Installation".equals(event.getMode())) {
            Log.d(TAG, "");
            EventBus.getDefault().post(new ContentPackageInstallEvent(appUpdateInfo, event.getCityId()));
        } else if ("Update".equals(event.getMode())) {
            EventBus.getDefault().post(new ContentPackageUpdateEvent(appUpdateInfo, event.getCityId()));
        } else if ("Version check".equals(event.getMode())) {
            EventBus.getDefault().post(new AppUpdateInfoReceivedEvent(appUpdateInfo, event.getCityId()));
        } else {
            Log.e(TAG, "Unknown install mode in ContentPackageDownloadEvent.");
            EventBus.getDefault().postSticky(new InstallFailureEvent(event.getCityId(), event.getMode()));
        }
    }

    /**
     * Handles the version check on the main thread and only when content is installed. The update
     * is dropped when there are no update files, no version number or the stored version is not
     * outdated; each of these posts the sticky UpdateCheckDoneEvent.
     */
    public void onEventMainThread(final AppUpdateInfoReceivedEvent event) {

        if (getGuideApplication().checkInstall()) {
            final AppUpdateInfo appUpdateInfo = event.getAppUpdateInfo();

            //if error
            if(appUpdateInfo == null){
                Log.e(TAG, "Could not retrieve AppUpdateInfo from server.");
                EventBus.getDefault().postSticky(new UpdateCheckDoneEvent());
                return;
            }

            boolean discardUpdate = false;
            StorageHelper storageHelper = new StorageHelper(getApplicationContext());
            Float versionWaitingForUpdate = appUpdateInfo.getLastVersionName(true, getGuideApplication().isPremium);
            if (appUpdateInfo.getFilePackagesFiltered(true, getGuideApplication().isPremium) == null) {
                Log.d(TAG, "AppUpdateInfoReceivedEvent: List of update files is empty. Nothing to upgrade.");
                discardUpdate = true;
            } else if (versionWaitingForUpdate == null) {
                Log.d(TAG, "AppUpdateInfoReceivedEvent: Could not load get version number from update files.");
                discardUpdate = true;
            } else if (!storageHelper.isOfflineVersionOutdated(1L, versionWaitingForUpdate)) {
                Log.d(TAG, "AppUpdateInfoReceivedEvent: Offline version is not outdated.");
                discardUpdate = true;
            }
            if (discardUpdate) {
                EventBus.getDefault().postSticky(new UpdateCheckDoneEvent());
            } else {

                //For safety
                if(currentToast != null){
                    currentToast.cancel();
                }

                // The update dialog can't be dismissed; Yes shows a progress dialog that can't be
                // cancelled and posts the update with the already fetched info, and No goes
                // through getCancelUpdateListener.
                messageBox = new AlertDialog.Builder(StartActivity.this)
                        .setTitle(R.string.update_available_title)
                        .setMessage(getString(R.string.update_available_text, StringUtils.humanReadableByteCount(appUpdateInfo.getPackagesFilesizeSum(true, getGuideApplication().isPremium), true)))
                        .setInverseBackgroundForced(true)
                        .setCancelable(false).setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        Log.d(TAG, "User wants to update the content pack");
                                        dialog.dismiss();
                                        showProgressDialog(false);

                                        //use new package
                                        EventBus.getDefault().post(new ContentPackageUpdateEvent(appUpdateInfo, event.getCityId()));

                                        messageBox = null;
                                    }
                                }).setNegativeButton(android.R.string.no, getCancelUpdateListener()).show();
            }
        }
    }

    /**
     * Both install handlers run on bus background threads and hand over to
     * handleContentPackageInstall with their own mode string.
     */
    public void onEventAsync(ContentPackageInstallEvent event) {
        if (event != null && event.getAppUpdateInfo() != null) {
            handleContentPackageInstall(event.getAppUpdateInfo(), "Installation");
        } else {
            Log.e(TAG, "ContentPackageInstallEvent could not be read.");
        }
    }

    public void onEventAsync(ContentPackageUpdateEvent event) {
        if (event != null && event.getAppUpdateInfo() != null) {
            handleContentPackageInstall(event.getAppUpdateInfo(), "Update");
        } else {
            Log.e(TAG, "ContentPackageUpdateEvent could not being read.");
        }
    }

    /**
     * Installs for package 1; success is posted normally and failure sticky, both carrying the
     * mode so the handlers can tell an install from an update.
     */
    private void handleContentPackageInstall(AppUpdateInfo appUpdateInfo, String mode) {
        Log.d(TAG, "handleContentPackageInstall with mode=" + mode);
        if (getGuideApplication().installContentPackage(appUpdateInfo, mode)) {
            EventBus.getDefault().post(new InstallSuccessEvent(1L, mode));
        } else {
            EventBus.getDefault().postSticky(new InstallFailureEvent(1L, mode));
        }
    }

    /**
     * Marks the update check as done, resets cached data after an update so the new content is
     * read, starts setup and closes the progress dialog.
     */
    public void onEventMainThread(InstallSuccessEvent event) {
        Log.d(TAG, "onInstallSuccess");
        EventBus.getDefault().postSticky(new UpdateCheckDoneEvent());
        if(event.mode.equals("Update")){
            // clear caches!
            getGuideApplication().resetData();
        }

        EventBus.getDefault().post(new SetupStartEvent());
        hideProgressDialog();
    }

    /**
     * A sticky InstallCancelledEvent means the user stopped the download, so it is consumed and no
     * error is shown.
     */
    public void onEventMainThread(InstallFailureEvent event) {

        if (event == null || event.getMode() == null) {
            Log.e(TAG, "InstallFailureEvent could not be read.");
        } else if (EventBus.getDefault().getStickyEvent(InstallCancelledEvent.class) != null) {
            Log.d(TAG, "installation cancelled on purpose, not showing error message");
            EventBus.getDefault().removeStickyEvent(InstallCancelledEvent.class);
            return;
        }

        hideProgressDialog();
        // With content present, a failed update or version check is only logged and the update
        // check is marked done.
        if (getGuideApplication().checkInstall()) {
            Log.w(TAG, "non-essential update or update check failed. app content present. ignoring.");
            // app install completed before
            EventBus.getDefault().postSticky(new UpdateCheckDoneEvent());
        } else {
            Log.e(TAG, "install failure!");
            // the download has ended: a new start screen offers it again
            EventBus.getDefault().removeStickyEvent(ContentPackageDownloadEvent.class);

            // With no content installed, the user may retry or cancel, which finishes; both
            // buttons start the download again and Later also turns on online mode.
            messageBox = new AlertDialog.Builder(StartActivity.this)
                    .setTitle(R.string.LOC_DOWNLOAD_INTERRUPTED_TITLE)
                    .setMessage(R.string.LOC_DOWNLOAD_INTERRUPTED_MSG)
                    .setPositiveButton(R.string.LOC_DOWNLOAD_NOW_BUTTON_TITLE,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    initInitialContentDownload();
                                    dialogInterface.dismiss();
                                }
                            }).setNegativeButton(R.string.LOC_LATER_BUTTON_TITLE,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(StartActivity.this);
                                    settings.edit().putBoolean(getString(R.string.PREF_ONLINE_MODE), true).commit();
                                    initInitialContentDownload();
                                    dialogInterface.dismiss();
                                }
                            }).setCancelable(true)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    }).show();

        }
    }

    /**
     * sets a specified font to the specified autoResizeTextView
     * @param autoResizeTextView
     */
    private void setSpecialFont(AutoResizeTextView autoResizeTextView){

        // A null view or a font that can't be loaded only gives a log entry, and the view keeps
        // its default font.
        if(autoResizeTextView == null){
            Log.d(TAG, "Can't set special font to view because it's null.");
            return;
        }

        // Loads the font from the app's assets and applies it bold.
        Typeface tf = Typeface.createFromAsset(getAssets(),"AGBookBQ-Medium.ttf");
        if(tf == null){
            Log.d(TAG, "Can't set special font to view because the font couldn't be loaded.");
            return;
        }

        autoResizeTextView.setTypeface(tf, Typeface.BOLD);
    }

}
