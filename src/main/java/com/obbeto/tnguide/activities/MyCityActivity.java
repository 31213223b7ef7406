package com.obbeto.tnguide.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obbeto.tnguide.R;

import java.util.ArrayList;

/**
 * Entry menu with two items, favorites and tour.
 */
public class MyCityActivity extends GuideActivity implements AdapterView.OnItemClickListener {

    ListView listView;
    ArrayList<String> titleList;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_list);

        // set actionbar title
        getSupportActionBar().setTitle(getGuideApplication().getPersonalSectionTitle());

        // create list of data
        titleList = new ArrayList<String>();
        // List order fixes positions: 0 is favorites, 1 is tour.
        titleList.add(getString(R.string.LOC_MY_FAVORITES).toUpperCase());
        titleList.add(getString(R.string.LOC_MY_TOUR).toUpperCase());

        // listView
        listView = (ListView) findViewById(R.id.simplelist);

        // create ArrayAdapter for custom row layout
        ArrayAdapter<String> myArrayAdapter = new ArrayAdapter<String>(
                this, R.layout.simplerow, titleList);
        // set adapter to ListView
        listView.setAdapter(myArrayAdapter);

        // set onItemClickListener to listView
        listView.setOnItemClickListener(this);

    }

    /**
     * Titles were upper-cased, so the comparison with the plain string ignores case.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // get selected title string
        String selection = titleList.get(position);
        // if favorites
        if (selection.equalsIgnoreCase(getString(R.string.LOC_MY_FAVORITES))) {
            // call my favorites view
            gotoIntent(MyFavoritesActivity.class);
        } else {
            // Every entry other than favorites opens the tour.
            gotoIntent(MyTourActivity.class);
        }
    }
}
