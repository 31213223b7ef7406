package com.obbeto.tnguide.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.data.DataHandlerOnline;
import com.obbeto.tnguide.data.StorageHelper;
import com.obbeto.tnguide.fragments.DynamicSubmenuFragment;
import com.obbeto.tnguide.fragments.GuideFragment;
import com.obbeto.tnguide.fragments.MainMenuFragment;
import com.obbeto.tnguide.fragments.MesseGuideMainMenuFragment;
import com.obbeto.tnguide.helpers.AndroidUtils;
import com.obbeto.tnguide.helpers.Constants;

import java.io.File;
import java.util.Locale;

/**
 * Base activity for all guide screens. It fixes the orientation, listens for the restart broadcast
 * so every open screen can be closed at once, and holds the shared image, video, navigation and
 * fragment helpers.
 */
public class GuideActivity extends SherlockFragmentActivity implements View.OnClickListener {
	/**
	 * Helper BroadcastReceiver for killing (closing) all UI activities.
	 */
	protected KillReceiver killReceiver;
	public static String VERSION = "0.1 beta";
	final String TAG = getClass().getName();
	public Menu menu;

	protected GuideApplication getGuideApplication() {
		return (GuideApplication) getApplication();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A subclass returning -1 keeps the orientation from the manifest or the system.
		if (getActivityOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
			setRequestedOrientation(getActivityOrientation());
		}
		// init broadcast receiver for restart app command
		killReceiver = new KillReceiver();
		// restartApp sets the same action and type on its intent. The filter only matches when
		// both agree, so change them together.
		registerReceiver(killReceiver,
				IntentFilter.create("KEY_RESTART_APP_KILL_BROADCAST", "content://KEY_RESTART_APP_KILL_BROADCAST"));
		// add home as up button to actionbar only if 2nd level activity
		if (!(getClass().equals(StartActivity.class)) && !(getClass().equals(PoiFilterActivity.class))
				&& !(getClass().equals(PoiFilterRangeActivity.class))
				&& !(getClass().equals(PoiFilterMultipleChoiceActivity.class)))
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		try {
			loadVersionInfo();
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "VersionInfo could not be retrieved from manifest.");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregister restart app kill intent broadcast receiver
		if (killReceiver != null)
			unregisterReceiver(killReceiver);
	}

	/**
	 * Called when the activity has the focus again
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// StartActivity keeps its own background and action bar and never triggers a restart
			// here, because it is the screen restartApp returns to.
			if (!(this instanceof StartActivity)) {
				if (GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP) {
					findViewById(android.R.id.content).setBackgroundColor(getResources().getColor(R.color.black_semitrans));
				} else {
					// Alpha 170 of 255, about two thirds opaque black, is used for both the
					// content background and the action bar.
					Integer colorint = Color.argb(170, 0, 0, 0);
					findViewById(android.R.id.content).setBackgroundColor(colorint);
					getSupportActionBar().setIcon(R.drawable.plus_white);
					getSupportActionBar().setTitle("");
					getSupportActionBar().setDisplayShowCustomEnabled(true);
					getSupportActionBar().setBackgroundDrawable(new ColorDrawable(colorint));
				}
				// it may happen that the app is sunken down by system due to low memory.
				// so when activity is re-created, restore data and gui stuff
				if (!(this.getClass().equals(StartActivity.class))) {
					// A null or empty colorList is taken as the sign that the process was
					// recreated and the app data is gone. restartApp reloads the data and rebuilds
					// the UI from StartActivity.
					if ((getGuideApplication().colorList == null) || (getGuideApplication().colorList.size() == 0)) {
						Log.i(TAG, "re-reading app data after long background state");
						restartApp();
					}
				}
			}
		} catch (NullPointerException e) {
			// Too problematic to find out if view is available - just fail silently
		}
	}

	/**
	 * will restart the whole ui by restarting start activity and kill all other uis.
	 */
	public void restartApp() {
		// The kill broadcast goes out first so every registered activity, this one included,
		// finishes. The data is then reset and reloaded before StartActivity is launched with
		// CLEAR_TOP.
		Intent cleanupIntent = new Intent("KEY_RESTART_APP_KILL_BROADCAST");
		cleanupIntent.setType("content://KEY_RESTART_APP_KILL_BROADCAST");
		sendBroadcast(cleanupIntent);
		getGuideApplication().resetData();
		getGuideApplication().setup();
		Intent startIntent = new Intent(this, StartActivity.class);
		startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(startIntent);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	public boolean onOptionsItemSelected(MenuItem menuitem) {
		boolean handled = false;
		switch (menuitem.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(menuitem);
			break;
		}
		return handled;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-applies the user-chosen locale after each configuration change, because the new
		// configuration carries the system locale.
		if (getGuideApplication().getOverrideLocale() != null) {
			newConfig.locale = getGuideApplication().getOverrideLocale();
			Locale.setDefault(getGuideApplication().getOverrideLocale());

			getBaseContext().getResources().updateConfiguration(newConfig,
					getBaseContext().getResources().getDisplayMetrics());
		}
	}

	/**
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// The application's billing helper gets the result first. Only results it does not claim
		// go on to super and from there to the fragments.
		if (getGuideApplication().mHelper != null
				&& getGuideApplication().mHelper.handleActivityResult(requestCode, resultCode, data)) {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * sets com.obbeto.tnguide.activities.GuideActivity.VERSION according to app version
	 * specified in manifest.
	 * 
	 * @throws PackageManager.NameNotFoundException
	 */
	private void loadVersionInfo() throws PackageManager.NameNotFoundException {
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// VERSION is static, so every instance writes the same shared value. Appending ""
			// turns a null versionName into the string "null".
			VERSION = pinfo.versionName;
			VERSION += "";
		} catch (NullPointerException e) {
			Log.w(TAG, "Could not find PackageName (=null)");
		}
	}

	/**
	 * tries to find image in storage
	 * 
	 * @return if image exists on storage
	 **/
	public static boolean doesImageFileExistOnStorage(Context context, final String imagename) {
		boolean result = false;
		// A null or empty name counts as absent, and so does a zero-length file.
		if ((imagename != null) && (!"".equalsIgnoreCase(imagename))) {
			StorageHelper storageHelper = new StorageHelper(context);
			File file = storageHelper.getImageAsset(imagename);
			if (file.exists() && file.length() > 0) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * tries to find file in storage. If the file is not currently on
	 * storage, it will be downloaded from server and saved on storage
	 * for future use.
	 * 
	 * @return the file handle
	 **/
	public static File getImageFileFromStorage(Context context, final String imagename) {
		File result = null;
		if ((imagename != null) && (!"".equalsIgnoreCase(imagename))) {
			Log.d("IMAGEF", imagename);
			StorageHelper storageHelper = new StorageHelper(context);
			File file = storageHelper.getImageAsset(imagename);
			// Only existence is checked, so a zero-length file is not fetched again. The handle is
			// returned whether or not the file exists afterwards.
			if (!file.exists()) {
				DataHandlerOnline dataHandlerOnline = new DataHandlerOnline(context);
				dataHandlerOnline.getOnlineFileAndSave("imgs/" + imagename, file);
			}
			result = file;
		}
		return result;
	}
	
	/**
	 * Checks if image is readable from storage
	 * 
	 * @return true, if image is readable from storage
	 **/
	public static boolean doesBitmapDrawableExistOnStorage(Context context, final String imagename) {
		// The name goes to StorageHelper with no null or empty check.
		StorageHelper storageHelper = new StorageHelper(context);
		File file = storageHelper.getImageAsset(imagename);
		return file.canRead();
	}

	/**
	 * tries to find image in storage and returns the image as a bitmap. If the
	 * image is not currently on storage, it will be downloaded from server and
	 * saved on storage for future use.
	 * 
	 * @return the bitmap
	 **/
	public static BitmapDrawable getBitmapDrawableFromStorage(Context context, final String imagename) {
		BitmapDrawable result = null;
		File file = null;
		if ((imagename != null) && (!"".equalsIgnoreCase(imagename))) {
			Log.d("IMAGE", imagename);
			StorageHelper storageHelper = new StorageHelper(context);
			file = storageHelper.getImageAsset(imagename);
			// Readability is checked here rather than existence, so an unreadable file is fetched
			// again.
			if (!doesBitmapDrawableExistOnStorage(context, imagename)) {
				Log.d("IMAGE", imagename + " not exists");
				DataHandlerOnline dataHandlerOnline = new DataHandlerOnline(context);
				dataHandlerOnline.getOnlineFileAndSave("imgs/" + imagename, file);
			}
		} else {
			// No imagename
			return result;
		}
		// If the file is still unreadable, the method returns null instead of trying to decode it.
		if (!file.canRead()) {
			return result;
		}
		try {
			// The context must be an Activity to read the display metrics. If the cast fails after
			// decoding, the decoded image is still returned, but without a target density.
			result = (BitmapDrawable) BitmapDrawable.createFromPath(file.getAbsolutePath());
			if (result != null) {
				DisplayMetrics dm = new DisplayMetrics();
				((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Scales the bitmap to the screen's density so it keeps its intended size on
				// screen.
				result.setTargetDensity(dm);
			}
		} catch (OutOfMemoryError e) { // may be fired if image file is broken
			Log.e(GuideActivity.class.getName(), e.getMessage());
		} catch (ClassCastException cce) {
			Log.e(GuideActivity.class.getName(), "Context error [message=" + cce.getMessage() + "]");
		}

		if (result == null) {
			Log.e(GuideActivity.class.getName(), "Could not open image '" + file.getAbsolutePath() + "'");
		}
		return result;
	}


	/**
	 * returns the given thumbnail name, or null if it is empty
	 * 
	 * @return thumbnail
	 */
	public static String getThumbnail(Context context, String thumb) {
		String result = null;
		// Only the empty string is mapped to null. A null thumb passes through unchanged as null.
		if ("".equalsIgnoreCase(thumb)) {
			Log.e(GuideActivity.class.getName(), "Missing POI thumbnail!");
			result = null;
		} else {
			result = thumb;
		}
		return result;
	}

	/**
	 * tries to find file in storage. If the file is not currently on
	 * storage, it will be downloaded from server and saved on storage
	 * for future use.
	 * 
	 * @return the file handle
	 **/
	public static File getVideoFileFromStorage(Context ctx, final String videoName) {
		File result = null;
		if ((videoName != null) && (!"".equalsIgnoreCase(videoName))) {
			StorageHelper storageHelper = new StorageHelper(ctx);
			File file = storageHelper.getVideoAsset(videoName);
			// Same rule as for images, but downloaded from the "videos/" path.
			if (!file.exists()) {
				DataHandlerOnline dataHandlerOnline = new DataHandlerOnline(ctx);
				dataHandlerOnline.getOnlineFileAndSave("videos/" + videoName, file);
			}
			result = file;
		}
		return result;
	}

	/**
	 * starts a new activity with the given intent.
	 * 
	 * @param intent the intent to start
	 */
	protected void gotoIntent(final Intent intent) {
		// The application context is only used to build the intent. The start itself goes through
		// this activity, so no NEW_TASK flag is needed.
		gotoIntent(getApplicationContext(), intent, null, 0);
	}

	/**
	 * starts a new activity of the given class.
	 * 
	 * @param intent the intent to start
	 */
	protected void gotoIntent(final Class<?> intent) {
		gotoIntent(getApplicationContext(), intent, null, 0);
	}

	/**
	 * starts a new activity of the given class.
	 * 
	 * @param intent the intent to start
	 */
	protected void gotoIntent(final Context ctx, final Class<?> intent) {
		gotoIntent(ctx, intent, null, 0);
	}

	/**
	 * starts a new activity of the given class.
	 * 
	 * @param intent the intent to start
	 */
	protected void gotoIntent(final Context ctx, final Class<?> intent, final int iFlag) {
		gotoIntent(ctx, intent, null, iFlag);
	}

	/**
	 * starts a new activity of the given class.
	 * 
	 * @param intent the intent to start
	 * @param extras extras to pass with that intent
	 */
	protected void gotoIntent(final Context ctx, final Class<?> intent, final Bundle extras) {
		gotoIntent(ctx, intent, extras, 0);
	}

	/**
	 * starts a new activity of the given class.
	 * 
	 * @param intent the intent to start
	 * @param extras extras to pass with that intent
	 * @param iFlag Set special flags controlling how this intent is handled.
	 *            A useful flag is for example
	 *            'Intent.FLAG_ACTIVITY_CLEAR_TOP' for clearing the backstack for
	 *            that activity
	 */
	protected void gotoIntent(final Context ctx, final Class<?> intent, final Bundle extras, final int iFlag) {
		Log.d(TAG, "Starting new activity " + intent.getSimpleName());
		Intent i = new Intent(ctx, intent);
		gotoIntent(ctx, i, extras, iFlag);
	}

	/**
	 * starts a new intent in Main Thread
	 * 
	 * @param nextIntent
	 * @param extras
	 * @param intentFlags
	 */
	public void gotoIntent(final Context ctx, final Intent nextIntent, final Bundle extras, final int intentFlags) {
		// Posted to the UI thread so worker threads can navigate. The transition must be set right
		// after startActivity to take effect.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// extras ?
				if (extras != null) {
					nextIntent.putExtras(extras);
				}
				// flags ?
				if (intentFlags > 0) {
					nextIntent.setFlags(intentFlags);
				}
				// goto
				startActivity(nextIntent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});
	}

	/**
	 * finishes this activity and fires override animation task
	 */
	@Override
	public void finish() {
		// Every finish, the up button included, slides back with the reverse animation.
		super.finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	/**
	 * overrides the regular back press and fires the animation
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	/**
	 * Checks if the device is connected via at least one type of the system
	 * connectivity such as wifi or mobile
	 * 
	 * @return true, if a wifi or mobile connection is established
	 */
	public boolean isOnline() {
		boolean result = false;
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo;
		netInfo = cm.getAllNetworkInfo();
		// A null array is treated as no networks at all.
		if (netInfo == null) {
			netInfo = new NetworkInfo[0];
		}
		for (NetworkInfo ni : netInfo) {
			// Type names are compared case-insensitively. Any type other than WIFI or MOBILE never
			// counts as online.
			if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
				if (ni.isConnected()) {
					haveConnectedWifi = true;
				}
			} else if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
				if (ni.isConnected()) {
					haveConnectedMobile = true;
				}
			}
		}
		if (haveConnectedWifi || haveConnectedMobile) {
			result = true;
		}
		return result;
	}

	@Override
	public void onClick(View view) {
		// some default handling for button clicks could be placed here. But most handling is done in fragments.
		Log.w(TAG, "onClick called on activity but it's not handled within it.");
	}


	/**
	 * On tablet devices, this method returns 6
	 * (<code>ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE</code>), i.e.
	 * landscape orientation following the sensor. On phone devices, it returns 1
	 * (<code>ActivityInfo.SCREEN_ORIENTATION_PORTRAIT</code>), i.e.
	 * portrait orientation. If this returns -1, setRequestedOrientation is not
	 * explicitly called in onCreate.
	 * 
	 * @return 6 (<code>ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE</code>), or 1
	 *         (<code>ActivityInfo.SCREEN_ORIENTATION_PORTRAIT</code>)
	 */
	protected int getActivityOrientation() {
		// Subclasses override this and return -1 to skip setRequestedOrientation.
		if (AndroidUtils.isTabletDevice(this)) {
			return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
		} else {
			return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
	}

	/**
	 * Passes given Fragment as next dynamic fragment content
	 * @param fragment
	 */
	protected int displayFragment(GuideFragment fragment,  Constants.FRAGMENT_POSITION position) {
		return displayFragment(fragment,  position, 0);
	}

	/**
	 * Passes given Fragment as next dynamic fragment content
	 * @param fragment
	 * @param backStackId
	 */
	protected int displayFragment(GuideFragment fragment,  Constants.FRAGMENT_POSITION position, int backStackId) {
		// Multi-column mode is detected from the layout: only layouts with a second column contain
		// fragment_column_2.
		boolean isMultiColumnMode = isMultiColumnMode();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		int containerId = R.id.fragment_column_1;
		Fragment tempFrag = null;
		// multicolumn mode? 
		if (isMultiColumnMode) {
			if (position == null) {
				// convenience for phone screen simulation, when on multiscreen
				position = Constants.FRAGMENT_POSITION.LEFT;
			}
			// check if duplicate fragment is added at same position
			tempFrag = fragmentManager.findFragmentByTag(position.name());
			// A repeated request for the same fragment class at LEFT or MIDDLE is ignored and
			// returns 0 instead of a commit id. RIGHT and DynamicSubmenuFragment are always
			// replaced.
			if (!Constants.FRAGMENT_POSITION.RIGHT.equals(position) && (tempFrag != null && tempFrag.getClass().equals(fragment.getClass()) && !tempFrag.getClass().equals(DynamicSubmenuFragment.class)) && !tempFrag.isDetached()) {
				Log.d(TAG, "Fragment is already loaded at this position. Ignoring call.");
				return 0;
			}
			switch (position) {
			case LEFT:
				containerId = R.id.fragment_column_1;
				// Showing something in the left column clears the middle and right columns, so
				// deeper columns never outlive their parent.
				tempFrag = fragmentManager.findFragmentByTag(Constants.FRAGMENT_POSITION.MIDDLE.name());
				if (tempFrag != null) {
					fragmentTransaction.remove(tempFrag);
				}
				tempFrag = fragmentManager.findFragmentByTag(Constants.FRAGMENT_POSITION.RIGHT.name());
				if (tempFrag != null) {
					fragmentTransaction.remove(tempFrag);
				}
				// A backStackId of 0 clears the whole back stack. A nonzero id pops down to that
				// entry and keeps it. The pop is queued before this transaction is committed, so
				// it runs first.
				if (backStackId == 0) {
					// backstack is reverted to the very beginning
					fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				} else {
					// backstack is reverted to the first occuranece of given fragment
					fragmentManager.popBackStack(backStackId, 0);
				}

				break;
			case MIDDLE:
				containerId = R.id.fragment_column_2;
				tempFrag = fragmentManager.findFragmentByTag(Constants.FRAGMENT_POSITION.RIGHT.name());
				if (tempFrag != null) {
					fragmentTransaction.remove(tempFrag);
				}
				if (backStackId == 0) {
					// backstack is reverted to the very beginning
					fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				} else {
					// backstack is reverted to the first occuranece of given fragment
					fragmentManager.popBackStack(backStackId, 0);
				}

				break;
			case RIGHT:
				containerId = R.id.fragment_column_3;
				// The back stack is popped only when the right column is occupied.
				// popBackStackImmediate runs synchronously, before the new transaction is built
				// further.
				tempFrag = fragmentManager.findFragmentByTag(Constants.FRAGMENT_POSITION.RIGHT.name());
				if (tempFrag != null) {
					fragmentTransaction.remove(tempFrag);
					if (backStackId == 0) {
						// only the top backstack entry is popped
						fragmentManager.popBackStackImmediate();
					} else {
						// backstack is reverted to the first occuranece of given fragment
						fragmentManager.popBackStackImmediate(backStackId, 0);
					}
				}
				break;
			}
		} else {
			// In single-column mode everything goes to column 1 under the tag LEFT.
			position = Constants.FRAGMENT_POSITION.LEFT;
		}
		// if Messeguide main menu => disable home button/up mark
		boolean enableHome = true;
		if (fragment instanceof MesseGuideMainMenuFragment) {
			enableHome = false;
		}
		try {
			getSupportActionBar().setDisplayHomeAsUpEnabled(enableHome);
			getSupportActionBar().setHomeButtonEnabled(enableHome);
		} catch (NullPointerException e) {
			// action bar might not exist -> ignore
			Log.i(TAG, "Could not setup action bar");
		}
		if (isMultiColumnMode) {
			// The enter, exit and pop animations are mirrored between the two modes.
			fragmentTransaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out, R.anim.push_right_in, R.anim.push_left_out);
		} else {
			fragmentTransaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out, R.anim.push_left_in, R.anim.push_right_out);
		}
		// The position name is the tag that findFragmentByTag above relies on to find what each
		// column holds.
		fragmentTransaction.replace(containerId, fragment, position.name());
		// main menu fragments and left column fragments in multicolumn mode are not added to the backstack
		if (GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP) {
			if (!(fragment instanceof MesseGuideMainMenuFragment)&& !(isMultiColumnMode && position.equals(Constants.FRAGMENT_POSITION.LEFT))) {
				fragmentTransaction.addToBackStack(null);
			}
		} else {
			if (!(fragment instanceof MainMenuFragment) && !(isMultiColumnMode && position.equals(Constants.FRAGMENT_POSITION.LEFT))) {
				fragmentTransaction.addToBackStack(null);
			}
		}
		// Set before commit, because commit runs asynchronously and the fragment reads the value
		// once it is attached.
		fragment.currentPosition = position;
		// The state-loss variant can run after onSaveInstanceState. It returns the back-stack id
		// that callers can pass back as backStackId, or a negative value when the transaction was
		// not added to the back stack.
		return fragmentTransaction.commitAllowingStateLoss();
	}

	protected boolean isMultiColumnMode() {
		return (findViewById(R.id.fragment_column_2) != null);		
	}

	//
	//
	//
	// P R I V A T E - C L A S S E S
	// ================================================================================

	/**
	 * Class that listens for the kill broadcast and finishes the current activity.
	 */
	private final class KillReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			Log.i(TAG, "finishing activity due to kill broadcast");
			// Uses the overridden finish, so the reverse slide animation plays as well.
			finish();
		}
	}



	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockFragmentActivity#onCreateOptionsMenu(com.actionbarsherlock.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		return super.onCreateOptionsMenu(menu);
	}

}
