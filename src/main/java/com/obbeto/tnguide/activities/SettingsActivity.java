/*
 * Shows the guide's settings screen and starts the offline content download from it. On each
 * resume, the preferences are rebuilt from one of two XML screens chosen by the app type. A
 * language or measure change restarts the screen, and a language change also switches the default
 * locale. The download runs over EventBus: a ContentPackageDownloadEvent fetches update info on a
 * background thread and turns it into an install, update or version-check event. Installs answer
 * with success or failure events, which close the progress dialog kept in the shared
 * progressDialog field.
 */
package com.obbeto.tnguide.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.data.PersistentStorageHandler;
import com.obbeto.tnguide.data.StorageHelper;
import com.obbeto.tnguide.entities.AppUpdateInfo;
import com.obbeto.tnguide.entities.Language;
import com.obbeto.tnguide.events.AppUpdateInfoReceivedEvent;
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
import com.obbeto.tnguide.helpers.Constants;
import com.obbeto.tnguide.helpers.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as its own click listener for the delete and offline entries, and as the shared-preference
 * listener while the screen is resumed.
 */
public class SettingsActivity extends SherlockPreferenceActivity implements Preference.OnPreferenceClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
	
	String TAG = "SettingsActivity";
	Preference favPref, offlinePref;
	ListPreference languagePref, measurePref;
	CheckBoxPreference showFairsMapPref;
	/**
	 * Shared by the progress handler, the dialog helpers and the dialog buttons; null means no
	 * dialog exists, and hideProgressDialog resets it to null.
	 */
	ProgressDialog progressDialog;
	protected AlertDialog messageBox = null;
	/**
	 * True only while the cancel confirmation is open; the progress handler checks it so it does
	 * not rebuild or show the progress dialog on top of that confirmation.
	 */
	private boolean cancelDownloadDialogIsShowing;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so the bus stops delivering events to this
		// activity once it is destroyed.
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the onEventMainThread and onEventAsync methods below receive bus events from here
		// until onDestroy.
		EventBus.getDefault().register(this);

		if (getSupportActionBar() != null) {
			
			// Every app type except MESSEGUIDE_APP gets the plus icon; all types get the up arrow
			// and the upper-cased title.
			if(GuideApplication.appType != Constants.AppType.MESSEGUIDE_APP){
				getSupportActionBar().setIcon(R.drawable.plus_white);
			}
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(getString(R.string.LOC_SETTINGS).toUpperCase());
		}
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    
		// The screen layout depends on the app type. The language, measure and "delete_fav" keys
		// are cast and used without a null check, so both XML files must define them.
		// A return to the screen starts from an empty screen, so no entry is added twice.
		if (getPreferenceScreen() != null) getPreferenceScreen().removeAll();
		if(GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP){
			addPreferencesFromResource(R.xml.activity_settings);
		} else {
			addPreferencesFromResource(R.xml.activity_cc_settings);
		}
		
		// Entries and values are filled from the same loop, so index i of the titles matches index
		// i of the codes; an empty availableLanguages leaves the list with no choices.
		languagePref = (ListPreference) findPreference(getString(R.string.PREF_LOCALE_USER_CHOICE_KEY));
		languagePref.setTitle(getString(R.string.title_language).toUpperCase());
		
		ArrayList<String> languageTitles = new ArrayList<String>();
		ArrayList<String> languageAndroidCodes = new ArrayList<String>();
		
		for (Language language : GuideApplication.availableLanguages) {
			languageTitles.add(language.title);
			languageAndroidCodes.add(language.getAndroidCode(this));
		}
		
		CharSequence[] entries = languageTitles.toArray(new CharSequence[languageTitles.size()]);
		CharSequence[] values = languageAndroidCodes.toArray(new CharSequence[languageAndroidCodes.size()]);
		
		languagePref.setEntries(entries);
		languagePref.setEntryValues(values);
		
		
		if(GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP){
			// Looked up only for MESSEGUIDE_APP, whose screen is the one that holds this checkbox.
			showFairsMapPref = (CheckBoxPreference) findPreference(getString(R.string.PREF_SHOW_FAIRS_ON_MAP));
			showFairsMapPref.setTitle(getString(R.string.LOC_MESSEGUIDE_SHOW_FAIRS_BUTTON).toUpperCase());
		}
		
		measurePref = (ListPreference) findPreference(getString(R.string.PREF_MEASURE_UNIT_USER_CHOICE_KEY));
		measurePref.setTitle(getString(R.string.title_measure).toUpperCase());
		
		
		favPref = findPreference("delete_fav");
		favPref.setTitle(getString(R.string.LOC_RESET_FAVORITES).toUpperCase());
		favPref.setOnPreferenceClickListener(SettingsActivity.this);
		
		// Unlike the entries above, this key may be missing from the chosen XML, hence the null
		// check.
		offlinePref = findPreference("pref_offline");
		if(offlinePref != null){
			offlinePref.setTitle(getString(R.string.LOC_OFFLINE_MODE).toUpperCase());
			offlinePref.setOnPreferenceClickListener(SettingsActivity.this);
			
			/*
			 * the offline download entry is only kept for the cool cities app while online mode is on
			 */
			if(GuideApplication.appType != Constants.AppType.COOL_CITIES_APP || (GuideApplication.appType == Constants.AppType.COOL_CITIES_APP && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.PREF_ONLINE_MODE), false))){
				// The online-mode flag defaults to false when unset, so for COOL_CITIES_APP the
				// entry is removed until the flag has been stored as true.
				getPreferenceScreen().removePreference(offlinePref);
			}
		} 
		
		// getEntry returns the label that belongs to the stored value, so each summary shows the
		// current choice by name.
		languagePref.setSummary(languagePref.getEntry());
		measurePref.setSummary(measurePref.getEntry());
		
		//Set listener
        getPreferenceScreen().getSharedPreferences()
        	.registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void onPause() {
	    super.onPause();

	    // Pairs with the registration at the end of onResume, so changes are handled only while
	    // the screen is in the foreground.
	    getPreferenceScreen().getSharedPreferences()
	        .unregisterOnSharedPreferenceChangeListener(this);
	}
	
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if(key.equals(getString(R.string.PREF_LOCALE_USER_CHOICE_KEY))){
			languagePref.setSummary(languagePref.getEntry());
			
			Configuration config = getBaseContext().getResources()
					.getConfiguration();

			// Only the first two characters of the stored value become the language, so the value
			// must have at least two characters; for example, a value beginning "de" gives Locale
			// "de".
			Locale locale = new Locale(languagePref.getValue().substring(0, 2));
			Locale.setDefault(locale);
			config.locale = locale;
			// Updating the base context's resources makes later getString calls return text in the
			// new language.
			getBaseContext()
					.getResources()
					.updateConfiguration(
							config,
							getBaseContext().getResources()
									.getDisplayMetrics());
			
			Intent intent = getIntent();
		    // The overridden finish() sets a slide animation, and the (0, 0) call right after
		    // replaces it, so the restart shows no transition.
		    finish();
		    overridePendingTransition(0, 0);
		    startActivity(intent);
		    overridePendingTransition(0, 0);
		    
		    GuideApplication.languageChanged = true;
			
			
		} else if(key.equals(getString(R.string.PREF_MEASURE_UNIT_USER_CHOICE_KEY))){
			// The measure change restarts the screen the same way, but leaves the locale
			// unchanged.
			measurePref.setSummary(measurePref.getEntry());
			
			Intent intent = getIntent();
		    finish();
		    overridePendingTransition(0, 0);
		    startActivity(intent);
		    overridePendingTransition(0, 0);
		} else if(key.equalsIgnoreCase(getString(R.string.PREF_SHOW_FAIRS_ON_MAP))){
			
		}
	}
	
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		Log.d("PREFKEY", preference.getKey());
		if (preference.getKey().equals("delete_fav")){
			// The delete button clears the cached favorites and the tour; the other settings stay.
			new AlertDialog.Builder(SettingsActivity.this)
			.setTitle(R.string.LOC_RESET_FAVORITES_DIALOG)
			.setPositiveButton(R.string.LOC_DELETE_BUTTON,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
					
							// Passes the application's base context, so the clear does not depend
							// on this activity.
							PersistentStorageHandler.clearCachedFavoriteList(getApplication().getBaseContext());
							
							dialog.dismiss();
						}
									})
			.setNegativeButton(R.string.LOC_CANCEL_BUTTON_TITLE,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).show();
		} else if (preference.getKey().equals("pref_offline")){
			showInitialDownloadDialog();
		}
		
		// Returning false reports the click as not consumed, which leaves the framework's default
		// handling in place.
		return false;
	}
	
	@Override
    public void finish() {
        super.finish();
        // Every finish of this activity, including the restarts above, first gets this slide-out
        // animation.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case android.R.id.home:
				finish();
		        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				return true;
			default:
			return super.onOptionsItemSelected(item);
		}
	}
    
	protected GuideApplication getGuideApplication() {
        return (GuideApplication) getApplication();
	}
	
	/**
	 * Builds the download prompt for the current app type, and appends the second message part for
	 * every type. OK turns online mode off and starts the download, Later turns online mode on,
	 * and Back closes the settings screen.
	 */
	private void showInitialDownloadDialog() {
		
		String downloadMsg;
		if (GuideApplication.appType == Constants.AppType.COOL_CITIES_APP) {
			String premiumCityName = "";
			
			boolean premiumDownload = getGuideApplication().isPremium;
			// For premium users, the premium affix is put into the placeholder of the cool-cities
			// text.
			if (premiumDownload == true)
				premiumCityName = getString(R.string.download_content_premium_affix);
			
			downloadMsg = String.format(getString(R.string.download_content_settings_cc_text), premiumCityName);
		} else if (GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP) {
			downloadMsg = getString(R.string.download_content_needed_mg_text);
		} else {
			downloadMsg = getString(R.string.download_content_needed_default_text);
		}	
		
		downloadMsg += "\n\n" + getString(R.string.download_content_message_part_two);
		
		messageBox = new AlertDialog.Builder(SettingsActivity.this)
		.setTitle(R.string.download_content_needed_title)
		.setMessage(downloadMsg)
		.setInverseBackgroundForced(true)
		.setCancelable(true)
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            	finish();
            }
        })
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					// commit() writes the flag at once, before the download is started.
					PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit().putBoolean(SettingsActivity.this.getString(R.string.PREF_ONLINE_MODE), false).commit();
					initInitialContentDownload();
					dialogInterface.dismiss();
				}
		})
		.setNegativeButton(R.string.LOC_LATER_BUTTON_TITLE, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit().putBoolean(SettingsActivity.this.getString(R.string.PREF_ONLINE_MODE), true).commit();
				dialogInterface.dismiss();
			}
		})
		.show();
	}
	
	/**
	 * Shows a progress dialog with a Cancel button, then posts the download request for city id 1
	 * in "Installation" mode. onEventAsync(ContentPackageDownloadEvent) receives it on a
	 * background thread.
	 */
	private void initInitialContentDownload(){
		
		showProgressDialog(true);
		
		EventBus.getDefault().postSticky(new ContentPackageDownloadEvent(1L, "Installation"));
	}
	
	/**
	 * Updates the progress dialog on the main thread. Events for any city id other than 1 are only
	 * logged.
	 */
	public void onEventMainThread(InstallProgressEvent event) {
		Long cityId = event.getCityId();
		int current = event.getCurrent();
		int max = event.getMax();
		String part = event.getPart();
		
		if (1L != cityId.longValue()) {
			Log.d(TAG, "Ignoring update because given cityId=" + cityId + " doesn't match selectedCity.id=1");
		} else {
			Log.d(TAG, "onInstallProgress with " + current + "/" + max);
			
			// A missing or hidden dialog is replaced unless the cancel confirmation is open,
			// because showing a new one would cover that confirmation.
			if (progressDialog == null || (!progressDialog.isShowing() && !cancelDownloadDialogIsShowing)) {
				Log.w(TAG, "ProgressDialog is not defined or visible. Rebuilding it.");
				progressDialog = new ProgressDialog(this);
			}
			
			// Both sizes are divided by 1.048576 and truncated before formatting; for example,
			// current 2,097,152 becomes 2,000,000.
			String value = StringUtils.humanReadableByteCount((long) (current / 1.048576), true);
			String valueMax = StringUtils.humanReadableByteCount((long) (max / 1.048576), true);
			
			// A max of 0 means the total size is unknown, so the dialog only spins and shows the
			// size loaded so far.
			if (max == 0) {
				progressDialog.setIndeterminate(true);
				progressDialog.setMessage(getString(R.string.loading_size, value));
			} else {
				/*
				 * an indeterminate dialog is rebuilt as a horizontal progress dialog
				 */
				if (progressDialog.isIndeterminate()) {
					progressDialog.dismiss();
					progressDialog = new ProgressDialog(this);
					progressDialog.setTitle(R.string.loading_title);
					progressDialog.setIndeterminate(false);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					// Back cannot close this dialog; the only way out is the Cancel button, which
					// asks for confirmation first.
					progressDialog.setCancelable(false);
	                progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.LOC_CANCEL_BUTTON_TITLE), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showCancelDownloadDialog();
						}
	                });
				}
				
				// An event whose current exceeds max changes nothing in the dialog.
				if (current <= max) {
					if (part.equalsIgnoreCase("Downloading")) {
						progressDialog.setProgress(current);
						progressDialog.setMax(max);
						progressDialog.setMessage(getString(R.string.loading_size_of, value, valueMax));
						progressDialog.setSecondaryProgress(0);
					} else if (part.equalsIgnoreCase("Unzip")) {
						// getButton can return null, for example before the dialog has been shown,
						// hence the check. Hiding the button stops the unpacking step from being
						// cancelled.
						Button cancelButton = progressDialog.getButton(ProgressDialog.BUTTON_NEGATIVE);
						if (cancelButton != null) {
							cancelButton.setEnabled(false);
							cancelButton.setVisibility(View.GONE);
						}
						
						progressDialog.setProgress(current);
						progressDialog.setMax(max);
						progressDialog.setMessage(getString(R.string.unzip_size));
						progressDialog.setSecondaryProgress(50);
					}
					
					// The dialog is shown only for the "Downloading" and "Unzip" parts, or for any
					// other part once a known total has been seen, and again only if no cancel
					// confirmation is open.
					if (!progressDialog.isShowing() && !cancelDownloadDialogIsShowing) {
						progressDialog.show();
					}
				}
			}
		}
	}
	
	
	
	/**
	 * Runs on a background thread, so fetching the update info does not block the UI. The event's
	 * mode picks the follow-up event; a missing info or an unknown mode leads to an
	 * InstallFailureEvent posted as sticky, which stays on the bus after delivery.
	 */
	public void onEventAsync(ContentPackageDownloadEvent event) {
		Log.d("ONEVENTASYNC", "ContentPackageDownloadEvent");
		
		GuideApplication application = getGuideApplication();
		AppUpdateInfo appUpdateInfo = application.getAppUpdateInfo(event.getMode());
		
		if (appUpdateInfo == null) {
			Log.e(TAG, "Couldn't retrieve ContentPackageInfo from server.");
			EventBus.getDefault().postSticky(new InstallFailureEvent(event.getCityId(), event.getMode()));
		} else if ("Installation".equals(event.getMode())) {
			Log.d(TAG,"");
			EventBus.getDefault().post(new ContentPackageInstallEvent(appUpdateInfo, event.getCityId()));
		} else if ("Update".equals(event.getMode())) {
			EventBus.getDefault().post(new ContentPackageUpdateEvent(appUpdateInfo, event.getCityId()));
		} else if ("Version check".equals(event.getMode())) {
			EventBus.getDefault().post(new AppUpdateInfoReceivedEvent(appUpdateInfo, event.getCityId()));
		} else {
			Log.e(TAG,"Unknown install mode in ContentPackageDownloadEvent.");
			EventBus.getDefault().postSticky(new InstallFailureEvent(event.getCityId(), event.getMode()));
		}
	}
	
	
	/**
	 * Does nothing unless checkInstall() is true. Otherwise it ends the update check at once, or,
	 * when a newer package exists, asks the user with the total download size.
	 */
	public void onEventMainThread(final AppUpdateInfoReceivedEvent event) {
		if (getGuideApplication().checkInstall() == true) {
			final AppUpdateInfo appUpdateInfo = event.getAppUpdateInfo();
			
			if (appUpdateInfo == null) {
				Log.e(TAG, "Could not retrieve AppUpdateInfo from server.");
				EventBus.getDefault().postSticky(new UpdateCheckDoneEvent());
			} else {
				StorageHelper storage = new StorageHelper(getApplicationContext());
				
				boolean isUpdate = true;
				boolean isDone = false;

				// isUpdate = true makes the version, package list and size sum below refer to the
				// update packages, filtered by the premium flag.
				Float latestVersion = appUpdateInfo.getLastVersionName(isUpdate, getGuideApplication().isPremium);
				
				if (appUpdateInfo.getFilePackagesFiltered(isUpdate, getGuideApplication().isPremium) == null) {
					Log.d(TAG, "AppUpdateInfoReceivedEvent: List of update files is empty. Nothing to upgrade.");
					isDone = true;
				} else if (latestVersion == null) {
					Log.d(TAG, "AppUpdateInfoReceivedEvent: Could not load get version number from update files.");
					isDone = true;
				} else if (!storage.isOfflineVersionOutdated(1L, latestVersion)) {
					Log.d(TAG, "AppUpdateInfoReceivedEvent: Offline version is not outdated.");
					isDone = true;
				}
				
				if (isDone == true) {
					EventBus.getDefault().postSticky(new UpdateCheckDoneEvent());
				} else {
					messageBox = new AlertDialog.Builder(SettingsActivity.this)
						.setTitle(R.string.update_available_title)
						.setMessage(getString(R.string.update_available_text, StringUtils.humanReadableByteCount(appUpdateInfo.getPackagesFilesizeSum(isUpdate, getGuideApplication().isPremium).longValue(), true)))
						.setInverseBackgroundForced(true)
						.setCancelable(false)
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int i) {
								Log.d(TAG, "User wants to update the content pack");
								
								dialogInterface.dismiss();
								// Passing false gives a dialog with no Cancel button, so an
								// accepted update cannot be cancelled from here.
								showProgressDialog(false);
								EventBus.getDefault().post(new ContentPackageUpdateEvent(appUpdateInfo, event.getCityId()));
								messageBox = null;
							}
					})
					.setNegativeButton(android.R.string.no, getCancelUpdateListener())
					.show();
				}
			}
		}
	}
	
	
	/**
	 * Shared No handler for the update prompt: it ends the update check without downloading and
	 * clears messageBox.
	 */
	private DialogInterface.OnClickListener getCancelUpdateListener() {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				Log.w(TAG, "User declines the update of the content pack");
				
				EventBus.getDefault().postSticky(new UpdateCheckDoneEvent());
				dialogInterface.dismiss();
				messageBox = null;
			}
		};
	}
	
	/**
	 * Both async handlers pass a mode string to handleContentPackageInstall. That string comes
	 * back in the success or failure event and decides the follow-up there.
	 */
	public void onEventAsync(ContentPackageInstallEvent event) {
		if (event == null || event.getAppUpdateInfo() == null) {
			Log.e(TAG, "ContentPackageInstallEvent could not be read.");
		} else {
			handleContentPackageInstall(event.getAppUpdateInfo(), "Installation");
		}
	}
	
	public void onEventAsync(ContentPackageUpdateEvent event) {
		if (event == null || event.getAppUpdateInfo() == null) {
			Log.e(TAG, "ContentPackageUpdateEvent could not being read.");
		} else {
			handleContentPackageInstall(event.getAppUpdateInfo(), "Update");
		}
	}
	
	/**
	 * Installs on the calling background thread and always reports city id 1; success is posted
	 * normally, failure as sticky.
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
	 * Ends the update check, resets the application data only after an "Update", then posts
	 * SetupStartEvent and closes the progress dialog.
	 */
	public void onEventMainThread(InstallSuccessEvent event) {
		Log.d(TAG, "onInstallSuccess");
		
		EventBus.getDefault().postSticky(new UpdateCheckDoneEvent());
		
		if (event.mode.equals("Update")) {
			getGuideApplication().resetData();
		}
		
		EventBus.getDefault().post(new SetupStartEvent());
		
		hideProgressDialog();
	}
	
	public void onEventMainThread(InstallFailureEvent event){

		if (event == null || event.getMode() == null) {
			Log.e(TAG, "InstallFailureEvent could not be read.");
		} else if (EventBus.getDefault().getStickyEvent(InstallCancelledEvent.class) != null) {
			Log.d(TAG, "installation cancelled on purpose, not showing error message");
			EventBus.getDefault().removeStickyEvent(InstallCancelledEvent.class);
			return;
		}
		
		// When checkInstall() reports true, the failure is treated as non-fatal and only the
		// update check is ended. Either way the progress dialog closes.
		hideProgressDialog();
		if(getGuideApplication().checkInstall()){
			Log.w(TAG, "non-essential update or update check failed. app content present. ignoring.");
			EventBus.getDefault().postSticky(new UpdateCheckDoneEvent());
		} else {
			Log.e(TAG, "install failure!");
			
			// Shown when no content is installed: Download now restarts the install, Later
			// switches to online mode, and Back closes the settings screen.
			messageBox = new AlertDialog.Builder(SettingsActivity.this)
					.setTitle(R.string.LOC_DOWNLOAD_INTERRUPTED_TITLE)
					.setMessage(R.string.LOC_DOWNLOAD_INTERRUPTED_MSG)
					.setPositiveButton(R.string.LOC_DOWNLOAD_NOW_BUTTON_TITLE, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							initInitialContentDownload();
							
							dialogInterface.dismiss();
						}
					})
					.setNegativeButton(R.string.LOC_LATER_BUTTON_TITLE, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit().putBoolean(SettingsActivity.this.getString(R.string.PREF_ONLINE_MODE), true).commit();
							
							dialogInterface.dismiss();
						}
					})
					.setCancelable(true)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					})
					.show();
		}
	}
	
	
	protected void showProgressDialog(boolean isCancelable) {
		showProgressDialog(isCancelable, null);
	}
	
	/**
	 * Posts to the UI thread, so background handlers can call it too; with a null context, the
	 * dialog is built on this activity.
	 */
	protected void showProgressDialog(final boolean isCancelable, Context context) {
		final Context finalContext = (context == null) ? this : context;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog = new ProgressDialog(finalContext);
				progressDialog.setTitle(getString(R.string.loading_title));
				progressDialog.setMessage(getString(R.string.loading_text));
				progressDialog.setIndeterminate(false);
				// Back cannot close the dialog; a Cancel button is added only when isCancelable is
				// true.
				progressDialog.setCancelable(false);
				
				if (isCancelable == true) {
					progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.LOC_CANCEL_BUTTON_TITLE), new DialogInterface.OnClickListener() {
						@Override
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
	 * Runs on the UI thread and sets the field to null, so a later progress event with a known
	 * total builds and shows a fresh dialog.
	 */
	protected void hideProgressDialog() {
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
	
	protected void showCancelDownloadDialog() {
		// Set before the confirmation appears, so progress events arriving meanwhile leave the
		// progress dialog hidden.
		cancelDownloadDialogIsShowing = true;
		
		new AlertDialog.Builder(SettingsActivity.this)
			.setTitle(R.string.LOC_CANCEL_BUTTON_TITLE)
			.setMessage(getString(R.string.LOC_ARE_YOU_SURE_TITLE))
			.setInverseBackgroundForced(true)
			.setCancelable(false)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					Log.d(TAG, "User wants to cancel initial content download");
					
					hideProgressDialog();
					// Posted as sticky, so the cancellation stays on the bus after it is
					// delivered.
					EventBus.getDefault().postSticky(new InstallCancellationEvent());
					
					dialogInterface.dismiss();
					
					cancelDownloadDialogIsShowing = false;

					// Takes the user back to the offline download prompt, where Later or Back ends
					// the flow.
					showInitialDownloadDialog();
				}
			})
			.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					
					dialogInterface.dismiss();
					
					cancelDownloadDialogIsShowing = false;
					// Declining re-shows the same progress dialog, unless the download ended
					// meanwhile.
					if (progressDialog != null) {
						progressDialog.show();
					}
				}
			})
			.show();
	}
}
