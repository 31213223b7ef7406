package com.obbeto.tnguide.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.GuideActivity;
import com.obbeto.tnguide.events.FragmentDisplayedEvent;
import com.obbeto.tnguide.events.OnClickEvent;
import com.obbeto.tnguide.events.ToastMessageEvent;
import com.obbeto.tnguide.helpers.Constants;
import com.obbeto.tnguide.helpers.Constants.FRAGMENT_POSITION;
import com.obbeto.tnguide.helpers.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * Base fragment definition for all fragments of this app.
 * <p/>
 */
public class GuideFragment extends SherlockFragment implements View.OnClickListener {

    /**
     * Uses the runtime class name, so each subclass logs under its own name.
     */
    final String TAG = getClass().getName();
    /**
     * Needs to be static, because a Backstack-return to the fragment creates a new fragment instance, thus resetting
     * the title if held in the instance itself. This is the catch for that.
     */
    private static HashMap<String, String> titles = new HashMap<String, String>();
    /**
     * Value holding the fragments headline
     */
    private String headline;
    /**
     * Overrides the headline background color if != 0.
     * Used for listitems to set a customized background color.
     */
    private int customHeaderColor = 0;
    /**
     * Broadcastreceiver that listens for a KEY_RESTART_APP_KILL_BROADCAST and
     * removes myself from the backstack.
     */
    protected KillReceiver killReceiver;

    /**
     * Convenience getter for the fragment's activity as {@link GuideActivity}.
     *
     * @return The Activity of this fragment, or null if it is not a {@link GuideActivity}
     */
    protected GuideActivity getGuideActivity() {
        GuideActivity activity = null;
        try {
            // A host activity of another type throws ClassCastException, which is swallowed so
            // callers get null; a detached fragment also yields null, because casting null does
            // not throw.
            activity = (GuideActivity) getActivity();
        } catch (ClassCastException e) {
        }
        return activity;
    }


    /**
     * Convenience getter for the app instance as {@link GuideApplication}.
     *
     * @return The app instance as {@link GuideApplication} object, or null if it is of another class
     */
    protected GuideApplication getGuideApplication() {
        GuideApplication application = null;
        try {
            // Callable only while attached: getActivity() is dereferenced here, and only a
            // ClassCastException is turned into null.
            application = (GuideApplication) getActivity().getApplication();
        } catch (ClassCastException e) {
        }

        return application;
    }

    /**
     * Keeping track of my current position, so the next position is easy to calc.
     */
    public FRAGMENT_POSITION currentPosition = FRAGMENT_POSITION.LEFT;

    /**
     * @return The fragment position that comes next of this fragment.
     */
    public final FRAGMENT_POSITION getNextFragmentPosition() {
        FRAGMENT_POSITION next;
        // LEFT leads to MIDDLE, and both MIDDLE and RIGHT lead to RIGHT, so navigation never goes
        // past RIGHT.
        if (this.currentPosition == FRAGMENT_POSITION.LEFT) {
            next = FRAGMENT_POSITION.MIDDLE;
        } else {
            next = FRAGMENT_POSITION.RIGHT;
        }
        return next;
    }

    /**
     * Clears the action menu.
     *
     * @see SherlockFragment#onPrepareOptionsMenu(Menu)
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clearing after super removes every item added so far; subclasses that want action items
        // must add them after calling this.
        super.onPrepareOptionsMenu(menu);
        // remove all actionbar icons
        menu.clear();
    }

    /**
     * Register the kill receiver and register with eventbus.
     *
     * @see SherlockFragment#onAttach(Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        killReceiver = new KillReceiver();
        // Matches only broadcasts with this action whose intent type equals the second string, so
        // a sender must set both. The receiver is unregistered in onDetach.
        activity.registerReceiver(killReceiver, IntentFilter.create(
                "KEY_RESTART_APP_KILL_BROADCAST", "content://KEY_RESTART_APP_KILL_BROADCAST"));
        // Paired with unregister in onDetach, so a detached fragment receives no bus events.
        EventBus.getDefault().register(this);
    }

    /**
     * Restarts the app after a language switch.
     * <p/>
     * Otherwise contains logic for storing a fragments title, to restore it on rebackstacking.
     * If the title-bar is empty, as well the headline is reset by the way.
     *
     * @see SherlockFragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        // The static flag is cleared before restarting, so only the first fragment resumed after a
        // language switch triggers the restart.
        if (GuideApplication.languageChanged) {
            GuideApplication.languageChanged = false;
            Log.i(TAG, "restarting app after language switch");
            getGuideActivity().restartApp();
        } else {
            // Reset on every resume; subclasses set it to true just before launching a full-screen
            // screen.
            isFullScreenEvent = false;
            try {
                // A null action bar title makes toString() throw; the NPE is caught below and the
                // rest of this block is skipped.
                String backupTitle = getGuideActivity().getSupportActionBar().getTitle().toString();
                if (backupTitle.equals("")) {
                    // ensure the app title is set in case we got here by onBackPressed()
                    backupTitle = this.getString(R.string.city_name_localized).toUpperCase();
                }
                // Stored before the title is changed below, so the saved value is the title shown
                // before this fragment, which onStop puts back.
                storeBackupTitle(backupTitle);

                // An unset or empty headline falls back to the uppercased localized city name.
                if (headline == null || "".equalsIgnoreCase(headline)) {
                    headline = this.getString(R.string.city_name_localized).toUpperCase();
                }


                // The second column only exists in the multi-column layout; without it the
                // headline goes into the action bar.
                View middle = getGuideActivity().findViewById(R.id.fragment_column_2);
                if (middle != null) {
                    // On tablets the name of the app is set as title,
                    // and the headline is put right on top of the fragment.
                    TextView headlineView = (TextView) this.getView().findViewById(R.id.fragment_headline);
                    // Layouts without a headline view show the headline in the action bar instead.
                    if (headlineView != null) {
                        headlineView.setVisibility(View.VISIBLE);
                        headlineView.setText(headline);
                        headlineView.setTypeface(getGuideApplication().getMainAppFont());

                        // to set background colors for the headline on resume, too (e.g. for menu items)
                        if (customHeaderColor != 0) {
                            headlineView.setBackgroundColor(customHeaderColor);
                        } else {
                            // A non-zero custom color wins. Otherwise MESSEGUIDE_APP uses color
                            // scheme entry 1 and all other app types use entry 0. Because 0 means
                            // "unset", a fully transparent 0x00000000 can never be a custom color.
                            if (GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP) {
                                headlineView.setBackgroundColor(
                                        getGuideApplication().getColorScheme().get(1).colorInt);
                            } else {
                                headlineView.setBackgroundColor(
                                        getGuideApplication().getColorScheme().get(0).colorInt);
                            }
                        }
                        // When the headline sits above the fragment, the action bar shows the city
                        // name, not uppercased.
                        getGuideActivity().getSupportActionBar().setTitle(getString(R.string.city_name_localized));
                    } else {
                        getGuideActivity().getSupportActionBar().setTitle(headline);
                    }
                } else {
                    getGuideActivity().getSupportActionBar().setTitle(headline);
                    Log.v(TAG, "No 2nd Fragment column found. Doing nothing more with the headline.");
                }
            } catch (NullPointerException npe) {
                // Any null along the way ends the block here; steps already done stay in effect,
                // for example a stored title with no headline set.
                Log.w(TAG, "NPE in onResume occurred.");
            }
        }
    }

    /**
     * Restore the fragments title from memory on stopping the process.
     *
     * @See {@link GuideFragment#onResume()}
     */
    @Override
    public void onStop() {
        super.onStop();

        // The key is recomputed from class and arguments. If the arguments change between resume
        // and stop, the lookup misses and the city name is used.
        String backupTitle = getBackupTitle();
        if (backupTitle != null && backupTitle.length() > 0) {
            Log.d(TAG, "Resetting Actionbar title to: " + backupTitle);
            getGuideActivity().getSupportActionBar().setTitle(backupTitle);
        } else {
            Log.w(TAG, "BackupTitle was not suitable for restore, using app name as default.");
            getGuideActivity().getSupportActionBar().setTitle(getString(R.string.city_name_localized));
        }
    }

    /**
     * Unregister from Eventbus.
     *
     * @see SherlockFragment#onDetach()
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // unregister the killreceiver, if register worked
        if (killReceiver != null) {
            // Unregisters from the same activity the receiver was registered on in onAttach.
            getActivity().unregisterReceiver(killReceiver);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * This removes the fragment from the stack. Finishes the activity if the left fragment
     * is missing or hidden.
     */
    public void removeFragment() {
        try {
            final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.remove(this).commit();
        } catch (Exception e) {
            Log.e(TAG, "can´t remove fragment");
        }
        // After removing this fragment, the activity finishes when no LEFT-tagged fragment exists
        // or it is hidden.
        if ((getActivity().getSupportFragmentManager().findFragmentByTag(FRAGMENT_POSITION.LEFT.name()) == null)
                || (getActivity().getSupportFragmentManager().findFragmentByTag(FRAGMENT_POSITION.LEFT.name()).isHidden())) {
            getActivity().finish();
        }
    }

    /**
     * Removes this fragment on a Broadcast message of KEY_RESTART_APP_KILL_BROADCAST.
     */
    private final class KillReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "removing fragment due to kill broadcast");
            // onReceive runs on the main thread, so fragment transactions can be issued directly.
            removeFragment();
        }
    }


    /**
     * EventHandler method that get´s triggered when a OnClick event was sent.
     *
     * @param event The event to handle
     */
    public void onEvent(OnClickEvent event) {
        Log.d(TAG, "Handling OnClickEvent");
        // Every registered GuideFragment gets each OnClickEvent, so onClick overrides must check
        // the view before acting.
        onClick(event.getView());
    }

    /**
     * Eventhandler that gets executed if a ToastMessageEvent is send
     *
     * @param event The event that contains a valid String to show in a Toast
     */
    public void onEventMainThread(ToastMessageEvent event) {
        // Guards against a null event or message; the Toast is built on the main thread, as the
        // method name requests from EventBus.
        if (event == null || event.getMessage() == null) {
            Log.e(TAG, "ToastMessageEvent is not usable.");
        } else {
            Toast.makeText(getActivity(), event.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * onClick needs to be overwritten on the given fragments.
     * This is a final fallback method that gets called when
     * clicking onto views or resources.
     *
     * @param view The clicked view
     */
    @Override
    public void onClick(View view) {
        Log.w(TAG, "onClick called on fragment but it's not handled within it.");
    }

    /**
     * Set to true before a full-screen activity is started; onResume resets it.
     */
    protected boolean isFullScreenEvent = false;

    /**
     * Adds the id of the currently displayed fragment to the extras.
     *
     * @param extras    The extras that need to be modified by adding the screen id
     * @return The given extras bundle with the information about the fragment to be displayed in the background.
     */
    protected Bundle keepOnOpenOnBackstack(Bundle extras) {
        // The sticky event is the last FragmentDisplayedEvent posted. The given bundle is modified
        // in place and also returned.
        FragmentDisplayedEvent event = EventBus.getDefault().getStickyEvent(FragmentDisplayedEvent.class);
        if (event != null) {
            extras.putInt("KEY_FRAGMENT_LIST", event.getFragmentId());
        } else {
            Log.w(TAG, "Could not load fragment id to keep list on navigation backstack.");
        }
        return extras;

    }

    /*
     * Key under which the title is cached for THIS PARTICULAR fragment, so
     * fragments of the same class with other arguments don't share a title.
     * This uses the sha1 of the fully qualified class name and the
     * arguments bundle.
     */
    private String getTitleKey() {
        // Missing arguments are treated as an empty bundle, so a key can still be built.
        Bundle arguments;
        if (this.getArguments() == null) {
            arguments = new Bundle();
        } else {
            arguments = this.getArguments();
        }
        // Fragments of the same class whose arguments print the same share one cached title.
        return StringUtils.toSHA1(this.getClass().getName() + "_" + arguments.toString());
    }

    /**
     * Getter for a fragments title value.
     *
     * @return Current value of the title, does not really have to be the
     * fragment title if not set specifically.
     */
    private String getBackupTitle() {
        // Returns null when no title was stored for this key.
        return titles.get(getTitleKey());
    }

    /**
     * Stores a given title in a HashMap.
     *
     * @param title The string to store as
     */
    private void storeBackupTitle(String title) {
        // The map is static and entries are never removed, so it grows by one entry per distinct
        // key for the life of the process.
        titles.put(getTitleKey(), title);
    }

    /**
     * Sets the Headline of a fragment, displaying it in a textview on the top of the fragment view.
     * This has not to be confused with the Title or the Actionbar for the app.
     */
    protected void setHeadline(String headlineText) {
        // Stored uppercased, using the default locale. Null stays null, so onResume substitutes
        // the city name.
        this.headline = headlineText != null ? headlineText.toUpperCase() : null;
        try {
            // Before the view exists, getView() is null and the NPE is ignored; onResume applies
            // the stored headline later.
            TextView headlineView = (TextView) this.getView().findViewById(R.id.fragment_headline);
            headlineView.setText(headline);
        } catch (NullPointerException npe) {
            //nothing to do here
        }
    }

    /**
     * Convenience method to set the headline by looking up the resource id of it. If resource is not found
     * an error is logged, but no recovery tries are started.
     *
     * @param resId The resId of the resource containing the headline string. If no string is found,
     *              the headline is not changed.
     */
    protected void setHeadline(int resId) {
        try {
            // getString throws NotFoundException for an unknown id; in that case the headline
            // stays unchanged.
            this.setHeadline(getString(resId));
        } catch (Resources.NotFoundException nfe) {
            Log.e(TAG, "Headline resId not found. Message = " + nfe.getMessage());
        }
    }

    /**
     * Sets the background color of the headline to the current value
     * of {@link GuideFragment#customHeaderColor}.
     *
     * @param colorInt The color to set the background of the headline textview to.
     */
    protected void setCustomHeaderColor(int colorInt) {
        this.customHeaderColor = colorInt;
        // Must be called once the view exists: unlike setHeadline, a null getView() is not caught
        // here.
        TextView headlineView = (TextView) getView().findViewById(R.id.fragment_headline);
        if (headlineView != null) {
            headlineView.setBackgroundColor(customHeaderColor);
        }
    }
}
