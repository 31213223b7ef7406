/*
 * An abstract activity that shows a horizontal image pager and lays animated, clickable hit areas
 * ("touch points") over the current page. onCreate restores the page index. The first resume waits
 * for a global layout to record the pager size, installs the subclass's adapter through
 * prepareView and then triggers onPageSelected. Each page selection updates the indicator, stores
 * the index and rebuilds the touch points from getVisualTourItem. A click on a touch point opens a
 * URL, an image popup, a video found on a worker thread and played through a MediaStore URI, or a
 * POI detail screen. All animation frames share one Handler, which is cleared on pause and on
 * every rebuild.
 */
package com.obbeto.tnguide.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.adapters.ImagePagerAdapter;
import com.obbeto.tnguide.entities.Poi;
import com.obbeto.tnguide.entities.VisualTourItem;
import com.obbeto.tnguide.widget.ImagePopup;
import com.obbeto.tnguide.widget.PagerIndicatorView;
import com.obbeto.tnguide.widget.ViewPagerContainer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class ActivityWithTouchPoints extends
                                GuideActivity implements
                                                ViewPager.OnPageChangeListener,
                                                View.OnClickListener{

    /**
     * Bundle key under which onSaveInstanceState stores the current page index and onCreate reads
     * it back.
     */
    public static final String KEY_POSITION = "key_position";
    /**
     * Holds each touch point view currently added to the container, mapped to the item it stands
     * for. onClick uses it both to recognise a touch point and to find its action. It is emptied
     * and refilled on every page selection.
     */
    protected HashMap<View, VisualTourItem> touchPoints = new HashMap<View, VisualTourItem>();
    protected ViewPagerContainer viewPagerContainer;
    protected ImagePagerAdapter pagerAdapter;
    /**
     * Index of the last selected page. onResume passes it to onPageSelected so the same page's
     * touch points come back.
     */
    protected int position = 0;
    /**
     * Measured size of the pager container, which stays zero until the first global layout.
     * pagerHeight != 0 also marks that prepareView has already run.
     */
    protected int pagerHeight = 0;
    protected int pagerWidth = 0;
	/**
	 * Intent most recently built by a click branch; each branch overwrites it before starting an
	 * activity.
	 */
	Intent intent;

	/**
	 * Animation frames for a touch point, shown in this order and wrapping back to the first after
	 * the last.
	 */
	public static final int[] tpAnimationImages = new int[] {R.drawable.mouseover01,
			R.drawable.mouseover02,
			R.drawable.mouseover03,
			R.drawable.mouseover04,
			R.drawable.mouseover05,
			R.drawable.mouseover06,
			R.drawable.mouseover07,
			R.drawable.mouseover08,
			R.drawable.mouseover09,
			R.drawable.mouseover10};
	/**
	 * Created while the activity is constructed on the main thread, so posted frames run on the UI
	 * thread. removeCallbacksAndMessages(null) stops every touch point's animation at once.
	 */
	Handler tpAnimationHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start opens page 0. After recreation the saved index is used instead; rotation
        // is allowed because the orientation is unspecified.
        this.position = (savedInstanceState != null) ? savedInstanceState.getInt(KEY_POSITION, 0) : 0;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (viewPagerContainer == null) {
            if (canHaveTouchPoints()) {
                Log.e(TAG, "missing viewPagerContainer!");
            }
        } else if (pagerHeight != 0) {
            // Back from a pause, which stopped the animation: the page's touch points start again.
            onPageSelected(position);
        } else {
            // Lets children draw outside the container's bounds, so touch points near the edges
            // are not clipped.
            viewPagerContainer.setClipChildren(false);

			ViewTreeObserver vto = viewPagerContainer.getViewTreeObserver();
			if (vto != null) {
				// Each resume before the pager is measured adds a listener. The pagerHeight check
				// makes every call after the first measured layout do nothing.
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						if (pagerHeight == 0) {
							// setupTouchPoints scales hit areas with these sizes, so they must be
							// recorded before prepareView and the first onPageSelected run.
							pagerHeight = viewPagerContainer.getMeasuredHeight();
							pagerWidth = viewPagerContainer.getMeasuredWidth();
							prepareView();

							// Manually trigger first page selected callback.
							onPageSelected(position);
						}
					}
				});
			}
        }
    }

	@Override
	protected void onPause() {
		super.onPause();

		// Stops every pending animation frame. The next onResume restarts them through
		// onPageSelected, because pagerHeight is then non-zero.
		tpAnimationHandler.removeCallbacksAndMessages(null);
	}

    @Override
    protected int getActivityOrientation() {
        // Rotation is allowed; setupTouchPoints reads the current orientation each time it lays
        // out hit areas.
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(KEY_POSITION, position);
    }

    /**
     * Runs once, from the first measured layout. It installs the subclass's adapter and registers
     * this activity for page changes, which drive onPageSelected.
     */
    protected void prepareView() {
		if (viewPagerContainer != null) {
			ViewPager pager = viewPagerContainer.getViewPager();
			pagerAdapter = instantiatePagerAdapter();
			pager.setAdapter(pagerAdapter);
			pager.setOnPageChangeListener(this);

			// Keeps one page on each side of the current one alive.
			pager.setOffscreenPageLimit(1);
			
			pager.setPageMargin(0);
			pager.setClipChildren(false);
		}
    }

	/**
	 * Supplies the pager's adapter. It is called from prepareView, after the pager size is known.
	 */
	protected abstract ImagePagerAdapter instantiatePagerAdapter();

    /**
     * Replaces the current page's touch points. Old views are removed and unregistered and their
     * animations stopped. New ones come from the page's main item and its sub-items that have a
     * hit area, and each is placed on the scaled page image.
     */
    protected final void setupTouchPoints(int position) {
        if (viewPagerContainer == null)
            return;

        // Remove existing touch points.
        if (touchPoints != null) {
            for (View tp : touchPoints.keySet()) {
                try {
                    viewPagerContainer.removeView(tp);
                    tp.setOnClickListener(null);
                } catch (Exception e) {
                    // Removal failures are only logged, so one bad view does not stop the rest
                    // being cleared.
                    Log.d(TAG, "couldn't remove touch point. Exception: " + e);
                }
            }
            // After this the map holds only the touch points of the page being set up.
            touchPoints.clear();
        }

		// Stop animation of formerly existing touch points.
		tpAnimationHandler.removeCallbacksAndMessages(null);

		// Collect touch points to be added.
		ArrayList<VisualTourItem> tpDefinitions = new ArrayList<VisualTourItem>();
        // A null item leaves the page without touch points, so mainItem is non-null inside the
        // loop below.
        VisualTourItem mainItem = getVisualTourItem(position);
        if (mainItem != null) {
            if (mainItem.hasHitArea) {
                tpDefinitions.add(mainItem);
            }

            for (VisualTourItem subItem : mainItem.subItems) {
                if (subItem.hasHitArea) {
                    tpDefinitions.add(subItem);
                }
            }
        }

		// Add touch points
		for (VisualTourItem tpItem : tpDefinitions) {
			ImageView touchPoint = new ImageView(this);
			touchPoint.setScaleType(ImageView.ScaleType.CENTER);
			touchPoint.setImageResource(tpAnimationImages[0]);
			touchPoint.setOnClickListener(this);
			// Animate by changing touch point drawable.
			final ImageView touchPointF = touchPoint;
			// Each touch point has its own runnable and its own frame counter, but all of them
			// post to the shared handler.
			Runnable tpAnimation = new Runnable() {
				// Each touch point steps through the frames by itself, one frame per 100 ms tick.
				private int tpAnimationIndex = 0;

				@Override
				public void run() {
					tpAnimationIndex++;
					if (tpAnimationIndex == tpAnimationImages.length) {
						tpAnimationIndex = 0;
					}
					touchPointF.setImageResource(tpAnimationImages[tpAnimationIndex]);
					tpAnimationHandler.postDelayed(this, 100);
				}
			};
			// The first frame change comes 100 ms after the touch point is added.
			tpAnimationHandler.postDelayed(tpAnimation, 100);

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// Landscape: the page image is scaled to the pager height and centred
				// horizontally. Example: pager 1280x600 and image 1200x800 give scale 0.75 and
				// width 900, so (1280-900)/2 = 190 is added to the left margin. Sub-items use the
				// main item's image size.
				float scaleFactor = (float) pagerHeight / mainItem.imageHeight;
				int imageWidth = Math.round((float) mainItem.imageWidth * scaleFactor);
				int marginWidth = (pagerWidth - imageWidth) / 2;
				RelativeLayout.LayoutParams params = tpItem.getHitAreaParams(scaleFactor);
				params.leftMargin += marginWidth;
				viewPagerContainer.addView(touchPoint, params);
			} else {
				// Portrait: the image is scaled to the pager width and centred vertically.
				// Example: pager 720x1000 and image 1200x800 give scale 0.6 and height 480, so
				// (1000-480)/2 = 260 is added to the top margin.
				float scaleFactor = (float) pagerWidth / mainItem.imageWidth;
				int imageHeight = Math.round((float) mainItem.imageHeight * scaleFactor);
				int marginHeight = (pagerHeight - imageHeight) / 2;
				RelativeLayout.LayoutParams params = tpItem.getHitAreaParams(scaleFactor);
				params.topMargin += marginHeight;
				viewPagerContainer.addView(touchPoint, params);
			}

			touchPoints.put(touchPoint, tpItem);
		}
    }

    @Override
    public void onClick(View view) {
        // Views that are not current touch points are ignored. For a touch point, the item's
        // fields are checked in order: url, popup, video, then poiId. The first string that is not
        // empty, or a non-zero poiId, decides the action.
        if (touchPoints.keySet().contains(view)) {
            final VisualTourItem item = touchPoints.get(view);

            if (!"".equals(item.url)) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(item.url));
                startActivity(intent);
            } else if (!"".equals(item.popup)) {
                new ImagePopup(this, item.popup);
            } else if (!"".equals(item.video)) {
                // The dialog is shown before the worker starts, and every outcome in the UI
                // runnable below hides it again.
                showProgressDialog();
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // The file lookup runs off the UI thread. Its result goes back through
                        // runOnUiThread because it leads to startActivity and toasts.
                        final File videoFile = getVideoFileFromStorage(ActivityWithTouchPoints.this, item.video);

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                if (videoFile.canRead()) {

                                    intent = new Intent(Intent.ACTION_VIEW);

                                    // The video is handed over as a MediaStore content URI with a
                                    // generic video type, so any installed player can accept it.
                                    intent.setDataAndType(getVideoContentUri(ActivityWithTouchPoints.this, videoFile), "video/*");
                                    try {
                                        startActivity(intent);
                                        hideProgressDialog();
                                    } catch (ActivityNotFoundException e) {
                                        // If no activity takes the first intent, the content URI
                                        // is resolved again. If that gives null, or no activity
                                        // takes it either, a toast is shown.
                                        intent = new Intent(Intent.ACTION_VIEW);

                                        Uri content = getVideoContentUri(ActivityWithTouchPoints.this, videoFile);

                                        if (content != null) {
                                            intent.setDataAndType(content, "video/*");
                                            try {
                                                startActivity(intent);
                                                hideProgressDialog();
                                            } catch (ActivityNotFoundException ee) {
                                                hideProgressDialog();
                                                Log.e(TAG, "No activity found for handling the video file.");
                                                Toast.makeText(ActivityWithTouchPoints.this, "No application found to play the video file.", Toast.LENGTH_SHORT)
                                                                .show();
                                            }
                                        } else {
                                            hideProgressDialog();
                                            Log.e(TAG, "No activity found for handling the video file.");
                                            Toast.makeText(ActivityWithTouchPoints.this, "No application found to play the video file.", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else {
                                    // An unreadable file ends with a storage error toast instead
                                    // of an intent.
                                    hideProgressDialog();
                                    Log.e(TAG, "Can't find video file on storage '" + videoFile.getAbsolutePath() + "'");
                                    Toast.makeText(ActivityWithTouchPoints.this, R.string.storage_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }).start();

            } else if (item.poiId != 0) {

                Bundle bundle = new Bundle();

                // The detail screens receive the POI id and a false "from_tour_view" flag. cc_poi
                // decides which detail activity opens.
                Poi poi = getGuideApplication().getPoi(item.poiId);

                bundle.putInt("KEY_POI_ID", item.poiId);
                bundle.putBoolean("from_tour_view", false);

                if (poi == null) {
                    // A missing POI produces an alert that can only be closed with its OK button,
                    // since it is not cancelable.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.LOC_INFORMATION_ALERT)).setMessage(
                                    getString(R.string.LOC_MISSING_POI_IN_FREE_VERSION_MSG));

                    dialog.setPositiveButton(getString(R.string.LOC_OK_BUTTON_TITLE), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).setCancelable(false).setInverseBackgroundForced(true).show();
                } else if (poi.cc_poi) {
                    intent = new Intent(this, CCPoiDetailActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);

                } else {
                    intent = new Intent(this, NonCCPoiDetailActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(final int position) {

        final PagerIndicatorView indicator = (PagerIndicatorView) findViewById(R.id.indicator);
        if (indicator != null) {
            int itemCount = getPageCount();
            if (itemCount > 1) {
                indicator.setNumberOfItems(itemCount);
                indicator.setNumberSelected(position);
                indicator.setVisibility(View.VISIBLE);
            } else {
                indicator.setVisibility(View.GONE);
            }
        }
        this.position = position;
        setupTouchPoints(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    /** Returns total page count. */
    protected abstract int getPageCount();

    /**
     * Returns visual tour item definition for page at given index.
     * 
     * @param position index of page
     * @return visual tour item
     */
    protected abstract VisualTourItem getVisualTourItem(int position);

    /**
     * @return true if activity is supposed to have touch points.
     */
    protected abstract boolean canHaveTouchPoints();

    protected ProgressDialog progressDialog = null;

    /**
     * Posts to the UI thread, so it can be called from any thread. The new dialog replaces
     * whatever the field held before.
     */
    protected void showProgressDialog() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                progressDialog = new ProgressDialog(ActivityWithTouchPoints.this);
                progressDialog.setTitle(getString(R.string.loading_title));
                progressDialog.setMessage(getString(R.string.loading_text));
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
    }

    /**
     * Also posted to the UI thread. When no dialog is showing, it only resets the field to null.
     */
    protected void hideProgressDialog() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.hide();
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        });
    }

	/**
	 * Returns the MediaStore content URI whose DATA column equals the file's absolute path. If
	 * there is no such row and the file exists, a row named like the file is inserted and the
	 * file's bytes are written into it (the platform takes no DATA path on insert). Otherwise
	 * returns null.
	 */
	public static Uri getVideoContentUri(Context context, File imageFile) {
		Uri uri = null;
		String filePath = imageFile.getAbsolutePath();
		// Looks for a media row whose DATA column equals the file's absolute path and fetches only
		// its id.
		Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
												new String[] {
														MediaStore.Video.Media._ID
												},
												MediaStore.Video.Media.DATA + "=? ",
												new String[] {
													filePath
												}, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
			// The row id is appended to the collection URI to form the item URI.
			uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id);
		} else if (imageFile.exists()) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Video.Media.DISPLAY_NAME, imageFile.getName());
			uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
			try {
				InputStream in = new FileInputStream(imageFile);
				OutputStream out = context.getContentResolver().openOutputStream(uri);
				byte[] buffer = new byte[8192];
				// Copies the file into the new media entry in 8192-byte chunks until read returns
				// -1.
				for (int count; (count = in.read(buffer)) != -1; ) {
					out.write(buffer, 0, count);
				}
				in.close();
				out.close();
			} catch (IOException e) {
				Log.e("ActivityWithTouchPoints", "Could not copy the video into the media store.", e);
			}
		}
		// The cursor is closed whichever branch was taken.
		if (cursor != null) {
			cursor.close();
		}
		return uri;
	}
}
