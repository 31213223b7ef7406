/*
 * Shows the transportation map file supplied by the application. onCreate shows a blocking
 * progress dialog and fetches the file on a background thread. It then returns to the UI thread to
 * hide the dialog and choose how to show the file by its extension. A PDF goes to an external
 * viewer through ACTION_VIEW and this activity finishes; any other file is embedded as an img tag
 * in the layout's WebView with zoom enabled.
 */
package com.obbeto.tnguide.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.obbeto.tnguide.R;

import java.io.File;

/**
 * shows the transportation map, either in an external PDF viewer or as image in a webview
 */
public class LinePlanActivity extends GuideActivity {

	protected ProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_site_map);

		showProgressDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Fetched off the UI thread; the dialog and WebView are only touched inside
				// runOnUiThread, since Android views must be used from the UI thread.
				final File transportationMap = getGuideApplication().getTransportationMap();

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgressDialog();
						if (fileIsPdf(transportationMap)) {
								Uri path = Uri.fromFile(transportationMap);
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(path, "application/pdf");
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

								try {
									startActivity(intent);
								} 
								catch (ActivityNotFoundException e) {
									Toast.makeText(LinePlanActivity.this, R.string.LOC_NO_PDF_READER_FOUND_MSG,
											Toast.LENGTH_LONG).show();
								}

								// Finishes whether or not a viewer was found, so no empty screen
								// stays behind the viewer or the toast.
								LinePlanActivity.this.finish();
						} else {
							String htmlData = "<body><img src=\"file://" + transportationMap.getAbsolutePath() + "\"/></body>";

							// show map as webview
							WebView wv = (WebView) findViewById(R.id.site_map_view);
							wv.getSettings().setBuiltInZoomControls(true);
							wv.getSettings().setLoadWithOverviewMode(true);
							wv.getSettings().setAllowFileAccess(true);
							wv.getSettings().setUseWideViewPort(true);
							wv.setBackgroundColor(Color.TRANSPARENT);
							wv.loadDataWithBaseURL("", htmlData, "text/html", "utf-8", null);
							getSupportActionBar().setTitle(
									getString(R.string.LOC_SYSTEM_MAP).toUpperCase());
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Checks if file has PDF filetype Extension
	 * 
	 * @param file
	 * @return true, if the file name ends with ".pdf" (case-insensitive)
	 */
	public boolean fileIsPdf(File file) {
		String extension = null;
		String fileName = file.getName();

		// Only the text after the last dot counts: "map.PDF" gives i=3 and "pdf", so true; ".pdf"
		// gives i=0 and "map." gives i equal to length-1, both false.
		int i = fileName.lastIndexOf('.');

		if (i > 0 && i < fileName.length() - 1) {
			extension = fileName.substring(i + 1).toLowerCase();
		}

		if (extension != null && extension.equals("pdf")) {
			return true;
		}

		return false;
	}

	/**
	 * Zeige den Progress Dialog an
	 */
	protected void showProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Not cancelable, so the user waits until hideProgressDialog runs.
				progressDialog = new ProgressDialog(LinePlanActivity.this);
				progressDialog.setTitle(getString(R.string.loading_title));
				progressDialog.setMessage(getString(R.string.loading_text));
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		});
	}

	/**
	 * Hide the progress dialog
	 */
	protected void hideProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Close Dialog
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.hide();
					progressDialog.dismiss();
				}

				// Cleared so a later call skips the dismiss.
				progressDialog = null;
			}
		});
	}
}
