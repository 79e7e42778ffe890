/*
 * Title-less yes/no prompt holding a position given to its constructor. Yes passes that position
 * to the activity's ShareParking, and either button then dismisses.
 */
package com.welvito.parkingkarma;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.google.android.gms.maps.model.LatLng;

/**
 * Offers to share the parking spot at the position captured at construction.
 */
public class ShareParkingDialog extends Dialog implements View.OnClickListener  {

	private Button mYesButton;
	private Button mNoButton;
	/**
	 * LatLng is immutable, so later location updates do not change the position that gets shared.
	 */
	private LatLng mPos;
	MainActivity mContext;
	
    public ShareParkingDialog(MainActivity context, LatLng position) {
        super(context);
        mContext = context;
        mPos = position;
    }
    
    @Override    
    protected void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);     
        requestWindowFeature(Window.FEATURE_NO_TITLE);    
        setContentView(R.layout.dialog_share_parking); 
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getWindow().getDecorView().setBackgroundResource(android.R.color.white);
        mYesButton = (Button)findViewById(R.id.buttonShareParkingYes);
        mYesButton.setOnClickListener(this);
        mNoButton = (Button)findViewById(R.id.buttonShareParkingNo);
        mNoButton.setOnClickListener(this);
    }
    
	@Override
	public void onClick(View v) {
		switch(v.getId()){
        case R.id.buttonShareParkingYes:
	    	// The position reaches ShareParking exactly as it was passed to the constructor, null
	    	// included.
	    	mContext.ShareParking(mPos);
            break;
        }
        dismiss();	
    }
	
}
