/*
 * Builds a settings and info menu screen and handles taps on it. The city infos are cached when
 * the fragment attaches, and the menu labels are built when its view is created. A tap is matched
 * by label text and then posts a navigation event on the event bus, opens an email chooser, or
 * starts the offline-content flow. That flow chains three dialogs: a download prompt that stores
 * the online-mode preference, a progress dialog shown while a sticky download event is posted, and
 * a cancel confirmation that can post a sticky cancellation and prompt again. The progress dialog
 * field is shared by all three steps.
 */
package com.obbeto.tnguide.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.AdditionalAppsActivity;
import com.obbeto.tnguide.activities.CityInfosActivity;
import com.obbeto.tnguide.activities.GuideActivity;
import com.obbeto.tnguide.activities.OfflineMapActivity;
import com.obbeto.tnguide.activities.PhotoCreditsCategoryActivity;
import com.obbeto.tnguide.activities.PublicTransportInfoActivity;
import com.obbeto.tnguide.activities.SettingsActivity;
import com.obbeto.tnguide.adapters.SimpleColorAdapter;
import com.obbeto.tnguide.entities.CityInfos;
import com.obbeto.tnguide.events.ContentPackageDownloadEvent;
import com.obbeto.tnguide.events.InstallCancellationEvent;
import com.obbeto.tnguide.events.NextScreenEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SettingsInfoFragment extends GuideFragmentWithDynamicItems {

	/**
	 * Set in onAttach, which the framework calls before onCreateView. It is therefore available
	 * when setupMenuElements checks for an introduction and when tap handlers read texts from it.
	 */
	CityInfos cityInfos;

	/* List Adapter */
	SimpleColorAdapter myArrayAdapter;
	/**
	 * Menu labels in display order. The tapped position indexes straight into this list, so it
	 * must stay the list that backs the adapter.
	 */
	ArrayList<String> valueList;
	ProgressDialog progressDialog;
	/**
	 * True only while the cancel confirmation is open; either of its buttons resets it.
	 */
	private boolean cancelDownloadDialogIsShowing;

	TextView headline;

	/* ListView */
	ListView listView;

	/**
	 * Holds the most recent download prompt built by showInitialDownloadDialog.
	 */
	protected AlertDialog messageBox = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the framework attaches the fragment's view to the
		// container itself.
		View contentView = inflater.inflate(R.layout.activity_setting_info, container, false);

		if (contentView == null)
			return null;

		setHeadline(getGuideApplication().getSettingsTitle());
		TextView tv = (TextView) contentView.findViewById(R.id.version);
		if (tv != null) {
			tv.setVisibility(View.VISIBLE);
			tv.setText("v" + GuideActivity.VERSION);
		}

		// Must be assigned before setupMenuElements, which sets the adapter and click listener on
		// it.
		this.listView = (ListView) contentView.findViewById(android.R.id.list);
		setupMenuElements();

		return contentView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.cityInfos = this.getGuideApplication().getCityInfos();
	}

	@Override
	public void onContentItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the intro, city info and imprint branches fill this bundle, with a "title" and
		// "text" pair for CityInfosActivity. The other branches post events without extras.
		Bundle extras = new Bundle();
		// Settings
		if (valueList.get(position).equalsIgnoreCase(getString(R.string.LOC_SETTINGS))) {
			EventBus.getDefault().post(new NextScreenEvent(SettingsActivity.class));
		}
		// Intro
		else if (valueList.get(position).equalsIgnoreCase(getString(R.string.LOC_INTRO))) {
			extras.putString("title", getString(R.string.LOC_INTRO));
			extras.putString("text", this.cityInfos.getIntroduction());
			EventBus.getDefault().post(new NextScreenEvent(CityInfosActivity.class, extras));
		}
		// City Infos
		else if (valueList.get(position).equalsIgnoreCase(getString(R.string.LOC_CITY_INFO))) {
			extras.putString("title", getString(R.string.LOC_CITY_INFO));
			extras.putString("text", this.cityInfos.getDestinationInfos());
			EventBus.getDefault().post(new NextScreenEvent(CityInfosActivity.class, extras));
		}
		// PublicTransport
		else if (valueList.get(position).equalsIgnoreCase(getString(R.string.LOC_TRANSPORTATION_TITLE))) {
			EventBus.getDefault().post(new NextScreenEvent(PublicTransportInfoActivity.class));
		}
		// Imprint
		else if (valueList.get(position).equalsIgnoreCase(getString(R.string.LOC_IMPRINT))) {
			extras.putString("text", this.cityInfos.getImprint());
			extras.putString("title", getString(R.string.LOC_IMPRINT));
			EventBus.getDefault().post(new NextScreenEvent(CityInfosActivity.class, extras));
		}
		else if (valueList.get(position).equalsIgnoreCase(getString(R.string.LOC_PHOTO_CREDITS))) {
			EventBus.getDefault().post(new NextScreenEvent(PhotoCreditsCategoryActivity.class));
		} else if (valueList.get(position).equalsIgnoreCase(getString(R.string.LOC_OFFLINE_MAP_TITLE))) {
			EventBus.getDefault().post(new NextScreenEvent(OfflineMapActivity.class));
		} else if (valueList.get(position).equalsIgnoreCase(getString(R.string.LOC_MESSEGUIDE_MORE_APPS_TITLE))) {
			EventBus.getDefault().post(new NextScreenEvent(AdditionalAppsActivity.class));
		} else if (valueList.get(position).equalsIgnoreCase(getString(R.string.LOC_SUPPORT))) {
			// ACTION_SENDTO with a mailto URI limits the chooser to email apps. The body starts
			// with blank lines so the user writes above a footer holding the localized city name,
			// the app version and the SDK level.
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("mailto:support@guidehelp.example"));
			intent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n\n" + getString(R.string.version_text) + " \""
					+ getString(R.string.city_name_localized) + " " + GuideActivity.VERSION + "\", Android Version: "
					+ Build.VERSION.SDK_INT);
			startActivity(Intent.createChooser(intent, "email"));
		}
		else if (valueList.get(position).equalsIgnoreCase(getString(R.string.LOC_OFFLINE_MODE))) {
			showInitialDownloadDialog();
		}
	}

	private void setupMenuElements() {
		// Rebuilt on each view creation. Settings, Support, City info, Imprint and Photo credits
		// are always added. Intro is added only when the introduction is non-null. Transportation
		// is added when a transportation map exists or transportation data is non-null.
		this.valueList = new ArrayList<String>();
		this.valueList.add(getString(R.string.LOC_SETTINGS).toUpperCase());
		this.valueList.add(getString(R.string.LOC_SUPPORT).toUpperCase());

		if (this.cityInfos.getIntroduction() != null) {
			this.valueList.add(getString(R.string.LOC_INTRO).toUpperCase());
		}

		this.valueList.add(getString(R.string.LOC_CITY_INFO).toUpperCase());
		if (getGuideApplication().checkTransportationMapExists() || getGuideApplication().getCityInfos().getTransportation() != null) {
			this.valueList.add(getString(R.string.LOC_TRANSPORTATION_TITLE).toUpperCase());
		}
		this.valueList.add(getString(R.string.LOC_IMPRINT).toUpperCase());
		this.valueList.add(getString(R.string.LOC_PHOTO_CREDITS).toUpperCase());

		this.myArrayAdapter = new SimpleColorAdapter(this.getGuideActivity(), this.valueList, null,
				this.getGuideApplication().getColorScheme(),
				this.getGuideApplication().getMainAppFont());
		this.listView.setAdapter(this.myArrayAdapter);
		this.listView.setOnItemClickListener(this);

	}

	private void showInitialDownloadDialog() {
		String message = "";
		// The prompt text depends on the app type. For COOL_CITIES_APP, premium users get the
		// premium affix formatted into the template, while others get an empty affix. Every case
		// then gets the shared second paragraph appended.
		switch (GuideApplication.appType) {
			case COOL_CITIES_APP:
				boolean premiumDownload = ((GuideApplication) getGuideApplication()).isPremium;
				String premiumDownloadAffix = premiumDownload ? getString(R.string.download_content_premium_affix) : "";
				message = String.format(getString(R.string.download_content_settings_cc_text), premiumDownloadAffix);
				break;
			case MESSEGUIDE_APP:
				message = getString(R.string.download_content_needed_mg_text);
				break;
			default:
				message = getString(R.string.download_content_needed_default_text);
		}
		message += "\n\n" + getString(R.string.download_content_message_part_two);
		// Cancelling with back or an outside tap only dismisses the prompt and leaves the
		// online-mode preference untouched.
		messageBox = new AlertDialog.Builder(this.getActivity())
				.setTitle(R.string.download_content_needed_title)
				.setMessage(message)
				.setInverseBackgroundForced(true).setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// OK stores online mode as false and commits synchronously before the
						// download starts, so the preference is written before any download code
						// runs.
						PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
								.putBoolean(getString(R.string.PREF_ONLINE_MODE), false).commit();
						initInitialContentDownload();
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.LOC_LATER_BUTTON_TITLE, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Later keeps the app in online mode by storing true.
						PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
								.putBoolean(getString(R.string.PREF_ONLINE_MODE), true).commit();
						dialog.dismiss();
					}
				}).show();
	}


	private void initInitialContentDownload() {
		showProgressDialog(true);
		// The event is posted sticky, so a subscriber that registers after the post still receives
		// it. The progress dialog is shown first so that it is already up when the download
		// starts.
		EventBus.getDefault().postSticky(new ContentPackageDownloadEvent(1L, "Installation"));
	}


	protected void showProgressDialog(boolean isCancelable) {
		showProgressDialog(isCancelable, null);
	}

	/**
	 * A null context falls back to the hosting activity. The dialog is built on the UI thread, so
	 * this method can be called from background threads. Each call replaces the progressDialog
	 * field with a new dialog.
	 */
	protected void showProgressDialog(final boolean isCancelable, Context context) {
		final Context finalContext = context == null ? getActivity() : context;
		this.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				progressDialog = new ProgressDialog(finalContext);

				progressDialog.setTitle(getString(R.string.loading_title));
				progressDialog.setMessage(getString(R.string.loading_text));
				progressDialog.setIndeterminate(false);
				// Back cannot dismiss the dialog. When isCancelable is true, the only way out is
				// the cancel button; otherwise the dialog stays until hideProgressDialog runs.
				progressDialog.setCancelable(false);
				if (isCancelable) {
					progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.LOC_CANCEL_BUTTON_TITLE),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// An AlertDialog button click also dismisses the progress
									// dialog. For this reason the confirmation's No button shows
									// it again.
									showCancelDownloadDialog();
								}
							});
				}

				progressDialog.show();

			}
		});
	}

	protected void hideProgressDialog() {
		this.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The field is cleared even when the dialog was not showing, so a later hide call
				// does nothing.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.hide();
					progressDialog.dismiss();
				}
				progressDialog = null;
			}
		});
	}

	protected void showCancelDownloadDialog() {
		cancelDownloadDialogIsShowing = true;
		new AlertDialog.Builder(getActivity()).setTitle(R.string.LOC_CANCEL_BUTTON_TITLE)
				.setMessage(getString(R.string.LOC_ARE_YOU_SURE_TITLE)).setInverseBackgroundForced(true)
				.setCancelable(false)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

					@SuppressWarnings("deprecation")
					public void onClick(DialogInterface dialogInterface, int i) {
						// Order matters: the progress dialog is removed, the sticky cancellation
						// is posted for the download side, and then the download prompt is offered
						// again.
						Log.d(TAG, "User wants to cancel initial content download");
						hideProgressDialog();
						EventBus.getDefault().postSticky(new InstallCancellationEvent());
						dialogInterface.dismiss();
						cancelDownloadDialogIsShowing = false;
						showInitialDownloadDialog();
					}
				}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

					@SuppressWarnings("deprecation")
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						cancelDownloadDialogIsShowing = false;
						// Re-shows the progress dialog that the cancel button dismissed. This
						// depends on progressDialog not having been cleared by hideProgressDialog
						// in the meantime.
						progressDialog.show();
					}
				}).show();
	}

}
