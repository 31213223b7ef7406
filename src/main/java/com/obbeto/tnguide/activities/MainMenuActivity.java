/*
 * Runs the main menu screen and turns event-bus messages into navigation. It registers with the
 * default EventBus on create and unregisters on destroy, so its onEvent handlers run for as long
 * as the activity exists. View clicks are re-posted as OnClickEvent. A NextScreenEvent either
 * launches an activity or shows a fragment in a column. A PoiSearchResultEvent opens a dialog
 * whose choices post new NextScreenEvents, which come back through the same handler.
 */
package com.obbeto.tnguide.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.entities.Poi;
import com.obbeto.tnguide.events.NextScreenEvent;
import com.obbeto.tnguide.events.OnClickEvent;
import com.obbeto.tnguide.events.PoiSearchResultEvent;
import com.obbeto.tnguide.fragments.GuideFragment;
import com.obbeto.tnguide.fragments.MainMenuFragment;
import com.obbeto.tnguide.helpers.Constants;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MainMenuActivity extends GuideActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy; while registered, every matching post on the
		// default bus reaches the onEvent methods below.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_main_menu);
		displayFragment(new MainMenuFragment(), Constants.FRAGMENT_POSITION.LEFT);
	}

	@Override
	public void onBackPressed() {
		if (isMultiColumnMode()) {
			// The count is read before super.onBackPressed pops, so 1 means this press returns to
			// the base screen and the up button should go away.
			if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				getSupportActionBar().setHomeButtonEnabled(false);
			}
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();

			// After the back navigation, the activity closes only if the left-column fragment
			// still exists but is detached; a null lookup keeps it open.
			Fragment leftFragment = getSupportFragmentManager().findFragmentByTag(Constants.FRAGMENT_POSITION.LEFT.name());
			if (leftFragment != null && leftFragment.isDetached()) {
				finish();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void handleSearchResults(final List<Poi> results) {
		if (results == null) {
			Log.d(TAG, "Search results are null. Aborting.");
		} else {

			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setTitle(R.string.LOC_MESSEGUIDE_SEARCH_RESULTS_TITLE);
			// The result count picks the dialog. 0 shows a message with OK, 1 offers to open that
			// POI at once, and 2 or more list every title. For example, with three POIs, tapping
			// the third row opens results.get(2).
			switch (results.size()) {
				case 0:
					// List without any result
					alertBuilder.setMessage(R.string.search_results_empty).setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					break;
				case 1:
					// List with only one result
					final Poi poi = results.get(0);
					String message = getString(R.string.LOC_MESSEGUIDE_SEARCH_RESULTS_SINGLE_RESULT) + ":\n\n\"" + poi.title + "\"";

					alertBuilder.setMessage(message).setPositiveButton(R.string.LOC_MESSEGUIDE_SEARCH_RESULTS_DISPLAY_NOW, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Bundle extras = new Bundle();
							extras.putInt("KEY_POI_ID", poi.id);
							extras.putBoolean("from_tour_view", false);
							// cc_poi picks the detail screen: CC POIs are posted without a
							// position, and the others ask for the middle column.
							if (poi.cc_poi) {
								EventBus.getDefault().post(new NextScreenEvent(CCPoiDetailActivity.class, extras));
							} else {
								EventBus.getDefault().post(new NextScreenEvent(NonCCPoiDetailActivity.class, extras, Constants.FRAGMENT_POSITION.MIDDLE));
							}
						}
					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					break;
				default:
					// List with multiple results
					String[] poiTitles = new String[results.size()];
					for (int i = 0; i < results.size(); i++) {
						poiTitles[i] = results.get(i).title;
					}

					// This title replaces the generic results title set above, and no message is
					// set, so the title list can show.
					alertBuilder.setTitle(R.string.LOC_MESSEGUIDE_SEARCH_RESULTS_MULTIPLE_RESULTS).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setItems(poiTitles, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Poi selectedPoi = results.get(which);

							Bundle extras = new Bundle();
							extras.putInt("KEY_POI_ID", selectedPoi.id);
							extras.putBoolean("from_tour_view", false);
							if (selectedPoi.cc_poi) {
								EventBus.getDefault().post(new NextScreenEvent(CCPoiDetailActivity.class, extras));
							} else {
								EventBus.getDefault().post(new NextScreenEvent(NonCCPoiDetailActivity.class, extras, Constants.FRAGMENT_POSITION.MIDDLE));
							}
						}
					});
					break;

			}
			alertBuilder.show();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Clicks are not handled here but forwarded to whichever subscribers listen for
		// OnClickEvent.
		EventBus.getDefault().post(new OnClickEvent(v));
	}

	public void onEvent(NextScreenEvent e) {
		Class<?> nextScreenClass = e.getNextScreen();
		// A null class only changes the log text; handleNextScreenEvent reports the error.
		String logInfoString = (nextScreenClass == null ? "" : "[class=" + nextScreenClass.getSimpleName() + "]");
		Log.d(TAG, "Going to next screen now. " + logInfoString);
		handleNextScreenEvent(e);
	}

	public void onEvent(PoiSearchResultEvent e) {
		// Without a result only a warning is logged, so the empty-list dialog appears only when
		// hasResult is true but the list is empty.
		if (e.hasResult()) {
			Log.d(TAG, "Found pois in search!");
			handleSearchResults(e.getPoiList());
		} else {
			Log.w(TAG, "Search result did not contain any pois.");
		}
	}

	private void handleNextScreenEvent(NextScreenEvent event) {
		final Class<?> c = event.getNextScreen();
		Bundle extras = event.getExtras();

		if (c == null) {
			Log.e(TAG, "NextScreenEvent does not have a class.");
		} else {
			if (extras == null) {
				// Substituting an empty bundle means the launched activity or fragment always
				// receives non-null extras.
				extras = new Bundle();
			}

			// The target type decides the route: activities go through gotoIntent with the
			// application context, and fragments are built reflectively for the event's position.
			if (Activity.class.isAssignableFrom(c)) {
				Log.v(TAG, "NextScreen is new activty '" + c.getSimpleName() + "'. Calling it.");
				gotoIntent(getApplicationContext(), c, extras);
			} else if (Fragment.class.isAssignableFrom(c)) {
				Constants.FRAGMENT_POSITION position = event.getPosition();
				try {
					// A new fragment instance is created for every next-screen event
					GuideFragment fragment = (GuideFragment)c.newInstance();
					fragment.setArguments(extras);
					displayFragment(fragment, position);
				} catch (java.lang.InstantiationException ie) {
					Log.e(TAG, "Could not instantiate fragment.", ie);
				} catch (IllegalAccessException iae) {
					Log.e(TAG, "Could not instantiate fragment.", iae);
				}

			} else {
				Log.e(TAG, "Unexpected Class " + c.getSimpleName() + "'. Can't handle it for NextScreen.");
			}
		}
	}
}
