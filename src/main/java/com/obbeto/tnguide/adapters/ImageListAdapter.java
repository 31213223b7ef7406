package com.obbeto.tnguide.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.data.StorageHelper;
import com.obbeto.tnguide.entities.Poi;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows each Poi's small image as a thumbnail, and its title under it when showInfo is set.
 */
public class ImageListAdapter extends ArrayAdapter<Poi> {

	/** the context where the adapter will be used */
	private Context context;
	/** shows the Info under the thumbnail, or not **/
	private boolean showInfo;
	/** use to load the images **/
	private StorageHelper storageHelper;
	
	/**
	 * @param context context where the adapter will be used
	 * @param textViewResourceId resource ID of the view
	 * @param listItems items which will be displayed
	 * @param showInfo shows Info under thumbnail 
	 */
	public ImageListAdapter(Context context, int textViewResourceId, ArrayList<Poi> listItems, boolean showInfo) {
			
		super(context, textViewResourceId, listItems);
		this.context = context;
		this.showInfo = showInfo;
		
		// use to load the images
		this.storageHelper = new StorageHelper(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Recycled rows reuse the ViewHolder stored as the view's tag, so findViewById runs only
		// once per inflated view.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.include_gallery_item, parent, false);
			if (convertView == null) return null;
			
			holder.nameView = (TextView) convertView.findViewById(R.id.name_textview);
			holder.thumbnailView = (ImageView) convertView.findViewById(R.id.thumbnail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Poi item = getItem(position);
		String imageName = item.getSmallImageName();
	
		// The thumbnail file comes from StorageHelper by the Poi's small image name, and Picasso
		// loads it.
		File path = storageHelper.getImageAsset(imageName);
		
		Picasso.with(context).setDebugging(false);
		Picasso.with(context).load(path).into(holder.thumbnailView);
		
		// Only this branch touches the name view, so when showInfo is false it keeps the
		// visibility it has in the layout.
		if (showInfo) {
			holder.nameView.setText(item.title);
			holder.nameView.setVisibility(View.VISIBLE);
		}

		return convertView;
	}
	
	class ViewHolder {
		TextView nameView;
		ImageView thumbnailView;
	}
}
