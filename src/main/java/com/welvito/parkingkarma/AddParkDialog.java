/*
 * Dialog that lets the user pick a spot size and a colour from two radio groups and reports them
 * to MainActivity.AddPark as one packed integer. onCreate binds both groups and the OK listener.
 * Clicking OK runs AddPark, which turns the checked ids into small numbers and combines them.
 * Every click, OK or not, dismisses the dialog afterwards.
 */
package com.welvito.parkingkarma;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;

public class AddParkDialog extends Dialog implements View.OnClickListener {

	private RadioGroup mRadioSize;
	private RadioGroup mRadioColor;
	private Button mOkButton;
	private MainActivity mContext;
	
    public AddParkDialog(MainActivity context) {
        super(context);
        mContext = context;
    }
    
    @Override    
    protected void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);    
        requestWindowFeature(Window.FEATURE_NO_TITLE);   
        setContentView(R.layout.activity_add_park);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getWindow().getDecorView().setBackgroundResource(android.R.color.white);
        mRadioSize =  (RadioGroup)findViewById(R.id.radioGroupSize);
        mRadioColor = (RadioGroup)findViewById(R.id.radioGroupColor);
        mOkButton = (Button)findViewById(R.id.buttonAddParkOk);
        mOkButton.setOnClickListener(this);
        
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
        case R.id.buttonAddParkOk:
        	AddPark();
            break;
        }
        dismiss();	
    }

    protected void AddPark() {
    	// bPay is fixed at false, so the pay digit iPay is always 0.
    	boolean bPay = false;
    	int iPay = 0; 
    	if(bPay) iPay = 1;
    	int iSelSize = mRadioSize.getCheckedRadioButtonId();
    	int iSelColor = mRadioColor.getCheckedRadioButtonId();
    	// If a group has nothing checked (-1) or an unknown id, these defaults apply: size 1 and
    	// colour 0.
    	int iSize = 1;
    	int iColor = 0;

        switch(iSelSize) {
        case R.id.radio0:
        	iSize = 0;
        	break;
        case R.id.radio1:
        	iSize = 1;
        	break;
        case R.id.radio2:
        	iSize = 2;
        	break;    
        }
        
        switch(iSelColor) {
        case R.id.radiocol0:
        	iColor = 0;
        	break;
        case R.id.radiocol1:
        	iColor = 1;
        	break;
        case R.id.radiocol2:
        	iColor = 2;
        	break; 
        case R.id.radiocol3:
        	iColor = 3;
        	break; 
        case R.id.radiocol4:
        	iColor = 4;
        	break;         
        case R.id.radiocol5:
        	iColor = 5;
        	break; 
        }
        
    	// The choices are packed as decimal digits: colour in the hundreds, size in the tens and
    	// pay in the units. For example, colour 3, size 2 and pay 0 give 320. Size is at most 2
    	// and pay at most 1, so the digits never overlap.
    	int iType = iColor*100 + iSize*10 + iPay;       	
		mContext.AddPark(iType);        	
    }
   
}
