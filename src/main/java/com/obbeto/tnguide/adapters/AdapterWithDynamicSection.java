/*
 * Base list adapter that puts a block of dynamic menu rows in front of a subclass's content rows
 * in a sticky-header list. Positions below the dynamic count are dynamic rows; any later position
 * p is passed to the subclass as content index p minus that count, for views, header views, header
 * ids and enabled state. Dynamic rows are drawn here in one of three forms: a text row, a single
 * cached web image, or a carousel of cached images. The color scheme must hold at least two
 * entries, since dynamic rows read entries 0 and 1, and an empty scheme makes the list report no
 * rows at all.
 */
package com.obbeto.tnguide.adapters;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.GuideActivity;
import com.obbeto.tnguide.entities.ColorScheme;
import com.obbeto.tnguide.entities.DynamicMenuItem;
import com.obbeto.tnguide.helpers.AndroidUtils;
import com.obbeto.tnguide.widget.ViewPagerContainer;

import java.util.ArrayList;

abstract public class AdapterWithDynamicSection<T> extends BaseAdapter implements StickyListHeadersAdapter {
	private static final String TAG = AdapterWithDynamicSection.class.getName();
	
	/**
	 * The section numbers double as view types, so they must stay below getViewTypeCount, which is
	 * the length of SECTIONS (2).
	 */
	private final static int DYNAMIC_SECTION = 0;
	private final static int CONTENT_SECTION = 1;
	private final static Integer[] SECTIONS = new Integer[] { DYNAMIC_SECTION, CONTENT_SECTION };

	private ArrayList<DynamicMenuItem> dynamicItems = new ArrayList<>();
	/**
	 * A null constructor argument leaves these lists empty instead of null.
	 */
	protected ArrayList<T> contentItems = new ArrayList<>();
	protected ArrayList<ColorScheme> colorScheme = new ArrayList<>();
	protected LayoutInflater inflater;
	protected Typeface typeface;
	protected int defaultHeight;
	protected int defaultTextColor;
	protected int defaultSpacing;

	private GuideActivity guideActivity;
	
	/**
	 * Caches the three child views of a dynamic row and is stored as the row's tag so recycled
	 * rows skip the lookups.
	 */
	public class DynamicItemViewHolder {
        TextView text;
		ImageView image;
		ViewPagerContainer gallery;
		
        @Override
        public int hashCode() {
            // The hash follows the text shown at the time of the call and is 0 when the text is
            // null.
            return (text.getText() != null) ? text.getText().hashCode() : 0;
        }
    }
	
	
	public AdapterWithDynamicSection(ArrayList<T> items, ArrayList<DynamicMenuItem> dynItems, ArrayList<ColorScheme> colorScheme, Typeface font, GuideActivity activity) {
		super();
		if (items != null)
			contentItems = items;
		if (dynItems != null)
			dynamicItems = dynItems;
		
		inflater = LayoutInflater.from(activity);
		this.colorScheme = colorScheme;
		typeface = font;
		Resources res = activity.getResources();
		// Single-line label rows are given this fixed height, while long-text rows wrap to their
		// content.
		defaultHeight = res.getDimensionPixelSize(R.dimen.menu_item_height);
		defaultTextColor = res.getColor(android.R.color.white);
		defaultSpacing = res.getDimensionPixelSize(R.dimen.spacer);
		guideActivity = activity;
	}
	
	/**
	 * With 2 dynamic items, positions 0 and 1 are dynamic and position 2 is the first content row.
	 */
	protected final int sectionForPosition(int position) {
		return position < dynamicItems.size() ? DYNAMIC_SECTION : CONTENT_SECTION;
	}

	@Override
	public final DynamicMenuItem getItem(int position) {
		// Content positions return null here; their data is reached through getContentItem with
		// the shifted content index.
		return sectionForPosition(position) == DYNAMIC_SECTION ? dynamicItems.get(position) : null;
	}
	
	/**
	 * Expects a content index, not a list position. getView and the header methods do the shift
	 * before calling subclasses.
	 */
	public final T getContentItem(int position) {
		return contentItems.get(position);
	}

	@Override
	public final int getCount() {
		// An empty scheme renders no rows, so the list never asks getView for one.
		return colorScheme.isEmpty() ? 0 : contentItems.size() + dynamicItems.size();
	}
	
	@Override
	public final int getViewTypeCount(){
		return SECTIONS.length;
	}
	
	@Override
	public final int getItemViewType(int position) {
		return sectionForPosition(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// getCount reports no rows for an empty scheme. Dynamic rows read entries 0 and 1, so they
		// need at least two entries.
		if (colorScheme.isEmpty()) {
			return null;
		} else {
			// With 3 dynamic items, list position 5 becomes content index 2 for getContentView.
			return sectionForPosition(position) == DYNAMIC_SECTION ? getDynamicView(position, convertView, parent) : getContentView(position-dynamicItems.size(), convertView, parent);
		}
	}

	abstract protected View getContentView(int position, View convertView, ViewGroup parent);
	
	protected final View getDynamicView(int position,	View convertView, ViewGroup parent) {
		DynamicItemViewHolder holder;
		// Separate view types ensure that a recycled convertView here was built by this method and
		// carries a DynamicItemViewHolder tag.
		if (convertView == null) {
			holder = new DynamicItemViewHolder();			
			convertView = inflater.inflate(R.layout.include_simple_item, parent, false);
			if (convertView == null)
				return null;
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.gallery = (ViewPagerContainer) convertView.findViewById(R.id.pager_container);
			convertView.setTag(holder);
		} else {
			holder = (DynamicItemViewHolder) convertView.getTag();
		}

		// Dynamic rows come first, so the list position is the index into dynamicItems unchanged.
		DynamicMenuItem item = dynamicItems.get(position);
		LayoutParams textParams = holder.text.getLayoutParams();

		// Long text wraps to up to 99 lines and sizes itself to its content. Without long text,
		// the label is shown on one line at defaultHeight.
		if (item.longText != null && !item.longText.equals("")) {
			holder.text.setText(item.longText);
			holder.text.setSingleLine(false);
			holder.text.setMaxLines(99);
			if (textParams != null)
				textParams.height = LayoutParams.WRAP_CONTENT;
		} else {
			holder.text.setText(item.label);
			holder.text.setSingleLine(true);
			holder.text.setMaxLines(1);
			if (textParams != null)
				textParams.height = defaultHeight;
		}
		// restore layout params after changing the height
		if (textParams != null)
			holder.text.setLayoutParams(textParams);

		holder.text.setTypeface(typeface);

		// A null or 0 color falls back to scheme entry 1, so a per-item color of 0 cannot be
		// chosen.
		if (item.colorInt != null && item.colorInt != 0) {
			holder.text.setBackgroundColor(item.colorInt);
		} else {
			holder.text.setBackgroundColor(colorScheme.get(1).colorInt);
		}
		// As with the background, a null or 0 text color falls back to white.
		if (item.textColorInt != null && item.textColorInt != 0) {
			holder.text.setTextColor(item.textColorInt);
		} else {
			holder.text.setTextColor(defaultTextColor);
		}

		// use cached web image if available
		if (item.hasImageUrl()) {

			// Image rows hide the text entirely and show only the picture.
			holder.text.setVisibility(View.GONE);
			LinearLayout.LayoutParams params;

			// A positive item height is converted with AndroidUtils.convertPixelsToDp and fixes
			// the image height. Otherwise the image wraps its content.
			if (item.height != null && item.height > 0) {
				Log.d(TAG, "Setting image height to " + AndroidUtils.convertPixelsToDp(item.height));
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtils.convertPixelsToDp(item.height));
			} else {
				Log.d(TAG, "Setting image height to wrap_content");
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			holder.image.setLayoutParams(params);
			holder.image.setScaleType(ScaleType.CENTER_CROP);


			// Only an already cached bitmap is used; nothing is fetched here.
			Bitmap image = GuideApplication.getCachedWebImage(guideActivity, item.imageUrl);
			if (image != null) {
				holder.image.setVisibility(View.VISIBLE);
				holder.image.setImageBitmap(image);
				holder.image.setBackgroundColor(colorScheme.get(0).colorInt);

			} else {
				// as on a new row; a recycled one would still show its earlier item's picture
				holder.image.setVisibility(View.GONE);
			}

		} else if (item.inListImageUrls.size() > 0) {
			// If the item has in-list image urls (a carousel),
			// hide the text and the single image
			holder.text.setVisibility(View.GONE);
			holder.image.setVisibility(View.GONE);

			// Get loaded images from the cache
			ArrayList<Bitmap> inListImages = new ArrayList<>();
			ArrayList<String> inListUrls = new ArrayList<>();
			// Uncached URLs are skipped with their bitmaps, so both lists keep the same positions.
			for (String imageUrl : item.inListImageUrls) {
				Bitmap image = GuideApplication.getCachedWebImage(guideActivity, imageUrl);
				if (image != null) {
					inListImages.add(image);
					inListUrls.add(imageUrl);
				}
			}

			// If there's at least one image,
			// Set the adapter to the local gallery
			if (inListImages.size() > 0) {
				// Each bind gives the pager a fresh adapter built from the cached bitmaps and
				// their matching URLs.
				ViewPager pager = holder.gallery.getViewPager();

				// Set a new pager adapter with the cached images
				pager.setAdapter(new ImagePagerAdapter(guideActivity, inListUrls, inListImages));

				pager.setPageMargin(0);
				pager.setClipChildren(false);

				LayoutParams params = holder.gallery.getLayoutParams();
				// The gallery is made visible only when the item has a positive height. Otherwise
				// an error is logged and the gallery's visibility is left unchanged.
				if (params != null && item.height != null && item.height > 0) {
					params.height = AndroidUtils.convertPixelsToDp(item.height);
					holder.gallery.setLayoutParams(params);
					holder.gallery.setVisibility(View.VISIBLE);
				} else {
					Log.e(TAG, "Cant display in-list gallery without setting height param");
				}
			} else {
				holder.gallery.setVisibility(View.GONE);
			}
		} else {
			// A plain text row with neither a single image nor a carousel.
			holder.image.setVisibility(View.GONE);
			holder.text.setVisibility(View.VISIBLE);
		}

		// Hide the gallery and clear its adapter when there are no in-list images
		if (item.inListImageUrls.size() < 1) {
			holder.gallery.setVisibility(View.GONE);
			holder.gallery.getViewPager().setAdapter(null);
		}

		return convertView;
	}
	
	abstract protected View getContentHeaderView(int position, View convertView, ViewGroup parent);
	abstract protected String getContentHeaderId(int position);
	
	@Override
	public final View getHeaderView(int position, View convertView, ViewGroup parent) {
		View view;
		if (sectionForPosition(position) == DYNAMIC_SECTION) {			
			// Each dynamic row gets a fresh, hidden, empty header view, so no header is visible
			// above it.
			view = new View(guideActivity);
			view.setVisibility(View.GONE);            
		} else {
			view = getContentHeaderView(position-dynamicItems.size(), convertView, parent);
		}
		
		return view;
	}

	@Override
	public final String getHeaderId(int position) {
		// Dynamic ids count up from Integer.MIN_VALUE, so position 2 gives "-2147483646". Every
		// dynamic row gets its own id, so dynamic rows never share a header group.
		return sectionForPosition(position) == DYNAMIC_SECTION ? ""+(Integer.MIN_VALUE+position) : getContentHeaderId(position-dynamicItems.size());
	}
	
	@Override
	public final boolean areAllItemsEnabled() {
		// Returns false because content rows may be disabled through isContentEnabled.
		return false;
	}
	
	abstract protected boolean isContentEnabled(int position);
	
	@Override
	public final boolean isEnabled(int position) {
		// Dynamic rows can always be clicked; content rows ask the subclass with the shifted
		// index.
		return sectionForPosition(position) == DYNAMIC_SECTION ? true : isContentEnabled(position-dynamicItems.size());
	}
}
