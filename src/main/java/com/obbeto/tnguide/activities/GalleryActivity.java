/*
 * Shows points of interest as image lists in two columns, or four on a tablet, that scroll by
 * themselves until touched. Each resume reloads the lists, optionally limited to IDs from the
 * intent, and binds one list view per column. It then starts two background threads that post
 * small scroll steps to the UI thread; pause, destroy and any touch interrupt them. Tapping an
 * item posts a NextScreenEvent carrying the POI id for CCPoiDetailActivity.
 */
package com.obbeto.tnguide.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.adapters.ImageListAdapter;
import com.obbeto.tnguide.entities.Poi;
import com.obbeto.tnguide.events.NextScreenEvent;
import com.obbeto.tnguide.helpers.AndroidUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends GuideActivity implements AdapterView.OnItemClickListener, View.OnTouchListener {

    /**
     * One POI list per column, indexed like listViews; onItemClick maps a column and row back into
     * it.
     */
    protected ArrayList<ArrayList<Poi>> lists;
    protected ArrayList<ListView> listViews = new ArrayList<>();
    protected boolean useFourColumnLayout;
    /**
     * Loop condition for both scroll threads; a touch clears it and nothing here sets it back to
     * true, so threads started on later resumes leave their loops at once.
     */
    protected boolean scroll = true;
    protected Thread thread1, thread2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useFourColumnLayout = AndroidUtils.isTabletDevice(this);

        if (useFourColumnLayout) {
            setContentView(R.layout.activity_gallery_four_columns);
        } else {
            setContentView(R.layout.activity_gallery_two_columns);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupWithListViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopScrolling();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopScrolling();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The column comes from the tag set in setupWithListViews, defaulting to 0 if absent;
        // tapping row 3 in column 1 opens lists.get(1).get(3).
        int listId = adapterView.getTag(R.id.TAG_ONLINE_ID) != null ? (Integer) adapterView.getTag(R.id.TAG_ONLINE_ID) : 0;
        Poi poi = lists.get(listId).get(position);

        Bundle b = new Bundle();
        b.putInt("KEY_POI_ID", poi.id);
        EventBus.getDefault().post(new NextScreenEvent(CCPoiDetailActivity.class, b));
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        scroll = false;
        stopScrolling();
        // return true to caprture events/scroll gesture
        return false;
    }

    protected void setupWithListViews() {
        int lsize = 0;
        if (useFourColumnLayout) {
            lsize = 4;
        } else {
            lsize = 2;
        }
        getSupportActionBar().setTitle(getGuideApplication().getGalleryTitle());
        List<Integer> specificIDs = new ArrayList<>();
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Semicolon-separated POI IDs, e.g. "12;40" becomes [12, 40]; a missing or empty value
            // leaves the list empty, and a non-numeric entry makes parseInt throw.
            String IDSString = b.getString("KEY_MULTIPLE_ID_STRING");
            if (IDSString != null && !IDSString.equals("")) {
                for (String ID : IDSString.split(";")) {
                    specificIDs.add(Integer.parseInt(ID));
                }
            }
        }

        lists = getGuideApplication().getSplitPoiLists(lsize, specificIDs);
        listViews.clear();
        for (int i = 0; i < lsize; i++) {
            // Views are found by name, listView_0 up to listView_3; an unresolved name is only
            // logged, and the lookup that follows then yields no view to configure.
            int id = getResources().getIdentifier("listView_" + i, "id", getPackageName());
            if (id == 0) {
                Log.e(TAG, "could not find resource id for identifier listView_" + i);
            }
            ListView thisListView = (ListView) findViewById(id);

            ImageListAdapter adapter = new ImageListAdapter(this, R.layout.include_gallery_item, lists.get(i), false);
            thisListView.setAdapter(adapter);
            thisListView.setVerticalScrollBarEnabled(false);
            thisListView.setOnItemClickListener(this);
            thisListView.setOnTouchListener(this);
            // The column index tag lets onItemClick find the matching list; adding at index i
            // after clear keeps listViews in column order.
            thisListView.setTag(R.id.TAG_ONLINE_ID, i);
            listViews.add(i, thisListView);
        }
        startAutoScroll();
    }

    protected void startAutoScroll() {

        // even columns scroll slower than odd columns
        thread1 = new Thread() {
            @Override
            public void run() {
                while (scroll) {
                    // Scrolling touches views, so each step is posted to the UI thread through the
                    // first list view.
                    listViews.get(0).post(new Runnable() {
                        @Override
                        public void run() {
                            for (ListView listView : listViews) {
                                if ((listViews.indexOf(listView) & 1) == 0) {
                                    // Even columns move 1 px every 60 ms, about 17 px/s, while odd
                                    // columns move 1 px every 40 ms, 25 px/s.
                                    listView.smoothScrollBy(1, 0);
                                }

                            }
                        }
                    });
                    try {
                        Thread.sleep(60);
                    } catch (InterruptedException e) {
                        return; // stopped by stopScrolling
                    }
                }
            }
        };

        thread2 = new Thread() {
            @Override
            public void run() {
                while (scroll) {
                    listViews.get(0).post(new Runnable() {
                        @Override
                        public void run() {
                            for (ListView listView : listViews) {
                                if ((listViews.indexOf(listView) & 1) != 0) {
                                    listView.smoothScrollBy(1, 0);
                                }
                            }
                        }
                    });
                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        return; // stopped by stopScrolling
                    }
                }
            }
        };


        thread1.start();
        thread2.start();
    }


    /**
     * An interrupt that lands outside sleep leaves the thread's interrupt flag set, so the next
     * sleep throws at once and the thread still ends.
     */
    private void stopScrolling() {
        // the scroll threads end on the interrupt; the loop flag stays, so a resume scrolls again
        if (thread1 != null && thread1.isAlive()) {
            thread1.interrupt();
        }
        if (thread2 != null && thread2.isAlive()) {
            thread2.interrupt();
        }
    }

}
