/*
 * Tests how a push broadcast becomes a notification and then a message dialog. push() sends the
 * receive intent as the push service would and idles so that the receiver runs. open() starts
 * StartActivity with the intent saved in the notification's content intent and searches the shown
 * dialogs for the one with the message text. That activity is kept in opened, so the test can then
 * read what the dialog's "more" button started.
 */
package com.obbeto.tnguide.more;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.StartActivity;
import com.obbeto.tnguide.gcm.broadcast.GcmBroadcastReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PushMessageTest extends MoreTestBase {

    /**
     * Set by open() and read afterwards; it is null until open() has run.
     */
    private StartActivity opened;

    /** Delivers a message as the push service does. */
    private void push(String message, String data, String type) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra("message", message);
        intent.putExtra("data", data);
        intent.putExtra("message_type", type);
        app.sendBroadcast(intent);
        // Idles so the receiver has run and posted its notification before the test looks for it.
        idle();
    }

    /** Opens the notification as the user does and returns the dialog with the message. */
    private AlertDialog open(Notification notification, String message) {
        // The content intent is a pending intent; the shadow returns the intent it wraps, which
        // must target StartActivity.
        Intent saved = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), saved.getComponent().getClassName());
        opened = Robolectric.buildActivity(StartActivity.class, saved).setup().get();
        // the update check may show its offer on top
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Matches on the exact message text and on being shown, so the update offer and hidden
            // dialogs are skipped; String.valueOf turns a missing message into "null" rather than
            // failing.
            if (dialog instanceof AlertDialog && dialog.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return (AlertDialog) dialog;
            }
        }
        // Reached when no showing dialog carries exactly this text.
        throw new AssertionError("no dialog with " + message);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pushMessageIsNotifiedAndOpensWithMore() throws Exception {
        install();
        push("Night market tonight!", "www.nightmarket.example", null);
        // The receiver posts under the fixed NOTIFICATION_ID, so the test looks the notification
        // up by that id.
        Notification notification = shadowOf(notifications()).getNotification(GcmBroadcastReceiver.NOTIFICATION_ID);
        assertEquals("Bangkok news", shadowOf(notification).getContentTitle().toString());
        assertEquals("Night market tonight!", shadowOf(notification).getContentText().toString());

        AlertDialog message = open(notification, "Night market tonight!");
        Button more = message.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.LOC_MORE), more.getText().toString());
        more.performClick();
        idle();
        Intent web = shadowOf(opened).getNextStartedActivity();
        assertEquals(Uri.parse("http://www.nightmarket.example"), web.getData());
    }

    @Test
    public void messageWithoutHostHasNoMoreAndSendErrorsAreNotShown() throws Exception {
        install();
        push("Send failed", null, "send_error");
        // A message of type send_error posts no notification at all, so the manager holds zero.
        assertEquals(0, shadowOf(notifications()).size());

        // The data value "none" counts as no link, so the positive button is hidden with GONE
        // rather than disabled.
        push("Happy new year", "none", null);
        AlertDialog message = open(shadowOf(notifications()).getNotification(GcmBroadcastReceiver.NOTIFICATION_ID), "Happy new year");
        assertEquals(View.GONE, message.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
    }
}
