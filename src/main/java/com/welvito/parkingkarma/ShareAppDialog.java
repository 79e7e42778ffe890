/*
 * Title-less yes/no prompt: yes calls the activity's ShareApp and no calls DontShareApp, and the
 * dialog then dismisses either way. It holds no state beyond its buttons and the activity
 * reference.
 */
package com.welvito.parkingkarma;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * Asks the user to share the app; yes shares it, no only records the answer.
 */
public class ShareAppDialog extends Dialog implements View.OnClickListener  {

	private Button mYesButton;
	private Button mNoButton;
	MainActivity mContext;
	
    public ShareAppDialog(MainActivity context) {
        super(context);
        mContext = context;
    }
    
    @Override    
    protected void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);     
        requestWindowFeature(Window.FEATURE_NO_TITLE);    
        setContentView(R.layout.dialog_share_app); 
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getWindow().getDecorView().setBackgroundResource(android.R.color.white);
        mYesButton = (Button)findViewById(R.id.buttonShareAppYes);
        mYesButton.setOnClickListener(this);
        mNoButton = (Button)findViewById(R.id.buttonShareAppNo);
        mNoButton.setOnClickListener(this);
    }
    
	@Override
	public void onClick(View v) {
		// The activity's handler runs before dismiss, while the dialog is still showing.
		switch(v.getId()){
        case R.id.buttonShareAppYes:
	    	mContext.ShareApp();
            break;
        case R.id.buttonShareAppNo:
	    	mContext.DontShareApp();
            break;
        }
        dismiss();	
    }
	
}
