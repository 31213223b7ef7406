package com.obbeto.tnguide.activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;
import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.entities.AppDescription;
import com.obbeto.tnguide.entities.Poi;
import com.obbeto.tnguide.helpers.Constants;
import com.obbeto.tnguide.helpers.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class PhotoCreditDetailActivity extends GuideActivity 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_photo_credits_detail);
	    this.getSupportActionBar().setTitle(this.getString(R.string.LOC_INFO_TITLE).toUpperCase());
	    
	    final Bundle extras = getIntent().getExtras();	    	    
	    
	    if (extras != null)
	    {
	    	TextView title = (TextView) findViewById(R.id.title);
	    	title.setText(extras.getString("KEY_TITLE"));
	    	
	    	// getInt gives 0 when KEY_POI_ID is absent, as in the cover case, so poi may be null;
	    	// the background step checks for that before using it.
	    	final Poi poi = this.getGuideApplication().getPoi(extras.getInt("KEY_POI_ID"));
	    		    		    	
	    	final ProgressDialog progressDialog =  new ProgressDialog(this);
	    	progressDialog.setMessage(getString(R.string.loading_title));
	    	// Cancelling only hides the dialog: the task keeps running, and onPostExecute still
	    	// sets the text and calls dismiss.
	    	progressDialog.setCancelable(true);
	    	
	    	AsyncTask<Void, Void, String> creditTask = new AsyncTask<Void, Void, String>()
	    	{
	    		@Override
	    		protected void onPreExecute() 
        	    {
        	        progressDialog.show();
        	    }
	    		
	    		@Override
		          protected String doInBackground(Void... arg0) 
		          {
	    			// Stays empty when there is no POI, or when a non-creative-commons POI is
	    			// shown outside the Messe app; onPostExecute turns an empty result into the
	    			// not-found text.
	    			String photoCreditString = "";
	    			
	    			//now handle POI images
	    			if (poi != null)
	    			{
	    				if (poi.cc_poi)//poi was creative commons!
		    			{
	    					//get the exact copyright information (needs Exif tools)
		    				Set<String> creditSet = new HashSet<String>();
		    	        	for (String file : poi.images)
		    	        	{		    	        		
		    	        		// A file whose metadata cannot be read or parsed is skipped, and
		    	        		// the loop goes on with the next image.
		    	        		try 
		    	        		{
			    	        		// Images not present on storage are skipped rather than
			    	        		// counted as uncredited.
			    	        		if (doesImageFileExistOnStorage(PhotoCreditDetailActivity.this, file))
			    	        		{		    	        			
			    	        			File imageFile = getImageFileFromStorage(PhotoCreditDetailActivity.this, file);
			    	        			Metadata metadata = ImageMetadataReader.readMetadata(imageFile);
			    	        			String imgCopyright = getImageCopyright(metadata);
				    	        		if (imgCopyright != null && !"".equalsIgnoreCase(imgCopyright))
				    	        		{				    	        												    	        			
					    	        		creditSet.add(imgCopyright);
				    	        		}
			    	        		}
		    	        		} 

		    	        		catch (ImageProcessingException e) 
		    	        		{}
		    	        		
		    	        		catch (IOException e)
		    	        		{}
		    	        	}		    	        	
		    	        	// Example: images credited A, A and B give a set of two and a string
		    	        	// such as "A, B"; with no readable images the result stays "".
		    	        	photoCreditString = StringUtils.join(creditSet, ", ");
		    			}
	    				else if (GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP)
	    				{
	    					//show the fixed photo credit only
			    			photoCreditString = PhotoCreditDetailActivity.this.getString(R.string.jlmedien);
	    				}
	    			}

	    			return photoCreditString;
		          }
	    		
	    		@Override
	              protected void onPostExecute(final String photoCredits) 
	              {
	    			TextView textView = (TextView) findViewById(R.id.text);
	    			
	    			String mainCreditTitle = extras.getString("KEY_TITLE");
	    			String coverTitle = getString(R.string.LOC_COVER_BUTTON_TITLE);
	    			// Matches the cover entry sent by PhotoCreditsCategoryActivity, which passes
	    			// the cover title as KEY_TITLE. The comparison ignores case, and on this
	    			// branch the photoCredits computed in the background are not used.
	    			if (mainCreditTitle != null && coverTitle != null && mainCreditTitle.equalsIgnoreCase(coverTitle))
	    			{
	    				//to-do needs to be localized:
	    				if (GuideApplication.appType == Constants.AppType.MESSEGUIDE_APP)
	    				{
	    					textView.setText("Sample Expo Group");
	    				}
	    				else
	    				{
	    					// Example: a package id ending in ".debug" loses that suffix, so a
	    					// debug build looks up the same AppDescription as the release build;
	    					// replace removes every occurrence, not only a trailing one.
	    					String packageId = getPackageName().replace(".debug", "");//need to remove the .debug text for testing purposes
	    					AppDescription appDesc = GuideApplication.getAppDescription(packageId);
	    					if (appDesc != null && appDesc.coverCredit != null)
	    					{
	    						textView.setText(appDesc.coverCredit);
	    					}
	    					else
	    					{
	    						textView.setText(PhotoCreditDetailActivity.this.getString(R.string.notfound));
	    					}
	    				}
	    			}
	    			else
	    			{
	    				if (photoCredits.equals(""))
	    				{
	    					textView.setText(PhotoCreditDetailActivity.this.getString(R.string.notfound));
	    				}
	    				else
	    				{
	    					textView.setText(PhotoCreditDetailActivity.this.getString(R.string.fotosby) + " " + photoCredits);
	    				}
	    			}
	    			// Reached on every branch above, so the dialog closes once the text has been
	    			// set.
	    			progressDialog.dismiss();
	    		} 
	    	};
	    	    
	    	creditTask.execute();
	    }
	}  
	  
	//tries "Copyright Notice", then "Copyright", then "Credit"
	private String getImageCopyright(Metadata metadata)
	{
		String copyrightTag = "Copyright Notice";
		String copyrightString = getMetadataTagContent(metadata, copyrightTag);
		if (copyrightString == null || copyrightString.equals("")) 
		{
			copyrightTag = "Copyright";
			copyrightString = getMetadataTagContent(metadata, copyrightTag);
		}
		//some images use "Credit" to mark the photographer
		if (copyrightString == null || copyrightString.equals("")) 
		{
			copyrightTag = "Credit";
			copyrightString = getMetadataTagContent(metadata, copyrightTag);
		}
		if (copyrightString == null || copyrightString.equals("")) 
		{
			copyrightString = "please inquire";		
		}
		return copyrightString;
	}
	
	//returns the description of the first tag with the given name, or ""
	private String getMetadataTagContent(Metadata metadata, String metadataTag)
	{
		String metadataContentValue = "";
		
		for (Directory directory : metadata.getDirectories()) 
		{			
		    for (Tag tag : directory.getTags()) 
		    {
		        if (tag.getTagName().equalsIgnoreCase(metadataTag))
		        {		        	
		        	metadataContentValue = tag.getDescription();
		        	return metadataContentValue;
		        }
		    }
		}
		
		return metadataContentValue;
	}	
}
