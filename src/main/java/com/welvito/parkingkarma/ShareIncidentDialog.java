/*
 * Displays the message it was given and, on yes, passes it to the activity's ShareIncident,
 * together with the position if the three-argument constructor supplied one; no only dismisses.
 * The message and the optional position are fixed at construction.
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
 * Shows an incident message and offers to share it, at the given position or, without one, at the
 * last known position.
 */
public class ShareIncidentDialog extends Dialog implements View.OnClickListener  {

	private Button mYesButton;
	private Button mNoButton;
	private TextView mMessageText;
	private String mMessage;
	/**
	 * Null unless the three-argument constructor ran; onClick uses this to choose the
	 * ShareIncident overload.
	 */
	private LatLng mPos;
	MainActivity mContext;
	
    public ShareIncidentDialog(MainActivity context, String message) {
        super(context);
        mContext = context;
        mMessage = message;
    }
    
    public ShareIncidentDialog(MainActivity context, String message, LatLng position) {
        // Chains to the two-argument constructor, so the context and message are set the same way
        // in both cases.
        this(context, message);
        mPos = position;
    }
    
    @Override    
    protected void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);     
        requestWindowFeature(Window.FEATURE_NO_TITLE);    
        setContentView(R.layout.dialog_share_incident); 
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getWindow().getDecorView().setBackgroundResource(android.R.color.white);
        mMessageText = (TextView)findViewById(R.id.textShareIncidentMessage);
        mMessageText.setText(mMessage);
        mYesButton = (Button)findViewById(R.id.buttonShareIncidentYes);
        mYesButton.setOnClickListener(this);
        mNoButton = (Button)findViewById(R.id.buttonShareIncidentNo);
        mNoButton.setOnClickListener(this);
    }
    
	@Override
	public void onClick(View v) {
		switch(v.getId()){
        case R.id.buttonShareIncidentYes:
        	// A null position passed to the three-argument constructor also takes this branch, the
        	// same as no position at all.
        	if (mPos == null)
        		mContext.ShareIncident(mMessage);
        	else
        		mContext.ShareIncident(mMessage, mPos);
            break;
        }
        dismiss();	
    }
	
}
