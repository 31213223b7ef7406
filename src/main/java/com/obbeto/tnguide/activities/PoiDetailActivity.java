/*
 * Shows one point of interest, looked up by the id passed in the intent extras, and offers actions
 * on it; subclasses supply the layout and call makeClickable on their text rows. Clicks on the
 * address, website, phone and email rows, and the map, favorite and share menu items, each build
 * an intent from fields of the shared poi. The favorite popup writes to persistent storage and
 * then invalidates the options menu, so onPrepareOptionsMenu redraws the favorite icon from the
 * new state. Share opens a three-way dialog whose third choice leads to a second dialog that
 * composes a report mail.
 */
package com.obbeto.tnguide.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.adapters.ImagePagerAdapter;
import com.obbeto.tnguide.data.PersistentStorageHandler;
import com.obbeto.tnguide.entities.Poi;
import com.obbeto.tnguide.entities.VisualTourItem;
import com.obbeto.tnguide.helpers.Constants;
import com.obbeto.tnguide.widget.PoiMapMarker;

import java.util.ArrayList;

public abstract class PoiDetailActivity extends ActivityWithTouchPoints {
	/**
	 * Set in onCreate and stays null when the intent carries no usable id; onPrepareOptionsMenu
	 * and openMap check for that before using it.
	 */
	protected Poi poi;
	/**
	 * Boxed flag read from the from_tour_view extra; it is false unless that extra is present and
	 * true.
	 */
	protected Boolean fromTour = false;
	/**
	 * Alias of this activity so the anonymous dialog and button listeners below can pass it to
	 * storage calls.
	 */
	Context context;
	/**
	 * Holds the most recent favorite popup so its button listeners can dismiss it; each favorite()
	 * call replaces it.
	 */
	AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		if (getSupportActionBar() != null) {
			getSupportActionBar().setHomeButtonEnabled(true);
		}

		// get poi id from intent
		Integer poiId = null;
		Bundle extras = null;
		Intent intent = getIntent();
		if (intent != null) {
			extras = intent.getExtras();
		}
		if (extras != null) {
			// Bundle.getInt yields 0 for a missing key, so poiId is null only when there are no
			// extras at all, and the check below treats 0 as no id.
			poiId = extras.getInt("KEY_POI_ID");
		}

		if (poiId != null && poiId != 0) {
			this.poi = getGuideApplication().getPoi(poiId);
		} else {
			// Only these two subclasses log a missing id; other subclasses continue with poi left
			// null.
			if (this instanceof CCPoiDetailActivity || this instanceof NonCCPoiDetailActivity) {
				Log.e(TAG, "PoiID not found in intent data");
			}
		}

		if (extras != null) {
			this.fromTour = extras.getBoolean("from_tour_view");
		}

		// When opened from a tour, on API levels above HONEYCOMB_MR2 the action bar is set to show
		// the logo, replacing its other display options.
		if (fromTour == true) {
			ActionBar gActionBar = getSupportActionBar();
			if (gActionBar != null) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
					gActionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO);
				}
			}
		}
	}

	/**
	 * Detail screens show no image pager, no pages and no touch points, so these base hooks return
	 * empty values.
	 */
	@Override
	protected ImagePagerAdapter instantiatePagerAdapter() {
		return null;
	}

	@Override
	protected int getPageCount() {
		return 0;
	}

	/**
	 * Rows wired by makeClickable arrive here and are dispatched by view id; super.onClick runs
	 * afterwards for every click, including unknown ids.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.address:
			Log.d(TAG, "User wants to see the map for the POI");
			openMap();
			break;

		case R.id.website:
			Log.d(TAG, "User wants to see the website of the POI");
			openWebsite();
			break;

		case R.id.phone:
			Log.d(TAG, "User wants to call the POI");
			callNumber();
			break;

		case R.id.email:
			Log.d(TAG, "User wants to write an e-mail to the POI");
			composeMail();
			break;
		default:
			Log.d(TAG, "Unknown click source.");
			break;
		}
		
		super.onClick(view);
	}

	/**
	 * Handles the map, favorite and share items, then always returns the base class result so the
	 * base can also process the same item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_map:
			openMap();
			break;
		case R.id.menu_favorite:
			favorite();
			break;
		case R.id.menu_share:
			share();
			break;
		default:
			Log.d(TAG, "User clicked unknown action button.");
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false keeps the menu from being shown while no poi is loaded.
		if (poi == null)
			return false;

		MenuItem favorite = menu.findItem(R.id.menu_favorite);
		// A favorited poi gets the icon tinted with the app color and a remove title, otherwise
		// the plain icon and an add title; this is re-run after the favorite popup calls
		// invalidateOptionsMenu.
		if (poi.isFavorite(this)) {
			Drawable faved = context.getResources().getDrawable(R.drawable.favorite_icon);
			favorite.setIcon(getGuideApplication().drawableWithAppColor(faved));
			favorite.setTitle(R.string.LOC_FAVORITES_REMOVE);
		} else {
			favorite.setIcon(R.drawable.favorite_icon);
			favorite.setTitle(R.string.LOC_FAVORITES_ADD);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected boolean canHaveTouchPoints() {
		return false;
	}

	@Override
	protected VisualTourItem getVisualTourItem(int i) {
		return null;
	}

	private void openWebsite() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		if (!poi.website.startsWith("http://") && !poi.website.startsWith("https://"))
			poi.website = "http://" + poi.website;

		i.setData(Uri.parse(poi.website));
		gotoIntent(i);
	}

	private void openMap() {
		if (poi == null) {
			Log.w(TAG, "Poi=null, aborting.");
			return;
		}

		Bundle extras = new Bundle();
		extras.putString("KEY_TITLE", poi.title);
		// The map screen takes a list of markers; here it holds only this poi, together with the
		// title and the pop-back flag set to true.
		ArrayList<PoiMapMarker> markerList = new ArrayList<PoiMapMarker>(1);
		markerList.add(new PoiMapMarker((poi)));
		extras.putParcelableArrayList("KEY_MAP_MARKERS", markerList);
		extras.putBoolean("KEY_MAP_VIEW_SHOULD_POP_BACK", true);
		gotoIntent(getApplicationContext(), MapViewActivity.class, extras);
	}

	private void callNumber() {
		// ACTION_DIAL opens the dialer with the number filled in; the user still has to start the
		// call.
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + poi.tel));
		gotoIntent(intent);
	}

	private void composeMail() {
		Intent in = new Intent(Intent.ACTION_SENDTO);
		in.setData(Uri.parse("mailto:" + poi.mail));

		// Wrapped in a chooser so the user picks the mail app each time.
		gotoIntent(Intent.createChooser(in, getString(R.string.LOC_MESSEGUIDE_FAIR_CONTACT_MAIL_TITLE)));
	}
	
	private void share() {
		// The order of these labels defines the indices the listener switches on (0 mail, 1 other
		// apps, 2 report), so both must be changed together.
		final String[] items = {
				getString(R.string.LOC_SHARE_EMAIL),
				getString(R.string.share_via),
				getString(R.string.LOC_REPORT_FACT_CHANGE)
				};
		
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) {
				switch(which) {
					case 0 : shareViaMail();
						break;
					case 1 : shareViaOthers();
						break;
					case 2 : reportPOI();
						break;
				}
				dialog.dismiss();
			}
		}).setNegativeButton(android.R.string.cancel, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	
	private void shareViaMail() {
		String website = poi.website;
		if (website == null)
			website = "http://";
		else if (!website.startsWith("http://") && !website.startsWith("https://"))
			website = "http://" + website;
		
		
		// Arguments fill the share_text_email resource in this order: city name, title, street,
		// district, city name again, website; the resource's placeholders must match that order
		// and count.
		String emailText = String.format(
				getString(R.string.share_text_email),
				getString(R.string.city_name_localized),
				poi.title,
				poi.street,
				poi.district,
				getString(R.string.city_name_localized),
				website);
		
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		// A bare mailto: leaves the recipient empty for the user to fill in, with the text passed
		// as EXTRA_TEXT.
		emailIntent.setData(Uri.parse("mailto:"));
		emailIntent.putExtra(Intent.EXTRA_TEXT, emailText);
		startActivity(Intent.createChooser(emailIntent, getString(R.string.LOC_MESSEGUIDE_FAIR_CONTACT_MAIL_TITLE)));
	}
	
	private void shareViaOthers() {
		// Same website normalisation and argument order as shareViaMail, but sent as plain text
		// through ACTION_SEND so any app that accepts text can receive it.
		String website = poi.website;
		if (website == null)
			website = "http://";
		else if (!website.startsWith("http://") && !website.startsWith("https://"))
			website = "http://" + website;
		
		String shareText = String.format(
				getString(R.string.share_text_others),
				getString(R.string.city_name_localized),
				poi.title,
				poi.street,
				poi.district,
				getString(R.string.city_name_localized),
				website
			);
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
	}
	
	private void reportPOI() {
		
		// Indices 0 to 3 of this array match the cases in the listener below.
		final String[] items = {
				getString(R.string.LOC_REPORT_CLOSED),
				getString(R.string.LOC_REPORT_MOVED),
				getString(R.string.LOC_REPORT_HOURS),
				getString(R.string.LOC_REPORT_OTHER)
				};
		
		new AlertDialog.Builder(this).setTitle(R.string.LOC_REPORT_MSG)
			.setItems(items, new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					String fact = null;
					switch (which)
					{
						case 0:
							fact = getString(R.string.report_poi_text_closed);
							break;
						case 1:
							fact =getString(R.string.report_poi_text_moved);
							break;
						case 2:
							fact = getString(R.string.report_poi_text_hours);
							break;
						case 3:
							// The last choice inserts an ellipsis for the user to replace with
							// their own text.
							fact = "...";
					}
					
					// Footer placed after five blank lines, naming the app version from
					// GuideActivity.VERSION and the device API level, for example ending in
					// Android Version: 19.
					String version = "\n\n\n\n\n" + getString(R.string.version_text) + " \"" + getString(R.string.city_name_localized) + " " + GuideActivity.VERSION +
							"\", Android Version: " + android.os.Build.VERSION.SDK_INT;
					
					// Fills report_poi_text with title, city name, district, the chosen fact and
					// the footer, in that order.
					String emailText = String.format(
							getString(R.string.report_poi_text),
							poi.title,
							getString(R.string.city_name_localized),
							poi.district,
							fact,
							version
						);
					
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
					// Report mails go to one fixed support recipient rather than to the poi's own
					// mail field.
					emailIntent.setData(Uri.parse("mailto:support@guide-app.example"));
					emailIntent.putExtra(Intent.EXTRA_TEXT, emailText);
					startActivity(Intent.createChooser(emailIntent, getString(R.string.LOC_MESSEGUIDE_FAIR_CONTACT_MAIL_TITLE)));
					
					dialog.dismiss();
				}			
			}).setNegativeButton(android.R.string.cancel, new android.content.DialogInterface.OnClickListener() {
	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		
	}
	
	private void favorite() {
		
		LayoutInflater inflater = getLayoutInflater();
		// Inflated without a parent; if inflation yields null, no popup is shown.
		final View popup3ButtonsView = inflater.inflate(R.layout.popup_3_buttons, null);

		if (popup3ButtonsView != null) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setView(popup3ButtonsView);
			alertDialog = alertDialogBuilder.create();

			// favorite-Button innerhalb des popup
			Button favoriteBtn = (Button) popup3ButtonsView.findViewById(R.id.button1);

			// Button labels reflect the state when the popup opens, while the listeners check
			// storage again when tapped.
			if (!poi.isFavorite(this)) {
				favoriteBtn.setText(getString(R.string.LOC_FAVORITES_ADD));
			}
			else {
				favoriteBtn.setText(getString(R.string.LOC_FAVORITES_REMOVE));
			}
			
			favoriteBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					// Toggles the stored favorite, then invalidateOptionsMenu makes
					// onPrepareOptionsMenu rebuild the action bar icon and title.
					if (!poi.isFavorite(context)) {
						PersistentStorageHandler.addToCachedFavoriteList(context, poi.id);					
					}
					else {
						PersistentStorageHandler.removeFromCachedFavoriteList(context, poi.id);
					}
					
					invalidateOptionsMenu();
					alertDialog.dismiss();
				}
			});

			
			
			
			// tour-Button innerhalb der popup
			Button tourBtn = (Button) popup3ButtonsView.findViewById(R.id.button2);
			// Only the two listed app types offer the tour list; for all others the second button
			// is hidden.
			if(GuideApplication.appType == Constants.AppType.COOL_CITIES_APP || GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP) {
				if (PersistentStorageHandler.isInTour(context, poi.id)) {			        
					tourBtn.setText(getString(R.string.LOC_TOUR_REMOVE));
				}
				else {
					tourBtn.setText(getString(R.string.LOC_TOUR_ADD));
				}


				// Toggles whether this poi is in the cached tour list, based on its stored state
				// at tap time.
				tourBtn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {

						//check if poi is in cachedTourList
						if (PersistentStorageHandler.isInTour(context, poi.id)) {
							PersistentStorageHandler.removeFromCachedTourList(context, poi.id);
						}
						else {
							PersistentStorageHandler.addToCachedTourList(context, poi.id);
						}

						alertDialog.dismiss();
					}
				});
			}
			else{
				//hide tour Btn
				tourBtn.setVisibility(View.GONE);
			}


			// cancel-Button innerhalb des popup
			Button cancelBtn = (Button) popup3ButtonsView.findViewById(R.id.cancelButton);
			cancelBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					alertDialog.dismiss();
				}
			});


			// popup endlich anzeigen
			alertDialog.show();
		}
	}

	/**
	 * Sends taps on the row to onClick above, which acts only on the address, website, phone and
	 * email ids, and puts the poi's accessory arrow on the right; poi must be non-null here.
	 */
	protected void makeClickable(TextView textview) {
		textview.setClickable(true);
		textview.setOnClickListener(this);
		textview.setCompoundDrawables(null, null, poi.getAccessoryArrowDrawable(this), null);
	}
}
