/*
 * Reads the stored fixed position from the activity's preferences when constructed and shows it
 * formatted into removefixed_position, with latitude first and longitude second. Confirming calls
 * SetFixedLocation(false, point) with that same point; the other button only dismisses.
 */
package com.welvito.parkingkarma;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

/**
 * Shows the stored fixed position and offers to stop using it.
 */
public class RemoveFixedLocationDialog extends Dialog implements View.OnClickListener {

	private Button mRemoveButton;
	private Button mNoButton;
	private LatLng mPnt;
	MainActivity mContext;
	
    public RemoveFixedLocationDialog(MainActivity context) {
        super(context);
        mContext = context;
        // Read in the constructor, so a position stored after the dialog is built but before it is
        // shown is not seen. Absent keys read as 0.
        mPnt = new LatLng(context.mSettings.getFloat("fixedLocationLat",0f), context.mSettings.getFloat("fixedLocationLong",0f));
    }
    
    @Override    
    protected void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);     
        requestWindowFeature(Window.FEATURE_NO_TITLE);    
        setContentView(R.layout.dialog_remove_fixed_location); 
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getWindow().getDecorView().setBackgroundResource(android.R.color.white);
        ((TextView)findViewById(R.id.textFixedPosition)).setText(mContext.getString(R.string.removefixed_position, mPnt.latitude, mPnt.longitude));
        mRemoveButton = (Button)findViewById(R.id.buttonRemoveFixedOk);
        mRemoveButton.setOnClickListener(this);
        mNoButton = (Button)findViewById(R.id.buttonRemoveFixedNo);
        mNoButton.setOnClickListener(this);
    }
    
	@Override
	public void onClick(View v) {
		switch(v.getId()){
        case R.id.buttonRemoveFixedOk:
	    	// Passes the point read at construction, so the activity receives exactly the position
	    	// that was displayed.
	    	mContext.SetFixedLocation(false, mPnt);
            break;
        }
        dismiss();	
    }
	
}
