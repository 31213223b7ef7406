/*
 * Builds the city guide's home screen, a search bar plus a list of menu labels, and turns taps and
 * searches into navigation by posting NextScreenEvent objects on the EventBus instead of switching
 * screens itself. A tapped label is matched against the application's section titles; on a match
 * the screen is opened directly or its content is built first (hotel types, price ranges, world
 * map markers, visual tour). Otherwise the item goes to the inherited dynamic-item handling. The
 * premium purchase runs through the application's IabHelper. When the purchase succeeds,
 * mPurchaseFinishedListener stores the premium flags and restarts the app.
 */
package com.obbeto.tnguide.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.GalleryActivity;
import com.obbeto.tnguide.activities.MapViewActivity;
import com.obbeto.tnguide.activities.VisualTourActivity;
import com.obbeto.tnguide.adapters.MainMenuAdapter;
import com.obbeto.tnguide.data.PersistentStorageHandler;
import com.obbeto.tnguide.entities.DynamicMenuItem;
import com.obbeto.tnguide.entities.Poi;
import com.obbeto.tnguide.events.AppFreeStatusCheckEvent;
import com.obbeto.tnguide.events.NextScreenEvent;
import com.obbeto.tnguide.events.PoiSearchResultEvent;
import com.obbeto.tnguide.helpers.Constants;
import com.obbeto.tnguide.utils.IabHelper;
import com.obbeto.tnguide.utils.IabResult;
import com.obbeto.tnguide.utils.Purchase;
import com.obbeto.tnguide.widget.PoiMapMarker;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class MainMenuFragment extends GuideFragmentWithDynamicItems {


	/**
	 * Created on the first successful premium purchase and reused on later ones, hence the
	 * hide-or-create branch in the purchase listener.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Loaded lazily from resources on the first search that finds no POI, then kept for later
	 * searches.
	 */
	List<String> settingsMenuSearchStrings = null;
	/**
	 * Holds the same list the adapter shows, so a click position can index it directly.
	 */
	ArrayList<DynamicMenuItem> menuItems;
	ArrayList<PoiMapMarker> list;

	/**
	 * Clears the action bar title and turns off home-up when attached. onResume turns home-up off
	 * again only while the back stack is empty.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		getGuideActivity().getSupportActionBar().setTitle("");
		getGuideActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getGuideActivity().getSupportActionBar().setHomeButtonEnabled(false);

	}

	/**
	 * Inflates the menu layout and tints the search bar with the first colour of the app's scheme.
	 * It also registers this fragment as the click handler for both the search button and the menu
	 * list.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View contentView = inflater.inflate(R.layout.fragment_coolcities_main_menu, container, false);
		if (contentView == null) {
			contentView = null;
		} else {

			setHeadline(R.string.city_name_localized);

			// get the fragment width for use in Homescreen Content width calcluations
			final View view = contentView;
			ViewTreeObserver vto = contentView.getViewTreeObserver();
			if (vto != null) {
				// The listener is never removed, so every layout pass rewrites the static width
				// with the view's current width.
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {

						GuideApplication.fragmentWidth = view.getWidth();

					}
				});
			}

			setHasOptionsMenu(true);

			// Setting color scheme colors
			int thisAppColor = getGuideApplication().getColorScheme().get(0).colorInt;

			// Index 0 of the colour scheme is taken as the app's main colour.
			LinearLayout searchBar = (LinearLayout) contentView.findViewById(R.id.main_menu_search_bar);
			searchBar.setBackgroundColor(thisAppColor);

			// search button
			View searchButton = contentView.findViewById(R.id.search);
			searchButton.setOnClickListener(this);

			// main menu items
			menuItems = getGuideApplication().getMenuItems();

			ListView menuList = (ListView) contentView.findViewById(R.id.menu_list);
			// The adapter gets the colour scheme too, so rows can be styled to match the search
			// bar.
			MainMenuAdapter mainMenuAdapter = new MainMenuAdapter(this.getActivity(), R.layout.include_simple_item,
					menuItems, getGuideApplication().getColorScheme());
			menuList.setAdapter(mainMenuAdapter);
			menuList.setOnItemClickListener(this);

		}

		return contentView;
	}

	/**
	 * Shows a text dialog with the soft keyboard forced open. OK passes the typed text to
	 * performSearch, and Cancel only dismisses.
	 */
	private void showSearchDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final EditText inputBox = new EditText(getActivity());
		inputBox.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		builder.setTitle(getGuideApplication().getLocalizationForKey("LOC_SEARCH_INTRO"))
				.setView(inputBox)
				.setPositiveButton(R.string.LOC_OK_BUTTON_TITLE, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (inputBox.getText() != null) {
							performSearch(inputBox.getText().toString());
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				});

		AlertDialog dialog = builder.create();
		// The window is fetched after create(), so the keyboard mode is set before show() and the
		// keyboard appears together with the dialog.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		dialog.show();
		inputBox.requestFocus();

	}

	/**
	 * Tries the input in a fixed order. POIs come first, then the exact settings keywords, and an
	 * empty result event is posted when neither matches. Blank input stops early with a toast and
	 * posts no event.
	 */
	private void performSearch(String searchInput) {
		if ("".equalsIgnoreCase(searchInput.trim())) {
			Toast.makeText(getActivity(), R.string.search_query_empty, Toast.LENGTH_SHORT).show();
		} else {
			// Input is upper-cased and trimmed, so " Settings " becomes "SETTINGS" for both the
			// POI search and the keyword check.
			String searchString = searchInput.toUpperCase().trim();
			List<Poi> poiResultList = getGuideApplication().getPoisForSearch(searchString);

			// Any non-empty POI result wins, even if the text is also a settings keyword.
			if (poiResultList.size() > 0) {
				Log.d(TAG, "Search found at least one matching poi, showing user message.");
				EventBus.getDefault().post(new PoiSearchResultEvent(poiResultList));
			} else {
				//no poi found, let's check if it's one of all the settings menu elements
				if (settingsMenuSearchStrings == null) {
					settingsMenuSearchStrings = Arrays.asList(getResources().getStringArray(
							R.array.settings_menu_search_strings));
				}
				// contains() is an exact, case-sensitive match on the upper-cased text, so only
				// upper-case entries in the resource array can ever match.
				if (settingsMenuSearchStrings.contains(searchString)) {
					Log.d(TAG, "Search found settings string, opening the settings view.");
					EventBus.getDefault().post(
							new NextScreenEvent(SettingsInfoFragment.class, Constants.FRAGMENT_POSITION.MIDDLE));

				} else {
					Log.d(TAG, "Search found no match, displaying error message.");
					// An empty list is still posted so the result receiver can show its "nothing
					// found" message.
					EventBus.getDefault().post(new PoiSearchResultEvent(new ArrayList<Poi>()));
				}

			}
		}
	}

	/**
	 * Only the search button is handled here; menu rows come in through onContentItemClick.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// if the search button is clicked
			case R.id.search: {
				showSearchDialog();
				break;
			}
			default: {
				break;
			}
		}
	}


	/**
	 * Compares the tapped label case-insensitively against each section title in a fixed order,
	 * and the first match decides the screen. Labels that match no title fall through to
	 * onDynamicItemClick with the same item and target position.
	 */
	@Override
	public void onContentItemClick(AdapterView<?> parent, View view, int position, long id) {

		Constants.FRAGMENT_POSITION targetPosition = getNextFragmentPosition();

		String selected = menuItems.get(position).label;

		GuideApplication app = getGuideApplication();

		if (selected.equalsIgnoreCase(app.getAroundMeTitle())) {
			//show around me
			EventBus.getDefault().post(new NextScreenEvent(AroundMeFragment.class, targetPosition));
		} else if (selected.equalsIgnoreCase(app.getGeoCategorizationTitle())) {
			//city districts
			EventBus.getDefault().post(new NextScreenEvent(DistrictListFragment.class, targetPosition));
		} else if (selected.equalsIgnoreCase(app.getSecondaryCategorizationTitle())) {
			//categories
			EventBus.getDefault().post(new NextScreenEvent(CategoryListFragment.class, targetPosition));
		} else if (selected.equalsIgnoreCase(app.getCityWalksTitle().toUpperCase())) {
			//city walks
			EventBus.getDefault().post(new NextScreenEvent(CityTourSelectionFragment.class, targetPosition));
		} else if (selected.equalsIgnoreCase(app.getVisualTourTitle())) {
			//visual tour (if we are still parsing this, we'll get a null value at the beginning)
			parseAndShowVisualTourAsync(app);
		} else if (selected.equalsIgnoreCase(app.getGalleryTitle())) {
			EventBus.getDefault().post(new NextScreenEvent(GalleryActivity.class));

		} else if (selected.equalsIgnoreCase(app.getWorldMapTitle())) {
			//show the world map of the app
			showWorldMap(app);

		} else if (selected.equalsIgnoreCase(app.getHotelTypesTitle())) {
			//show the hotel types list
			showHotelTypesList(app);
		} else if (selected.equalsIgnoreCase(app.getPriceRangesTitle())) {
			//show the list of price ranges
			showPriceRangesList(app);
		} else if (selected.equalsIgnoreCase(app.getPersonalSectionTitle())) {
			// The personal section opens a different fragment depending on the static app type.
			if (GuideApplication.appType == Constants.AppType.COOL_CITIES_APP) {
				EventBus.getDefault().post(new NextScreenEvent(MyCityFragment.class, targetPosition));
			} else {
				EventBus.getDefault().post(new NextScreenEvent(MyFavoritesFragment.class, targetPosition));
			}
		} else if (selected.equalsIgnoreCase(app.getSettingsTitle())) {
			//show settings list
			EventBus.getDefault().post(new NextScreenEvent(SettingsInfoFragment.class, targetPosition));

		} else if (selected.equalsIgnoreCase(app.getMyAppsTitle())) {
			showAppsListAfterCheckingForFreeApps(targetPosition);

		} else if (selected.equalsIgnoreCase(app.getPremiumButtonTitle())) {
			//show hint for buying premium

			if (getGuideApplication().isOnline()) {
				buyPremiumPopUp();
			} else {
				Toast.makeText(getActivity(), R.string.offline, Toast.LENGTH_SHORT).show();
			}

		} else {
			// finally check wether any of the dynamic menu items has any content
			onDynamicItemClick(menuItems.get(position), targetPosition);


		}


	}

	/**
	 * Posts a free-status check and then loops on the calling thread until the bus holds a sticky
	 * AppFreeStatusCheckEvent. It then waits another 150 ms before opening the apps list.
	 */
	private void showAppsListAfterCheckingForFreeApps(Constants.FRAGMENT_POSITION targetPosition) {
		EventBus.getDefault().post(new AppFreeStatusCheckEvent(false));
		while (EventBus.getDefault().getStickyEvent(AppFreeStatusCheckEvent.class) == null) {
			//wait for results to arrive before starting next activity
		}
		try {
			Thread.sleep(150);
			Log.v(TAG, "Sleeping for 150 ms until free apps check is done...");
		} catch (InterruptedException e) {
			Log.e(TAG, "Could not wait for free apps check to finish, showing list anyway");
		}
		// The sticky event is removed, so the next call waits for a fresh result instead of
		// returning at once.
		EventBus.getDefault().removeStickyEvent(AppFreeStatusCheckEvent.class);

		EventBus.getDefault().post(new NextScreenEvent(AppsListFragment.class, targetPosition));
	}

	/**
	 * Shows a buy dialog built from the premium SKU's description and price. If those details are
	 * not loaded, the NullPointerException path shows a data-error toast and no dialog.
	 */
	private void buyPremiumPopUp() {

		String description;
		String price;
		try {
			description = getGuideApplication().getPremiumSkuDetails().getDescription();
			price = getGuideApplication().getPremiumSkuDetails().getPrice();
		} catch (NullPointerException e) {
			Log.e(TAG, "ItemDetails are not loaded. Can't load price nor description.");
			Toast.makeText(getActivity(), R.string.data_error, Toast.LENGTH_SHORT).show();
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getGuideActivity()).setTitle(
				getGuideApplication().getPremiumButtonTitle()).setMessage(
				description + "\n\n" + String.format(getString(R.string.premium_price), price));

		// The dialog is not cancelable, so it closes only through Buy, which starts
		// purchasePremium, or through Cancel.
		builder.setPositiveButton(getString(R.string.buy_button), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				purchasePremium();
				dialog.dismiss();
			}
		}).setNegativeButton(getString(R.string.LOC_CANCEL_BUTTON_TITLE), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		}).setCancelable(false).setInverseBackgroundForced(true).show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// restore default actionbar icon and title
		if (getGuideActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
			getGuideActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getGuideActivity().getSupportActionBar().setHomeButtonEnabled(false);
		}

	}

	/**
	 * Clears the options menu each time it is built, so this screen has no action items.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
	}


	/**
	 * Called by IabHelper when a purchase flow ends. Failures are only logged. A successful
	 * purchase of the "premium" SKU marks the app premium in memory and in storage and then
	 * restarts the activity.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// If the application's helper has been cleared, the result is dropped before anything
			// is logged or stored.
			if (getGuideApplication().mHelper == null) return;   // stop here if we were disposed


			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			if (result.isFailure()) {
				Log.e(TAG, "Error purchasing: " + result);
			} else {
				Log.d(TAG, "Purchase successful.");

				// This must equal the SKU string passed to launchPurchaseFlow in purchasePremium.
				// Other SKUs are logged as successful but unlock nothing.
				if (purchase.getSku().equals("premium")) {
					// the purchase contains the premium upgrade

					Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");

					if (progressDialog == null) {
						progressDialog = new ProgressDialog(getActivity());
					}else {
						progressDialog.hide();
					}
					progressDialog.setIndeterminate(true);
					progressDialog.setTitle(getGuideApplication().getPremiumButtonTitle());
					progressDialog.setMessage(getString(R.string.premium_buy_will_be_completed));
					progressDialog.show();

					//unlock all poi content
					getGuideApplication().isPremium = true;
					// Besides the premium flag, a pending-download flag is stored, so the work can
					// continue after the restart below.
					PersistentStorageHandler.savePremium(getGuideActivity(), true);
					PersistentStorageHandler.setPremiumDownloadOutstanding(getGuideActivity(), true);
					//restart app
					progressDialog.dismiss();
					Log.i(TAG, "restarting app after premium purchase");
					getGuideActivity().restartApp();

				}
			}
		}
	};

	/**
	 * Starts the purchase flow for the "premium" SKU with request code 10001 and an empty
	 * developer payload. An IllegalStateException from the helper is logged and swallowed.
	 */
	public void purchasePremium() {

		String payload;

		payload = "";

		try {
			getGuideApplication().mHelper.launchPurchaseFlow(getGuideActivity(), "premium", 10001,
					mPurchaseFinishedListener, payload);
		} catch (IllegalStateException e) {
			Log.e(TAG, "couldnt launch purchase flow: " + e.getLocalizedMessage());
		}

	}


	/**
	 * If the visual tour list is missing or empty, it shows a still-caching toast and parses the
	 * tour on a background thread. The tour opens only if parsing produced entries. If the list is
	 * already filled, the tour opens at once.
	 */
	private void parseAndShowVisualTourAsync(final GuideApplication app) {

		// only show visual tour if we parsed it
		if (app.visualTourList == null || app.visualTourList.size() == 0) {

			Toast.makeText(getActivity(), R.string.start_still_caching, Toast.LENGTH_LONG).show();
			new AsyncTask<Integer, Integer, Boolean>() {

				@Override
				protected Boolean doInBackground(Integer... integers) {
					app.parseVisualTour();
					return  app.visualTourList.size() > 0;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					// onPostExecute runs on the UI thread, so starting the activity from here is
					// allowed.
					if (result) {
						showVisualTour();
					}
				}
			}.execute();

		} else {
			showVisualTour();
		}
	}

	private void showVisualTour() {
		Intent intent = new Intent(getActivity(), VisualTourActivity.class);
		startActivity(intent);
	}

	/**
	 * Wraps every POI in a PoiMapMarker and hands the markers plus the world-map title to
	 * MapViewActivity through the bundle keys KEY_MAP_MARKERS and KEY_TITLE.
	 */
	private void showWorldMap(GuideApplication app) {

		Bundle extras = new Bundle();

		ArrayList<PoiMapMarker> list = new ArrayList<PoiMapMarker>();

		//create marker list
		for (Poi poi : app.getAllPois()) {
			list.add(new PoiMapMarker(poi));
		}

		// pass the markers and a custom title to display in actionbar
		extras.putParcelableArrayList("KEY_MAP_MARKERS", list);
		extras.putString("KEY_TITLE", app.getWorldMapTitle());
		//start the map activity
		EventBus.getDefault().post(new NextScreenEvent(MapViewActivity.class, extras));

	}

	/**
	 * Reads hotel type keys from an asset and localizes them. It builds one sub-item per type that
	 * has POIs, sorted by localized name, under a parent item titled with the hotel types title.
	 * Nothing opens if the asset is missing or no type has a POI.
	 */
	private void showHotelTypesList(GuideApplication app) {

		// get the hotel types list
		JSONArray typesArray = GuideApplication.getJSONArrayFromAsset("hotel_types_loc.json",
				app);

		// create a list of all different hotel types
		if (typesArray != null) {
			// create a main menu item for for displaying
			DynamicMenuItem dummyItem = new DynamicMenuItem(app.getHotelTypesTitle().toUpperCase(),
					app.getMainAppFont());

			// create list of all possible hotel types
			ArrayList<String> typeNames = new ArrayList<String>();
			// Keys are turned into localized names first, because POIs are matched by the
			// localized text in all_hotel_types_loc.
			for (int i = 0; i < typesArray.length(); i++) {
				String typeKey = typesArray.optString(i);
				typeNames.add(app.getLocalizationForKey(typeKey));
			}
			// sort them alphabetically
			Collections.sort(typeNames);

			// now create the item objects
			for (String typeName : typeNames) {
				DynamicMenuItem item = new DynamicMenuItem(typeName.toUpperCase(), app.getMainAppFont());

				// assign each matching poi to this hotel type
				for (Poi poi : app.getAllPois()) {
					// contains() is used, so a POI listing several hotel types joins every
					// matching type's sub-item.
					if (poi.all_hotel_types_loc != null && poi.all_hotel_types_loc.contains(typeName)) {
						item.poiIds.add(poi.id);
					}
				}

				if (!item.poiIds.isEmpty()) {
					dummyItem.subItems.add(item);
				}
			}

			// The parent item is passed on only when at least one type is left after empty types
			// were dropped.
			if (dummyItem.subItems.size() > 0) {

				// show the hotel types as sub items
				onDynamicItemClick(dummyItem, Constants.FRAGMENT_POSITION.MIDDLE);
			}

		}

	}

	/**
	 * Builds one sub-item per price category id from the asset, named through getPriceCatNameForId
	 * and kept in asset order. Each sub-item holds the ids of POIs whose price_cat_id equals that
	 * id. Empty categories are dropped, and nothing opens when none are left.
	 */
	private void showPriceRangesList(GuideApplication app) {

		// get the ranges list
		JSONArray rangesArray = GuideApplication.getJSONArrayFromAsset(
				"hotel_price_categories.json", app);

		// create a list of all different price ranges
		if (rangesArray != null) {

			// create a main menu item for for displaying
			DynamicMenuItem dummyItem = new DynamicMenuItem(app.getPriceRangesTitle().toUpperCase(),
					app.getMainAppFont());

			// create list of all possible price ranges
			for (int i = 0; i < rangesArray.length(); i++) {

				// Asset entries are read as strings and parsed, so an entry such as "3" becomes id
				// 3. A non-numeric entry throws NumberFormatException.
				Integer rangeId = Integer.parseInt(rangesArray.optString(i));
				String rangeName = app.getPriceCatNameForId(rangeId);
				DynamicMenuItem item = new DynamicMenuItem(rangeName.toUpperCase(),
						app.getMainAppFont());

				// assign each matching poi to this price range
				for (Poi poi : app.getAllPois()) {
					if (poi.price_cat_id == rangeId) {
						item.poiIds.add(poi.id);
					}
				}

				if (!item.poiIds.isEmpty()) {
					dummyItem.subItems.add(item);
				}


			}

			if (dummyItem.subItems.size() > 0) {

				// show the price ranges as sub items
				onDynamicItemClick(dummyItem, Constants.FRAGMENT_POSITION.MIDDLE);
			}

		}
	}
}
