/*
 * Dialog for a parking-meter reminder that reads and writes the activity's shared fields
 * mAuxMeterHour, mAuxMeterMinute and mAuxMeterAlarm. onCreate loads those values into a time
 * picker and a radio group of lead times. OK stores the widget values and sets mAuxParkingMeterSet
 * to true. Cancel resets the fields to their unset values and clears the flag. Both then call
 * onParkingMeterChanged and dismiss.
 */
package com.welvito.parkingkarma;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TimePicker;

public class AlertDialog extends Dialog implements View.OnClickListener {

	private TimePicker mTimePicker;
	private RadioGroup mRadioTime;
	private Button mOkButton;
	private Button mCancelButton;
	private MainActivity mContext;
	
    public AlertDialog(MainActivity context) {
        super(context);
        mContext = context;
    }
    
    @Override    
    protected void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);    
        requestWindowFeature(Window.FEATURE_NO_TITLE);   
        setContentView(R.layout.activity_parkingmeter);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getWindow().getDecorView().setBackgroundResource(android.R.color.white);
        mRadioTime =  (RadioGroup)findViewById(R.id.radioGroupAlert);
        mTimePicker = (TimePicker)findViewById(R.id.timePickerAlert);
        
        mOkButton = (Button)findViewById(R.id.buttonAlertOk);
        mOkButton.setOnClickListener(this);
        
        mCancelButton = (Button)findViewById(R.id.buttonAlertCancel);
        mCancelButton.setOnClickListener(this);
        
        // A negative hour marks no meter time, so the picker keeps its default time.
        if (mContext.mAuxMeterHour>=0) {
        	mTimePicker.setCurrentHour(mContext.mAuxMeterHour);
        	mTimePicker.setCurrentMinute(mContext.mAuxMeterMinute);
        }
        
        // Only the lead times 0, 5, 10, 15 and 30 have a button. Any other value clears the
        // selection with check(-1).
        switch(mContext.mAuxMeterAlarm) {
        case 0:
        	mRadioTime.check(R.id.radioa0);
        	break;
        case 5:
        	mRadioTime.check(R.id.radioa1);
        	break;
        case 10:
        	mRadioTime.check(R.id.radioa2);
        	break;
        case 15:
        	mRadioTime.check(R.id.radioa3);
        	break;
        case 30:
        	mRadioTime.check(R.id.radioa4);
        	break;
        default:
        	mRadioTime.check(-1);
        	break;
        }
        	
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
        case R.id.buttonAlertCancel:
        	// The fields are reset before the flag and callback, so onParkingMeterChanged sees the
        	// cleared values.
        	ResetData();
        	mContext.mAuxParkingMeterSet = false;
	    	mContext.onParkingMeterChanged();
            break;
        case R.id.buttonAlertOk:
        	UpdateData();
        	mContext.mAuxParkingMeterSet = true;
	    	mContext.onParkingMeterChanged();
            break;
        }
        dismiss();	
    }

    protected void UpdateData() {
        int iSelTime = mRadioTime.getCheckedRadioButtonId();
        // With no button checked, the lead time falls back to 0.
        int iTime = 0;
        switch(iSelTime) {
        case R.id.radioa0:
        	iTime = 0;
        	break;
        case R.id.radioa1:
        	iTime = 5;
        	break;
        case R.id.radioa2:
        	iTime = 10;
        	break; 
        case R.id.radioa3:
        	iTime = 15;
        	break; 
        case R.id.radioa4:
        	iTime = 30;
        	break;    
        }

        mContext.mAuxMeterHour = mTimePicker.getCurrentHour();
        mContext.mAuxMeterMinute = mTimePicker.getCurrentMinute();
        mContext.mAuxMeterAlarm = iTime;
    }
    
    protected void ResetData() {
        // -1 is the unset marker that onCreate tests, and CarParkInfoDialog uses the same
        // defaults.
        mContext.mAuxMeterHour = -1;
        mContext.mAuxMeterMinute = -1;
        mContext.mAuxMeterAlarm = 0;
    }
}
