/*
 * Shows a title-less yes/no prompt and reports the choice to the activity: yes calls
 * RateApp(true), no calls RateApp(false), and either click then dismisses. The dialog keeps no
 * result of its own; what an answer leads to is decided in RateApp.
 */
package com.welvito.parkingkarma;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * Asks the user to rate the app and passes the answer to MainActivity.RateApp.
 */
public class RateAppDialog extends Dialog implements View.OnClickListener  {

	private Button mYesButton;
	private Button mNoButton;
	MainActivity mContext;
	
    public RateAppDialog(MainActivity context) {
        super(context);
        mContext = context;
    }
    
    @Override    
    protected void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);     
        // Must come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);    
        setContentView(R.layout.dialog_rate_app); 
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getWindow().getDecorView().setBackgroundResource(android.R.color.white);
        mYesButton = (Button)findViewById(R.id.buttonRateYes);
        mYesButton.setOnClickListener(this);
        mNoButton = (Button)findViewById(R.id.buttonRateNo);
        mNoButton.setOnClickListener(this);
    }
    
	@Override
	public void onClick(View v) {
		// RateApp runs before dismiss, so the activity handles the answer while the dialog is
		// still showing.
		switch(v.getId()){
        case R.id.buttonRateYes:
	    	mContext.RateApp(true);
            break;
        case R.id.buttonRateNo:
	    	mContext.RateApp(false);
            break;
        }
        dismiss();	
    }
	
}
