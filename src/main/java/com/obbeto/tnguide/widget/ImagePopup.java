/*
 * Shows a stored image in a dialog. The constructor starts a thread that loads the drawable and
 * fills the builder with either the image layout or an error message with an OK button. It then
 * creates and shows the dialog on the UI thread. The context must be an Activity, because the
 * result is posted through runOnUiThread. Tapping the image dismisses the dialog.
 */
package com.obbeto.tnguide.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.GuideActivity;

public class ImagePopup extends AlertDialog implements android.view.View.OnClickListener
{

	private static final String TAG = ImagePopup.class.getName();
	Context context;
	AlertDialog alertDialog=null;
	String imageName;
	private AlertDialog.Builder dialog;

	public ImagePopup(final Context context, final String imageName)
	{
		super(context);
		
		this.context = context;
		this.imageName = imageName;
		
		final View contentLayout = getLayoutInflater().inflate(R.layout.custom_fullimage_dialog, null);
        this.dialog = new AlertDialog.Builder(context);
		final ImageView image = (ImageView)contentLayout.findViewById(R.id.fullimage);

        // Reading from storage runs off the UI thread, and only the view and dialog work is posted
        // back.
        new Thread(new Runnable(){
            @Override
            public void run() {
                final Drawable imageDrawable = GuideActivity.getBitmapDrawableFromStorage(context, imageName);
                if (imageDrawable == null){
                    Log.e(TAG, "Could not load image '" + imageName + "' from storage. Showing error message.");
                    dialog.setMessage(R.string.storage_error);
                    dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // alertDialog is assigned on the UI thread before show, so it is
                            // already set by the time OK can be pressed.
                            alertDialog.dismiss();
                        }
                    });
                } else {
                    dialog.setView(contentLayout);
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        // On failure the drawable is null and contentLayout is never attached, so
                        // the empty image view is not seen.
                        image.setImageDrawable(imageDrawable);
                        alertDialog = dialog.create();
                        alertDialog.show();
                    }
                });
            }
        }).start();

		image.setOnClickListener(this);
		image.setAdjustViewBounds(true);
	}
	


	@Override
	public void onClick(View v) 
	{
		// This dismisses the dialog created on the UI thread, not the enclosing AlertDialog
		// itself.
		alertDialog.dismiss();

	}

}
