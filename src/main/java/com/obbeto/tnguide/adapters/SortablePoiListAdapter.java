/*
 * Binds points of interest to rows of a sectioned list, optionally led by one district header row
 * that is backed by a placeholder Poi. setupWithListItemsAndSortMode must run before rows are
 * bound: it fills the inherited contentItems and stores the sort mode that getContentHeaderId and
 * getContentHeaderView use for section titles. getContentView reuses a ViewHolder per row view and
 * loads images off the UI thread, with the district image on a plain thread and thumbnails on an
 * AsyncTask kept in the holder. The animate flag is shared by every row the adapter binds.
 */
package com.obbeto.tnguide.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.GuideActivity;
import com.obbeto.tnguide.entities.ColorScheme;
import com.obbeto.tnguide.entities.District;
import com.obbeto.tnguide.entities.DynamicMenuItem;
import com.obbeto.tnguide.entities.Poi;
import com.obbeto.tnguide.entities.SortMode;

import java.util.ArrayList;
import java.util.List;

public class SortablePoiListAdapter extends AdapterWithDynamicSection<Poi>
{
    private int primaryColor;
	private int secondaryColor;
	/**
	 * When non-null, a placeholder Poi sits at index 0 and is drawn as the header row; when null,
	 * no header row exists at all.
	 */
	private District district = null;
	private SortMode sortMode = null;
    private boolean animate = true;
	/**
	 * Kept so the district-image thread can hand its result back to the UI thread.
	 */
	private Activity activity;
	
	public SortablePoiListAdapter(GuideActivity guideActivity
			, ArrayList<DynamicMenuItem> dynamicItems
			, ArrayList<ColorScheme> schemes
			, int primaryColorParam
			, int secondaryColorParam
			, final District districtParam
			, Typeface typeface)
	{
		// Starts with an empty list; rows only appear after setupWithListItemsAndSortMode is
		// called.
		super(new ArrayList<Poi>(), dynamicItems, schemes, typeface, guideActivity);
        primaryColor = primaryColorParam;
		secondaryColor = secondaryColorParam;
		district = districtParam;
		activity = guideActivity;
	}

	/**
	 * Clears first, so a second call replaces rather than appends; with a district set, 3 POIs
	 * give 4 content items, the placeholder at position 0.
	 */
	public void setupWithListItemsAndSortMode(List<Poi> listItems, SortMode mode)
	{
		contentItems.clear();
		if (district != null)
		{
			contentItems.add(new Poi(true));
		}
		contentItems.addAll(listItems);
		sortMode = mode;
	}
	
	 @Override
	 public boolean isContentEnabled(final int position)
	 {
		// Ordinary POIs are always enabled; the placeholder row is enabled only when the district
		// has gallery images.
		return !contentItems.get(position).isDistrict || (district != null && district.hasGalleryImages());
	 }
	 
	 @Override
	 protected View getContentView(final int position, View convertView, final ViewGroup parent)
	 {
		 final ViewHolder holder;
		 if (convertView == null) 
		 {
			 holder = new ViewHolder();
			 convertView = inflater.inflate(R.layout.include_coolcities_poi_list_item, parent, false);
			 if (convertView == null)
			 {
				 return null;
			 }

			holder.poiLayout = (RelativeLayout)convertView.findViewById(R.id.poi_item);
		 	holder.headerLayout = (LinearLayout)convertView.findViewById(R.id.header_item);
		 	holder.headerText = (TextView)convertView.findViewById(R.id.header_description);
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.thumbnail = (ImageView)convertView.findViewById(R.id.thumbnail);
			holder.districtImage = (ImageView)convertView.findViewById(R.id.district_image);
			holder.about = (TextView)convertView.findViewById(R.id.about_poi);
			holder.adImage = (ImageView)convertView.findViewById(R.id.advertisementImage);
			convertView.setTag(holder);
		 }
		 else
		 {
			// A recycled row view carries its holder as the tag, so no findViewById lookups are
			// repeated.
			holder = (ViewHolder)convertView.getTag();
		 }
		 final Poi thisPoi = contentItems.get(position);
		 
		 
		 // header cell
		 if (thisPoi.isDistrict && district != null)
		 {
			holder.poiLayout.setVisibility(View.GONE);
			holder.headerLayout.setVisibility(View.VISIBLE);
			
			boolean  hasText = false;
			boolean  hasImage = false;
			
			final String districtText = district.getDescription();
			// An empty or missing description hides the text view and leaves hasText false.
			if (districtText == null || districtText.equals(""))
			{
			 	holder.headerText.setVisibility(View.GONE);
			}
			else
			{
				hasText = true;
				holder.headerText.setText(district.getDescription());
				holder.headerText.setTypeface(typeface);

				holder.headerText.setBackgroundColor(-1157627904);
			}
			
			
			if (district.images != null && !district.images.isEmpty())
			{
				hasImage = true;
					
				// Reading from storage happens off the UI thread; the drawable is applied through
				// runOnUiThread because views may only be touched there. Only the first district
				// image is shown.
				new Thread(new Runnable() {
					public void run() 
					{
						final BitmapDrawable drawable = GuideActivity.getBitmapDrawableFromStorage(inflater.getContext(),
								district.images.get(0));
						activity.runOnUiThread(new Runnable() {
							public void run() 
							{
								holder.districtImage.setImageDrawable(drawable);
								
								// Only the first image loaded animates; animate is shared by the
								// adapter, so later binds show the image at once.
								if (animate && drawable != null)
								{
									animate = false;
									// Animator to show image
									final Animation anim = new Animation()
									{
									    // Grows the parent's height in step with interpolatedTime,
									    // e.g. a 400 px drawable at 0.5 gives 200 px; at 1 it
									    // switches to WRAP_CONTENT so the final size follows the
									    // layout.
									    @Override
									    protected void applyTransformation(float interpolatedTime, Transformation t)
									    {										
									    	((View)holder.districtImage.getParent()).getLayoutParams().height = interpolatedTime == 1
									                ? ViewGroup.LayoutParams.WRAP_CONTENT
									                : (int)(drawable.getIntrinsicHeight() * interpolatedTime);
									    	((View)holder.districtImage.getParent()).requestLayout();
									    }
									   
									    @Override
									    public boolean willChangeBounds() {
									        return true;
									    }
									};

									// The start is posted to the parent's message queue instead of
									// running at once, and the image becomes visible together with
									// the animation start.
									anim.setDuration(300);
									((View)holder.districtImage.getParent()).post(new Runnable()
									{
									    public void run()
									    {
									    	((View)holder.districtImage.getParent()).startAnimation(anim);
											holder.districtImage.setVisibility(View.VISIBLE);
									    }
									});
								}
								else
								{
									holder.districtImage.setVisibility(View.VISIBLE);
								}
							}
						});
						
					}
				}).start();
				// Set right away, before the loaded drawable arrives.
				holder.districtImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			else
			{
				holder.districtImage.setVisibility(View.GONE);
			}

			// With neither description nor images the whole header collapses, leaving the
			// placeholder row empty.
			if (hasText == false && hasImage == false)
			{
				holder.headerLayout.setVisibility(View.GONE);
			}
			
			//hide ad image
			holder.adImage.setVisibility(View.GONE);
		}
		else
		{
			holder.poiLayout.setVisibility(View.VISIBLE);
			holder.headerLayout.setVisibility(View.GONE);
			holder.adImage.setVisibility(View.GONE);
		}
		
		// Title and subtype are set for every row, including the placeholder, whose POI layout is
		// hidden.
		holder.title.setText(thisPoi.title);
		holder.title.setTypeface(typeface);
		holder.poiLayout.setBackgroundColor(secondaryColor);
		
		holder.about.setText(thisPoi.getSubtype());
		holder.about.setTypeface(typeface);
		
		//load thumbnail in the background
		holder.thumbnail.setVisibility(View.INVISIBLE);
		
		// The holder outlives the position it was bound to, so the earlier load is cancelled; a
		// cancelled AsyncTask skips onPostExecute, so a late result cannot overwrite this row's
		// thumbnail.
		if (holder.thumbLoader != null)
		{
			holder.thumbLoader.cancel(true);
		}
		holder.thumbLoader = new AsyncTask <String, Void, BitmapDrawable>()
		{
			@Override
			protected BitmapDrawable doInBackground(final String... params) {
				return GuideActivity.getBitmapDrawableFromStorage(inflater.getContext(), params[0]);
			}
			
			@Override
			protected void onPostExecute(final BitmapDrawable thumb) {
				holder.thumbnail.setVisibility(View.VISIBLE);
				// A missing or unreadable thumbnail falls back to the placeholder image.
				if (thumb == null)
				{
					holder.thumbnail.setImageResource(R.drawable.mg_tn_placeholder);	
				}
				else
				{
					holder.thumbnail.setImageDrawable(thumb);
				}
			}
		};
		// The file path is resolved on the UI thread and reaches doInBackground as params[0].
		holder.thumbLoader.execute(new String[] {GuideActivity.getThumbnail(inflater.getContext(), thisPoi.getThumbnailName())});
		
		 return convertView;
	 }
	 
	 
	@Override
	protected View getContentHeaderView(final int position, View convertView, final ViewGroup parent)
	{
		// A new view is inflated on every call and convertView is ignored, so header views are
		// never reused.
		HeaderViewHolder holder = new HeaderViewHolder();
	    convertView = inflater.inflate(R.layout.header, parent, false);
	    if (convertView == null)
		{
			return null;
		}
		holder.text = (TextView)convertView.findViewById(R.id.headline);
		// the district placeholder item has no section header
		int count = 0;
		if (district != null) count += 1;
		
		// With a district set, only position 0 is below count.
		if (position < count)
		{
			holder.text.setVisibility(View.GONE);
		}
		else
		{
			final Poi thisPoi = contentItems.get(position);
			holder.text.setVisibility(View.VISIBLE);
			holder.text.setTypeface(typeface);
			holder.text.setText(sortMode.getSectionHeaderTitleForPoi(thisPoi));
			// In category sort the header takes the category's own colours; every other sort mode
			// uses white text on the primary colour.
			if (sortMode.type == SortMode.SortModeType.kSortModeByCategory)
			{
				holder.text.setTextColor(thisPoi.category.textColor);
				holder.text.setBackgroundColor(thisPoi.category.backgroundColor);
			}
			else
			{
				holder.text.setTextColor(Color.WHITE);
				holder.text.setBackgroundColor(primaryColor);
			}
		}
	    return convertView;
	}

	 @Override
	protected String getContentHeaderId(final int position)
	{
		final Poi thisPoi = contentItems.get(position);
		// The header id is the section title itself, so items whose titles are equal share the
		// same id.
		return sortMode.getSectionHeaderTitleForPoi(thisPoi);
	}
	    
    class HeaderViewHolder {
        TextView text;
    }
    
    class ViewHolder {
    	ImageView thumbnail;
    	ImageView adImage;
		ImageView districtImage;
		RelativeLayout poiLayout;
    	LinearLayout headerLayout;
        TextView headerText; 
		TextView  title;
		TextView  about;
		/**
		 * The pending thumbnail load for this row, kept so a rebind can cancel it.
		 */
		AsyncTask<String, Void, BitmapDrawable> thumbLoader;
    }
}
