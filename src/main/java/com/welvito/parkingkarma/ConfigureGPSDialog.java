/*
 * Shows a title-less dialog whose settings button opens the system location-source settings screen
 * through the owning activity, while the close button only dismisses it. The dialog itself does
 * not check whether any location provider is on.
 */
package com.welvito.parkingkarma;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * Says no location source is on and offers the system's location settings.
 */
public class ConfigureGPSDialog extends Dialog implements View.OnClickListener {

	private Button mSettingsButton;
	private Button mCloseButton;
	/**
	 * Held so that onClick starts the settings screen from the activity instead of from the
	 * dialog's own context.
	 */
	MainActivity mContext;
	
    public ConfigureGPSDialog(MainActivity context) {
        super(context);
        mContext = context;
    }
    
    @Override    
    protected void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);     
        // Window features must be requested before setContentView; Android throws if content is
        // already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);    
        setContentView(R.layout.dialog_configure_gps); 
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getWindow().getDecorView().setBackgroundResource(android.R.color.white);
        mSettingsButton = (Button)findViewById(R.id.buttonGPSSettings);
        mSettingsButton.setOnClickListener(this);
        mCloseButton = (Button)findViewById(R.id.buttonGPSClose);
        mCloseButton.setOnClickListener(this);
    }
    
	@Override
	public void onClick(View v) {
		// Every click, the close button included, falls through to the dismiss after the switch.
		switch(v.getId()){
        case R.id.buttonGPSSettings:
	    	mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            break;
        }
        dismiss();	
    }
	
}
