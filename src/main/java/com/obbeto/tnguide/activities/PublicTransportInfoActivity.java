/*
 * Shows up to two transport entries: one opens the line plan screen, and one opens the city's
 * journey planner address in an external viewer. Each is hidden when its data is missing.
 */
package com.obbeto.tnguide.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.helpers.Constants;

public class PublicTransportInfoActivity extends GuideActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_public_transport_info);

		getSupportActionBar().setTitle(getString(R.string.LOC_TRANSPORTATION_TITLE).toUpperCase());


		TextView linePlan = (TextView) findViewById(R.id.linePlan);
		linePlan.setText(getString(R.string.LOC_SYSTEM_MAP).toUpperCase());

		// Hidden when the application reports no transportation map, so the line plan screen can
		// only be reached when one exists.
		if (!getGuideApplication().checkTransportationMapExists())
			linePlan.setVisibility(View.GONE);

		TextView information = (TextView) findViewById(R.id.information);

		// The transportation value doubles as the address opened in onClick, so this entry is
		// shown only when that value is non-null.
		if (getGuideApplication().getCityInfos().getTransportation() != null) {
			information.setText(getString(R.string.LOC_JOURNEY_PLANNER).toUpperCase());
		} else {
			information.setVisibility(View.GONE);
		}

		// Apps other than MESSEGUIDE_APP draw both entries in white on the second colour of the
		// application's colour scheme.
		if (GuideApplication.appType != Constants.AppType.MESSEGUIDE_APP) {
			linePlan.setTextColor(Color.WHITE);
			linePlan.setBackgroundColor(getGuideApplication().getColorScheme().get(1).colorInt);

			information.setTextColor(Color.WHITE);
			information.setBackgroundColor(getGuideApplication().getColorScheme().get(1).colorInt);

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.linePlan:
				gotoIntent(LinePlanActivity.class);

				break;

			case R.id.information:
				// ACTION_VIEW hands the address to whichever installed app can handle it, such as
				// a browser.
				Intent intent = new Intent(
						Intent.ACTION_VIEW);
				String url = getGuideApplication().getCityInfos().getTransportation();
				intent.setData(Uri.parse(url));
				startActivity(intent);

				break;


			default:

		}

	}
}
