/*
 * Shows arrival information for a fair chosen by the "KEY_LOCATION" extra. Five icon buttons
 * switch the text between the fair's address and its air, car, public-transport and train
 * directions. The selected button is disabled and shows a half-transparent copy of its icon, while
 * the others are re-enabled with full icons.
 */
package com.obbeto.tnguide.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obbeto.tnguide.GuideApplication;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.entities.Fair;

public class ApproachActivity extends GuideActivity implements View.OnClickListener {

	TextView text;
	ImageButton contactButton;
	ImageButton planeButton;
	ImageButton carButton;
	ImageButton publicButton;
	ImageButton trainButton;
	
	/**
	 * Faded copies of the icons, made once in onCreate and shown on whichever button is selected.
	 */
	Bitmap contactButtonBitmap;
	Bitmap planeButtonBitmap;
	Bitmap carButtonBitmap;
	Bitmap publicButtonBitmap;
	Bitmap trainButtonBitmap;
	
	/**
	 * The fair whose texts are shown, taken from the application's fair map by the location extra.
	 */
	Fair fair;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approach);
        
        getSupportActionBar().setTitle(getString(R.string.LOC_MESSEGUIDE_FAIR_ARRIVAL).toUpperCase());
        
        String location = getIntent().getExtras().getString("KEY_LOCATION");
        // The location string is the key into the application's fair map.
        fair = ((GuideApplication)getApplication()).getFairList().get(location);
        
        text = (TextView)findViewById(R.id.approach_text);
        text.setText(fair.address);
        
        contactButton = (ImageButton)findViewById(R.id.contactButton);
        contactButton.setOnClickListener(this);
        planeButton = (ImageButton)findViewById(R.id.planeButton);
        planeButton.setOnClickListener(this);
        carButton = (ImageButton)findViewById(R.id.carButton);
        carButton.setOnClickListener(this);
        publicButton = (ImageButton)findViewById(R.id.publicButton);
        publicButton.setOnClickListener(this);
        trainButton = (ImageButton)findViewById(R.id.trainButton);
        trainButton.setOnClickListener(this);
                
        contactButtonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.address_icon);
        // Each icon is decoded and then faded to about half opacity.
        contactButtonBitmap = adjustOpacity(contactButtonBitmap, 128);
        planeButtonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arrival_air_icon);
        planeButtonBitmap = adjustOpacity(planeButtonBitmap, 128);
        carButtonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arrival_car_icon);
        carButtonBitmap = adjustOpacity(carButtonBitmap, 128);
        publicButtonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arrival_public_icon);
        publicButtonBitmap = adjustOpacity(publicButtonBitmap, 128);
        trainButtonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arrival_train_icon);
        trainButtonBitmap = adjustOpacity(trainButtonBitmap, 128);
        
        // The address is selected at start: its faded icon is shown and its button disabled,
        // matching the text set above.
        contactButton.setImageBitmap(contactButtonBitmap);
        contactButton.setEnabled(false);
    }
    
    /**
     * Puts every button back to enabled with its full-opacity drawable, then disables the chosen
     * one. Callers then set that button's faded bitmap.
     */
    private void enableAllButtonsExcept(ImageButton theButton) {
        contactButton.setEnabled(true);
        contactButton.setImageResource(R.drawable.address_icon);    
        planeButton.setEnabled(true);
        planeButton.setImageResource(R.drawable.arrival_air_icon);    
        carButton.setEnabled(true);
        carButton.setImageResource(R.drawable.arrival_car_icon);            
        publicButton.setEnabled(true);
        publicButton.setImageResource(R.drawable.arrival_public_icon);
        trainButton.setEnabled(true);
        trainButton.setImageResource(R.drawable.arrival_train_icon);
        
        theButton.setEnabled(false);
    }

	@Override
	public void onClick(View v) {
		
		int id = v.getId(); 

		// Each branch shows the fair's matching text and marks the pressed button as selected.
		if (id == R.id.contactButton) { 
			text.setText(fair.address);
			enableAllButtonsExcept(contactButton);
			contactButton.setImageBitmap(contactButtonBitmap);
			
		} else if (id == R.id.planeButton) { 
			text.setText(fair.arrivalAir);
			enableAllButtonsExcept(planeButton);
			planeButton.setImageBitmap(planeButtonBitmap);
			
		} else if (id == R.id.carButton) { 
	        text.setText(fair.arrivalCar);
	        enableAllButtonsExcept(carButton);
	        carButton.setImageBitmap(carButtonBitmap);
			
		} else if (id == R.id.publicButton) { 
			text.setText(fair.arrivalPublic);
			enableAllButtonsExcept(publicButton);
			publicButton.setImageBitmap(publicButtonBitmap);
			
		} else if (id == R.id.trainButton) { 
	        text.setText(fair.arrivalTrain);
	        enableAllButtonsExcept(trainButton);
	        trainButton.setImageBitmap(trainButtonBitmap);
		} 
	}
	
	/**
	 * Scales every pixel's alpha by opacity/255, so 128 roughly halves it. Decoded resources are
	 * usually immutable and are then copied as ARGB_8888 first; a mutable input is changed in
	 * place.
	 */
	private Bitmap adjustOpacity(Bitmap bitmap, int opacity) {
	    Bitmap mutableBitmap = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
	    Canvas canvas = new Canvas(mutableBitmap);
	    // Only the alpha byte counts for DST_IN: 128 gives 0x80000000, and the colour channels are
	    // zero.
	    int colour = (opacity & 0xFF) << 24;
	    canvas.drawColor(colour, PorterDuff.Mode.DST_IN);
	    return mutableBitmap;
	}
}
