/*
 * Hosts the main menu and drives navigation through the default EventBus, subscribing in onCreate
 * and unsubscribing in onDestroy. A NextScreenEvent either starts an activity or builds, arguments
 * and shows a GuideFragment in a given pane, then posts a sticky FragmentDisplayedEvent. Fair
 * search results are turned into a NextScreenEvent for the major-fair fragment. POI search results
 * open a dialog whose choices post NextScreenEvents in turn, so every screen change passes back
 * through onEvent(NextScreenEvent). View clicks are rebroadcast as OnClickEvents rather than
 * handled here.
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
import com.obbeto.tnguide.entities.Fair;
import com.obbeto.tnguide.entities.Poi;
import com.obbeto.tnguide.events.FairSearchResultEvent;
import com.obbeto.tnguide.events.FragmentDisplayedEvent;
import com.obbeto.tnguide.events.NextScreenEvent;
import com.obbeto.tnguide.events.OnClickEvent;
import com.obbeto.tnguide.events.PoiSearchResultEvent;
import com.obbeto.tnguide.fragments.GuideFragment;
import com.obbeto.tnguide.fragments.MesseGuideMainMenuFragment;
import com.obbeto.tnguide.fragments.MesseGuideMajorFairFragment;
import com.obbeto.tnguide.helpers.Constants;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MesseGuideMainMenuActivity extends GuideActivity implements View.OnClickListener {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration lets the public onEvent methods receive posts to the default bus. It is
        // undone in onDestroy, so a destroyed activity no longer gets events.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_main_menu);

        //Event-based navigation
        //Show the main menu in the left pane
        displayFragment(new MesseGuideMainMenuFragment(), Constants.FRAGMENT_POSITION.LEFT);



    }


    /**
     * When exactly one back-stack entry is left in multi-column mode, this press pops the last
     * one, so the up arrow is hidden and made unclickable before the pop happens.
     */
    @Override
    public void onBackPressed() {

        // back button is pressed
        // if we're in multi column mode with a single back stack entry
        if (isMultiColumnMode() && getSupportFragmentManager().getBackStackEntryCount() == 1) {
            // hide ic_home button and don't make it clickable
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
        }

        // back press
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean consumed = false;

        // if the actionbar back button has been pressed
        if (item.getItemId() == android.R.id.home) {

            // imitate a back press
            onBackPressed();

            // if the left fragment is detached, finish the activity
            Fragment prevFragment = getSupportFragmentManager().findFragmentByTag(Constants.FRAGMENT_POSITION.LEFT.name());
            // After the simulated back press, a detached left fragment means the menu pane is no
            // longer shown, so the whole activity is closed.
            if (prevFragment != null && prevFragment.isDetached()) {
                finish();
            }
            consumed = true;
        } else {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    /**
     * Shows the fair found in a search.
     */
    private void handleSearchResults(Fair fair) {
        // Builds the extras the major-fair screen reads (title and fair id as location). The event
        // is handled by this activity's own onEvent(NextScreenEvent), which shows the fragment in
        // the middle pane.
        Bundle extras = new Bundle();
        extras.putString("KEY_TITLE", fair.title);
        extras.putString("KEY_LOCATION", fair.id);
        EventBus.getDefault().post(new NextScreenEvent(MesseGuideMajorFairFragment.class, extras, Constants.FRAGMENT_POSITION.MIDDLE));
    }


    private void handleSearchResults(final List<Poi> results) {

        // A null list ends here without any dialog, unlike an empty list, which still shows the
        // no-results message.
        if (results == null) {
            Log.d(TAG, "Search results are null. Aborting.");
            return;
        }

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(R.string.LOC_MESSEGUIDE_SEARCH_RESULTS_TITLE);

        // Dialog shape depends on the count. Zero results show a message with OK, one result asks
        // for confirmation before opening it, and two or more show a pickable list.
        switch (results.size()) {
            case 0:
                alertBuilder
                        .setMessage(R.string.search_results_empty)
                        .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                break;

            case 1:
                final Poi poi = results.get(0);
                // The message is the localized single-result text, a colon, a blank line and the
                // quoted title, e.g. for title Hall A the last line reads "Hall A" in quotes.
                String messageText = getString(R.string.LOC_MESSEGUIDE_SEARCH_RESULTS_SINGLE_RESULT) + ":\n\n"
                        + "\"" + poi.title + "\"";

                alertBuilder
                        .setMessage(messageText)
                        .setPositiveButton(R.string.LOC_MESSEGUIDE_SEARCH_RESULTS_DISPLAY_NOW, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Bundle extras = new Bundle();
                                extras.putInt("KEY_POI_ID", poi.id);
                                extras.putBoolean("from_tour_view", false);

                                // The cc_poi flag picks the detail class; only the non-CC branch
                                // passes a pane position, which onEvent uses only when the class
                                // is a fragment.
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
                // Titles are stored at the same index as their POI, so the list's which index maps
                // straight back into results.
                String[] poiTitles = new String[results.size()];
                for (int i = 0; i < results.size(); i++) {
                    poiTitles[i] = results.get(i).title;
                }

                // This title replaces the generic one set on the builder above.
                alertBuilder
                        .setTitle(R.string.LOC_MESSEGUIDE_SEARCH_RESULTS_MULTIPLE_RESULTS)
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setItems(poiTitles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        Poi poi = results.get(which);
                        Bundle extras = new Bundle();
                        extras.putInt("KEY_POI_ID", poi.id);
                        extras.putBoolean("from_tour_view", false);

                        if (poi.cc_poi) {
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

    @Override
    public void onClick(View v) {
        // Broadcasting the view lets any subscriber, such as a displayed fragment, react to clicks
        // wired to this activity.
        EventBus.getDefault().post(new OnClickEvent(v));
    }

    public void onEvent(NextScreenEvent event) {
        Class clazz = event.getNextScreen();
        // The class name only decorates the log line and is left empty when no class was given.
        String classString = clazz == null ? "" : "[class=" + clazz.getSimpleName() + "]";
        Log.d(TAG, "Going to next screen now. " + classString);

        Bundle extras = event.getExtras();
        if (clazz == null) {
            Log.e(TAG, "NextScreenEvent does not have a class.");
        } else {
            // A missing bundle is replaced so the fragment branch can read and remove keys without
            // a null check.
            if (extras == null) {
                extras = new Bundle();
            }
            //If 'clazz' is a new activity
            if (Activity.class.isAssignableFrom(clazz)) {
                Log.v(TAG, "NextScreen is new activty '" + clazz.getSimpleName() + "'. Calling it.");
                gotoIntent(getApplicationContext(), clazz, extras);
            }
            //If 'clazz' is a fragment
            else if (Fragment.class.isAssignableFrom(clazz)) {
                Constants.FRAGMENT_POSITION position = event.getPosition();

                try {
                    // The class needs an accessible no-argument constructor and must be a
                    // GuideFragment; instantiation failures are logged below and no fragment is
                    // displayed.
                    GuideFragment fragment = (GuideFragment) clazz.newInstance();

                    //Give it the arguments
                    int lastFragmentId = extras.getInt("KEY_FRAGMENT_LIST", 0);
                    // The list id defaults to 0 when absent and is removed so it is passed to
                    // displayFragment rather than to the fragment as an argument.
                    extras.remove("KEY_FRAGMENT_LIST");
                    fragment.setArguments(extras);
                    //Add to stack
                    int currentFragmentId = displayFragment(fragment, position, lastFragmentId);

                    //Broadcast the fragment that was added so others can use it.
                    EventBus.getDefault().postSticky(new FragmentDisplayedEvent(currentFragmentId));
                } catch (InstantiationException e) {
                    Log.e(TAG, "Could not instantiate fragment.", e);
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "Could not instantiate fragment.", e);
                }
            }
            else {
                Log.e(TAG, "Unexpected Class " + clazz.getSimpleName() + "'. Can't handle it for NextScreen.");
            }
        }
    }

    public void onEvent(FairSearchResultEvent event) {
        // Only a search that found a fair triggers navigation; otherwise a warning is logged and
        // the screen stays as is.
        if (event.hasResult()) {
            Log.d(TAG, "Found a fair in search!");
            handleSearchResults(event.getFair());
        } else {
            Log.w(TAG, "Search result did not contain a fair.");
        }
    }

    public void onEvent(PoiSearchResultEvent event) {
        // The list is passed on unchecked; a null list is caught inside handleSearchResults.
        handleSearchResults(event.getPoiList());
    }
}
