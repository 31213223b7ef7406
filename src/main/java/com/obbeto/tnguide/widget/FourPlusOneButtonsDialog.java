/*
 * Shows a floor-plan picker as a separate AlertDialog, built from a builder and shown as soon as
 * it is constructed. Any button click dismisses it. onClick then turns fairId and the clicked
 * button into a site image name, and showSitePlan opens that image in MesseGuideSiteMapActivity.
 * Only the fair ids moc, icm and cncc lead to a plan; other ids and the cancel button just close
 * the dialog.
 */
package com.obbeto.tnguide.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.activities.MesseGuideSiteMapActivity;

public class FourPlusOneButtonsDialog extends AlertDialog implements android.view.View.OnClickListener
{
	Context context;
	AlertDialog alertDialog;
	String fairId;
	Bundle extras;
	
	public FourPlusOneButtonsDialog(Context context, Bundle extras, String fairId)
	{
		super(context);	
		
		this.context = context;
		this.fairId = fairId; 
		this.extras = extras;
		
		// If inflation returns null, no dialog is built and alertDialog stays null, so onClick
		// does nothing.
		View contentLayout = getLayoutInflater().inflate(R.layout.popup_4_1_buttons, null);
		
		if(contentLayout != null)
		{
			AlertDialog.Builder adBuilder = new AlertDialog.Builder(context);
			adBuilder.setTitle(context.getResources().getString(R.string.LOC_MESSEGUIDE_SITE_PLANS_DIALOG_TITLE));
			
			adBuilder.setView(contentLayout);
			alertDialog = adBuilder.create();
			
			Button overviewButton = (Button)contentLayout.findViewById(R.id.buttonOverview);
			overviewButton.setOnClickListener(this);
			// onClick has no overview case for icm or cncc, so the button is hidden for those
			// fairs.
			if(fairId.equalsIgnoreCase("icm") || fairId.equalsIgnoreCase("cncc"))
				overviewButton.setVisibility(View.GONE);
			
			Button groundButton = (Button)contentLayout.findViewById(R.id.buttonGround);
			groundButton.setOnClickListener(this);
			
			Button firstButton = (Button)contentLayout.findViewById(R.id.buttonFirst);
			firstButton.setOnClickListener(this);
			
			Button secondButton = (Button)contentLayout.findViewById(R.id.buttonSecond);
			secondButton.setOnClickListener(this);			
			
			Button cancelButton = (Button)contentLayout.findViewById(R.id.cancelButton);			
			cancelButton.setOnClickListener(this);
			
			alertDialog.show();
		}
	}
	
	public void onClick(View v) 
	{
		
		// Clicks that arrive after dismissal are ignored, so one dialog opens at most one plan.
		if(alertDialog != null && alertDialog.isShowing())
		{
			alertDialog.dismiss();
			
			if(fairId.equalsIgnoreCase("moc"))
			{
				switch(v.getId())
				{
					case R.id.buttonOverview:
					{
						// Names follow fairId_floor_en, with overview as floor 3, and fairId keeps
						// its own case; for example, the first floor for moc gives moc_1_en.
						showSitePlan(fairId + "_3_" + "en");

						break;
					}
					case R.id.buttonGround:
					{
						showSitePlan(fairId + "_0_" + "en");

						break;
					}
					case R.id.buttonFirst:
					{
                        showSitePlan(fairId + "_1_" + "en");

                        break;
					}
					case R.id.buttonSecond:
					{
                        showSitePlan(fairId + "_2_" + "en");

                        break;
					}
				}			
			}
			else if(fairId.equalsIgnoreCase("icm"))
			{
				switch(v.getId())
				{
					case R.id.buttonGround:
					{
						// For icm, the suffix comes from the language string resource instead of a
						// fixed en.
						showSitePlan(fairId + "_0_" + context.getString(R.string.language));

						break;
					}
					case R.id.buttonFirst:
					{
						showSitePlan(fairId + "_1_" + context.getString(R.string.language));

						break;
					}
					case R.id.buttonSecond:
					{
						showSitePlan(fairId + "_2_" + context.getString(R.string.language));

						break;
					}
					
				}				
			}
			else if(fairId.equalsIgnoreCase("cncc"))
			{
				switch(v.getId())
				{
					case R.id.buttonGround:
					{
						// For cncc the pattern is fairId_plan_floor_int; for example,
						// cncc_plan_0_int for the ground floor.
						showSitePlan(fairId + "_plan_0" + "_int");

						break;
					}
					case R.id.buttonFirst:
					{
						showSitePlan(fairId + "_plan_1" + "_int");

						break;
					}
					case R.id.buttonSecond:
					{
						showSitePlan(fairId + "_plan_2" + "_int");

						break;
					}
					
				}				
			}
		}
	}
	
	private void showSitePlan(String imageName)
	{
		Intent intent = new Intent(context, MesseGuideSiteMapActivity.class);
		// The activity gets the image name and false under KEY_FAIR_HAS_SINGLE_SITEMAP.
		intent.putExtra("KEY_FAIR_HAS_SINGLE_SITEMAP", false);
		intent.putExtra("KEY_SITE_IMAGE", imageName);
		context.startActivity(intent);
		
	}
}
