/*
 * Drives the entry screen. It labels the menu entries, records the fragment width after layout,
 * and keeps the home and up buttons off while no fragment is stacked. Clicks are routed to other
 * screens by posting NextScreenEvents on the EventBus. The search entry opens a dialog whose OK
 * button feeds performSearch. That method tries matching POIs first, then the search strings of
 * type 0 fairs, then four static keyword sets, and posts either a result event or a screen change.
 * Keyword matching is exact on the whole trimmed, uppercased query.
 */
package com.obbeto.tnguide.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.GuideActivity;
import com.obbeto.tnguide.entities.Category;
import com.obbeto.tnguide.entities.Fair;
import com.obbeto.tnguide.entities.Poi;
import com.obbeto.tnguide.events.FairSearchResultEvent;
import com.obbeto.tnguide.events.NextScreenEvent;
import com.obbeto.tnguide.events.PoiSearchResultEvent;
import com.obbeto.tnguide.helpers.Constants;
import com.obbeto.tnguide.helpers.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Entry view for the messeguide.
 * Shows the main menu.
 * 
 */
public class MesseGuideMainMenuFragment
    extends GuideFragment
{
    /** View search items for restaurants */
    private static final Set<String> restaurantSearchStrings;
    /** View search items for special selections */
    private static final Set<String> cityGuideMenuSearchStrings;
    /** View search items for the event menu */
    private static final Set<String> eventMenuSearchStrings;
    /** View search items for the settings menu */
    private static final Set<String> settingsMenuSearchStrings;

    /**
     * Keywords are stored uppercase because performSearch uppercases and trims the query before
     * comparing. A query matches only when it equals one whole entry, so "EAT OUT" matches but
     * "EAT" does not.
     */
    static
    {
        // Consulted only outside the Shanghai build.
        restaurantSearchStrings = StringUtils.newHashSet("RESTAURANT", "ESSEN GEHEN", "ESSEN", "AUSGEHEN", "EAT OUT", "EATING", "SPEISEN", "ABENDESSEN", "DINNER");

        cityGuideMenuSearchStrings = StringUtils.newHashSet("SHOPS", "SHOPPING", "BARS", "CLUBS", "HIGHLIGHT", "KUNST", "ARCHITEKTUR", "ARCHITECTURE");

        eventMenuSearchStrings = StringUtils.newHashSet("FAIRS", "MESSEN", "EVENTS", "EXHIBITIONS", "EXPOSITIONS", "AUSSTELLUNGEN", "SHOWS", "UPCOMING");

        settingsMenuSearchStrings = StringUtils.newHashSet("IMPRINT", "IMPRESSUM", "ABOUT", "HINTERGRUND", "COPYRIGHT", "PRODUZENT", "HERSTELLER",
                "CREDITS", "SETTING", "EINSTELLUNG", "SPRACHE", "LANGUAGE", "OFFLINE",
                "SUPPORT", "FEEDBACK", "FEHLER");
    }

    @Override
    public void onAttach(Activity activity) {
        // The home and up buttons are turned off on attach so the entry screen shows no back
        // arrow; onResume repeats this when returning with an empty back stack.
        super.onAttach(activity);

        // disable the back buttons in the main menu
        getGuideActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getGuideActivity().getSupportActionBar().setHomeButtonEnabled(false);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_messeguide_main_menu, container, false);
        if (contentView == null) {
          return null;
        }
        // Store the fragment width once the layout is done
        ViewTreeObserver vto = contentView.getViewTreeObserver();
        if (vto != null) {
            final View view = contentView;
            // The listener stays registered, so GuideApplication.fragmentWidth is refreshed on
            // each global layout pass of this view, not only the first.
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    GuideApplication.fragmentWidth = view.getWidth();
                }
            });
        }
        // Clicks on the search entry go to onClick, which opens the search dialog.
        contentView.findViewById(R.id.search).setOnClickListener(this);
        
        TextView textview = (TextView)contentView.findViewById(R.id.current_fairs);
        // Labels are uppercased at runtime from the localized strings.
        textview.setText(getString(R.string.LOC_MESSEGUIDE_CURRENT_FAIRS_TITLE).toUpperCase());

        textview = (TextView)contentView.findViewById(R.id.news);
        textview.setText(getString(R.string.LOC_MESSEGUIDE_NEWS_TITLE).toUpperCase());

        textview = (TextView)contentView.findViewById(R.id.infos_and_settings);
        textview.setText(getString(R.string.LOC_MESSEGUIDE_INFO_PLUS_SETTINGS_TITLE).toUpperCase());
        
        return contentView;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // disable the back buttons in the main menu
        if (getGuideActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
            getGuideActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getGuideActivity().getSupportActionBar().setHomeButtonEnabled(false);
        }
    }
    
    /**
     * Shows the search dialog.
     */
    private void showSearchDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        
        final EditText input = new EditText(getActivity());
        // Suggestions are turned off so the query is taken exactly as typed.
        input.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        alert.setTitle(R.string.LOC_MESSEGUIDE_SEARCH_INTRO)
             .setView(input)
             .setPositiveButton(R.string.LOC_OK_BUTTON_TITLE, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                    // The text is checked for null before reading; blank queries are handled
                    // inside performSearch.
                    if (input.getText() != null) {
                        performSearch(input.getText().toString());
                    }
                  }
             })
             .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
             });

        AlertDialog alertDlg = alert.create();
        // The dialog window is available only after create(), and the keyboard is forced visible
        // so typing can start at once.
        alertDlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDlg.show();
        input.requestFocus();
    }
    
    /**
     * Searches the pois of the application for the given search string.
     * If at least one matching POI is found, the result is posted.
     * Otherwise it tries to match a fair or a menu keyword and opens that view.
     * If nothing matches, an empty result is posted.
     * @param searchInput The query for the search. 
     */
    private void performSearch(String searchInput) {
        // A blank or whitespace-only query shows a toast and posts nothing.
        if ("".equalsIgnoreCase(searchInput.trim())) {
            Toast.makeText(getActivity(), R.string.search_query_empty, Toast.LENGTH_SHORT).show();
        }
        else {
            // Uppercasing and then trimming turns " dinner " into "DINNER", the form that the
            // keyword sets and fair search strings are compared against.
            String searchString = searchInput.toUpperCase().trim();
            
            // Perform and check the search
            GuideApplication app = getGuideApplication();
            List<Poi> poiResultList = app.getPoisForSearch(searchString);
            
            // Any POI hit wins over every keyword. If getPoisForSearch returns a POI for "BARS",
            // POI results are shown instead of the city guide.
            if (poiResultList.size() > 0) {
                Log.d(TAG, "Search found at least one matching poi, showing user message.");
                EventBus.getDefault().post(new PoiSearchResultEvent(poiResultList));
                return;
            }
            
            // No poi found, instead of which we need to search for fairs, categories, etc.
            for (Fair fair : app.getFairList().values()) {
                // Only fairs of type 0 are matched; the first one in HashMap iteration order whose
                // searchStrings contain the query is opened.
                if (fair.type == 0) {
                    // Check if fair matches.
                    Log.d(TAG, "Trying to match search string with: " + fair.searchStrings.toString());
                    if (fair.searchStrings.contains(searchString)) {
                        Log.d(TAG, "Search found matching fair, opening this fair directly.");
                        EventBus.getDefault().post(new FairSearchResultEvent(fair));
                        return;
                    }
                }
            }
            // The restaurant keywords are skipped in the Shanghai build. A match opens the geo
            // category list for the category looked up by name, with no fragment position given.
            if (!GuideApplication.isMesseguideShanghai && MesseGuideMainMenuFragment.restaurantSearchStrings.contains(searchString)) {
                Log.d(TAG, "Search found restaurant string, opening this category.");
                Category category = GuideApplication.getCategoryForString("RESTAURANTS & CAF\u00c9S");
                Bundle args = new Bundle();
                args.putParcelable("KEY_CATEGORY", category);
                EventBus.getDefault().post(new NextScreenEvent(MesseGuideGeoCategoryListFragment.class, args));
                return;
            }
            
          // The remaining keyword sets share no entries with each other or with the restaurant
          // set, so at most one of them can match and the check order does not change the result.
          if (MesseGuideMainMenuFragment.cityGuideMenuSearchStrings.contains(searchString)) {
              Log.d(TAG, "Search found city guide string, opening the city guide view.");
              EventBus.getDefault().post(new NextScreenEvent(MesseGuideCityGuideFragment.class, Constants.FRAGMENT_POSITION.MIDDLE));
              return;
          }

          if (MesseGuideMainMenuFragment.eventMenuSearchStrings.contains(searchString)) {
              Log.d(TAG, "Search found fair/event string, opening the fair view.");
              EventBus.getDefault().post(new NextScreenEvent(MesseGuideCurrentFairsFragment.class, Constants.FRAGMENT_POSITION.MIDDLE));
              return;
          } 

          if (MesseGuideMainMenuFragment.settingsMenuSearchStrings.contains(searchString)) {
              Log.d(TAG, "Search found settings string, opening the settings view.");
              EventBus.getDefault().post(new NextScreenEvent(SettingsInfoFragment.class, Constants.FRAGMENT_POSITION.MIDDLE));
              return;
          }
            // No match at all.
            Log.d(TAG, "Search found no match, displaying error message.");
            // When nothing matches, the same event type as a POI hit is posted, but with an empty
            // list.
            EventBus.getDefault().post(new PoiSearchResultEvent(new ArrayList<Poi>()));
            return;
        }
    }

    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.search:
            showSearchDialog();
            break;
        case R.id.entry_cool_cities:
            EventBus.getDefault().post(new NextScreenEvent(MesseGuideCityGuideFragment.class, Constants.FRAGMENT_POSITION.MIDDLE));
            break;
        case R.id.entry_fair_munich:
            Bundle args = new Bundle();
            // Opens the fair list in its main mode; the other-locations flag is absent there and
            // reads as false.
            args.putBoolean("KEY_CALENDAR", false);
            EventBus.getDefault().post(new NextScreenEvent(MesseGuideFairListFragment.class, args, Constants.FRAGMENT_POSITION.MIDDLE));
            break;
        case R.id.current_fairs:
            EventBus.getDefault().post(new NextScreenEvent(MesseGuideCurrentFairsFragment.class, Constants.FRAGMENT_POSITION.MIDDLE));
            break;
        // News opens only when the host is a GuideActivity that reports being online; otherwise a
        // non-cancelable alert is shown that must be closed with OK.
        case R.id.news:
            // check if online before moving to news view
            if (getActivity() instanceof GuideActivity && ((GuideActivity) getActivity()).isOnline()) {
                EventBus.getDefault().post(new NextScreenEvent(MesseGuideNewsFragment.class, Constants.FRAGMENT_POSITION.MIDDLE));
            }
            else {
                // no connection: show alert
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.LOC_NO_CONNECTION_TITLE)
                        .setMessage(R.string.LOC_MESSEGUIDE_CANT_LOAD_NEW_DATA_MSG)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .setInverseBackgroundForced(true).show();               
            }
            break;
        case R.id.infos_and_settings:
            // Same target as the settings keywords in performSearch.
            EventBus.getDefault().post(new NextScreenEvent(SettingsInfoFragment.class, Constants.FRAGMENT_POSITION.MIDDLE));
            break;
        default:
            break;
        }
    }
}
