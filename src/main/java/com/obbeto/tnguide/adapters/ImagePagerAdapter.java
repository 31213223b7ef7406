package com.obbeto.tnguide.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.GuideActivity;
import com.obbeto.tnguide.helpers.BitmapCache;

import java.util.ArrayList;
import java.util.List;

/**
 * The ImagePagerAdapter provides the images for the ViewPager of the gallery.
 * 
 */
public class ImagePagerAdapter extends PagerAdapter {
	
	private final String TAG = ImagePagerAdapter.class.getSimpleName();
	
	/** the loaded bitmaps for the specific POI*/
	private List<Bitmap> bitmapList;
	/** the filenames for the images which are either loaded from the assets or internal storage **/
	private List<String> imageList;
	/** the parent activity */
	private GuideActivity activity;
	
	/**
	 * Constructs a new instance of the ImagePagerAdapter with the images of the POI/SubPoi.
	 * 
	 * @param context the context of the activity where the view pager is located
	 * @param bitmapList list with the loaded bitmaps from the image list
	 * @param imageList the images of the POI/subPoi
	 */
	public ImagePagerAdapter(GuideActivity context, List<String> imageList, ArrayList<Bitmap> bitmapList) {
		super();
		this.bitmapList = bitmapList;
		this.imageList = imageList;
		this.activity = context;
	}
	
	/**
	 * With no bitmap list, images missing from BitmapCache are read from storage on a background
	 * thread.
	 */
	public ImagePagerAdapter(GuideActivity context, List<String> imageList) {	
		this.imageList = imageList;
		this.activity = context;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// The cache is keyed by the page's image file name, so the same file at two positions
		// shares one entry.
		Bitmap imageBitmap = BitmapCache.get(getImageFileName(position));
		
		final RelativeLayout relativeLayout = new RelativeLayout(container.getContext()); 

		final ProgressBar progressBar = new  ProgressBar(container.getContext()); 
		final ImageView picture = new ImageView(container.getContext());
		picture.setId(R.id.image);
		picture.setClickable(true);
		picture.setOnClickListener(activity);
		picture.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		// The RelativeLayout added here is the page key: isViewFromObject compares against it and
		// destroyItem removes it again.
		container.addView(relativeLayout);
		container.setVisibility(View.VISIBLE);
		// The picture stays invisible, with the progress bar showing, until a bitmap is set. Both
		// paths then fade it in over 300 ms and hide the progress bar.
		picture.setVisibility(View.INVISIBLE);
		
		if (imageBitmap == null) {
			// bitmapList is read by page position, so it must follow imageList's order and cover
			// every position.
			if (bitmapList != null) {
				imageBitmap = bitmapList.get(position);
				setImageView(picture, imageBitmap);
				progressBar.setVisibility(View.GONE);
			} else {
				// do load the image asynchronously and set it to the image view
				new Thread(new Runnable() {
				     public void run() {
				    	 // Storage is read off the UI thread and the views are changed through
				    	 // runOnUiThread, because views may only be touched on the main thread. If
				    	 // no drawable comes back, the progress bar keeps spinning.
				    	 final BitmapDrawable bmd = GuideActivity.getBitmapDrawableFromStorage(activity, getImageFileName(position));
				    	 if (bmd != null) {
				    		 activity.runOnUiThread(new Runnable(){
			    				public void run() {
			    					picture.setImageBitmap(bmd.getBitmap());
			    					AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
			    					alpha.setDuration(300);
			    					picture.startAnimation(alpha);
			    					picture.setVisibility(View.VISIBLE);
			    					progressBar.setVisibility(View.GONE);
					    		}
			    			});
				    	 }    
				     }
				 }).start();	
			}
			
			// put to cache
			BitmapCache.add(getImageFileName(position), imageBitmap);
		} else {
			picture.setImageBitmap(imageBitmap);
			AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
			alpha.setDuration(300);
			picture.startAnimation(alpha);
			picture.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}

		RelativeLayout.LayoutParams layoutParamsImageView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParamsImageView.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		
		RelativeLayout.LayoutParams layoutParamsProgressBar = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParamsProgressBar.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		// The picture is added before the progress bar, so the bar is drawn on top of it.
		relativeLayout.addView(picture, layoutParamsImageView);
		relativeLayout.addView(progressBar, layoutParamsProgressBar);
		
		return relativeLayout;
	}

	private void setImageView(ImageView view, Bitmap bitmap) {
		view.setImageBitmap(bitmap);
		view.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// remove the whole relativeLayout view
		container.removeView((View) object); 
	}
	
	@Override
	public int getCount() {
		// The page count follows imageList, so both constructors need a non-null list.
		return imageList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key.
		return view == object;
	}
		
	/**
	 * Returns null when imageList is null.
	 */
	public String getImageFileName(int position) {
		return imageList != null && imageList.size() >= position ? imageList.get(position) : null;
	}
}
