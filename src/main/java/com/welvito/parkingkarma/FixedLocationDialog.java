/*
 * Confirmation dialog for a map point given at construction. OK calls
 * MainActivity.SetFixedLocation(true, point). No or any other click closes the dialog without
 * calling the activity.
 */
package com.welvito.parkingkarma;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.google.android.gms.maps.model.LatLng;

public class FixedLocationDialog extends Dialog implements View.OnClickListener  {

	private Button mOkButton;
	private Button mNoButton;
	/**
	 * The point is kept from the constructor and passed on unchanged when the user confirms.
	 */
	private LatLng mPnt;
	MainActivity mContext;
	
    public FixedLocationDialog(MainActivity context, LatLng point) {
        super(context);
        mContext = context;
        mPnt = point;
    }
    
    @Override    
    protected void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);     
        requestWindowFeature(Window.FEATURE_NO_TITLE);    
        setContentView(R.layout.dialog_fixed_location); 
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getWindow().getDecorView().setBackgroundResource(android.R.color.white);
        mOkButton = (Button)findViewById(R.id.buttonFixedOk);
        mOkButton.setOnClickListener(this);
        mNoButton = (Button)findViewById(R.id.buttonFixedNo);
        mNoButton.setOnClickListener(this);
    }
    
	@Override
	public void onClick(View v) {
		switch(v.getId()){
        case R.id.buttonFixedOk:
	    	mContext.SetFixedLocation(true, mPnt);
            break;
        }
        // This runs for both buttons, so No only closes the dialog.
        dismiss();	
    }
	
}
