/*
 * Shows a personal section with two fixed entries, favorites and tour, and opens the matching
 * fragment on the right when one is tapped. onCreateView builds the uppercase title list and
 * colors the headline with the first color-scheme entry. It binds a SimpleColorAdapter and
 * registers the fragment itself as the item-click listener. The selection is handled in
 * onContentItemClick, and the options menu is emptied for this screen.
 */
package com.obbeto.tnguide.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.adapters.SimpleColorAdapter;
import com.obbeto.tnguide.events.NextScreenEvent;
import com.obbeto.tnguide.helpers.Constants;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * My-City fragment.
 */
public class MyCityFragment extends GuideFragmentWithDynamicItems {
	
	ListView listView;
	
	ArrayList<String> titleList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.simple_list, container, false);
		
		setHeadline(getGuideApplication().getPersonalSectionTitle());
		setHasOptionsMenu(true);
		
		
		
		// The insertion order fixes the list positions: 0 is favorites, 1 is tour.
		titleList = new ArrayList<String>();
		
		titleList.add(getString(R.string.LOC_MY_FAVORITES).toUpperCase());
		titleList.add(getString(R.string.LOC_MY_TOUR).toUpperCase());

		
		TextView headline = (TextView)contentView.findViewById(R.id.fragment_headline);
		if (headline != null) {
			headline.setBackgroundColor(getGuideApplication().getColorScheme().get(0).colorInt);
		}
		
		listView = (ListView)contentView.findViewById(R.id.simplelist);
		
		SimpleColorAdapter myArrayAdapter = new SimpleColorAdapter(getGuideActivity(), titleList, null, getGuideApplication().getColorScheme(), getGuideApplication().getMainAppFont());
	
		listView.setAdapter(myArrayAdapter);
		
		listView.setOnItemClickListener(this);
		
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();

		getGuideActivity().invalidateOptionsMenu();

	}

	@Override
	public void onContentItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		String selected = titleList.get(position);
		
		// The comparison ignores case because the stored titles were uppercased; any entry that is
		// not favorites, here only the tour, opens MyTourFragment.
		if (selected.equalsIgnoreCase(getString(R.string.LOC_MY_FAVORITES)))
		{
			EventBus.getDefault().post(new NextScreenEvent(MyFavoritesFragment.class, Constants.FRAGMENT_POSITION.RIGHT));
		}
		else
		{
			EventBus.getDefault().post(new NextScreenEvent(MyTourFragment.class, Constants.FRAGMENT_POSITION.RIGHT));
		}


	} 
	
	
	@Override
	 public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
	 super.onCreateOptionsMenu(menu, inflater);
	 // Clearing after the superclass call leaves this screen with no action bar items.
	 menu.clear();
	 
	 
	 }

}
