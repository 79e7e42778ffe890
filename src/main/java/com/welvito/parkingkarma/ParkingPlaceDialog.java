/*
 * Loads the activity's four mAuxPlace fields into the level and space text fields, a letter picker
 * and a colour radio group. OK writes the edited values back, and cancel resets them to defaults.
 * Both buttons then set mAuxParkingPlaceSet (true on OK, false on cancel) and call
 * onParkingPlaceChanged before dismissing. The activity and the dialog therefore share state
 * through those public fields rather than through a returned result.
 */
package com.welvito.parkingkarma;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioGroup;

/**
 * Edits the parking-place fields kept on MainActivity: level, letter (0 = A), space and colour.
 */
public class ParkingPlaceDialog extends Dialog implements View.OnClickListener {

	private EditText mLevelEdit;
	private NumberPicker mLetterPicker;
	private EditText mSpaceEdit;
	private RadioGroup mRadioColor;
	private Button mOkButton;
	private Button mCancelButton;
	/**
	 * The activity whose mAuxPlace fields are both the dialog's input and its output.
	 */
	private MainActivity mContext;
	
    public ParkingPlaceDialog(MainActivity context) {
        super(context);
        mContext = context;
    }
    
    @Override    
    protected void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);    
        requestWindowFeature(Window.FEATURE_NO_TITLE);   
        setContentView(R.layout.dialog_parking_place);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getWindow().getDecorView().setBackgroundResource(android.R.color.white);
        mLevelEdit = (EditText)findViewById(R.id.editPlaceLevel);
        mLetterPicker = (NumberPicker)findViewById(R.id.pickerPlaceLetter);
        mSpaceEdit = (EditText)findViewById(R.id.editPlaceSpace);
        mRadioColor = (RadioGroup)findViewById(R.id.radioGroupPlaceColor);
        
        mOkButton = (Button)findViewById(R.id.buttonPlaceOk);
        mOkButton.setOnClickListener(this);
        
        mCancelButton = (Button)findViewById(R.id.buttonPlaceCancel);
        mCancelButton.setOnClickListener(this);
        
        // Displayed values A..Z line up with picker values 0..25, so a stored letter index of 2
        // shows as C.
        String[] asLetters = new String[26];
        for (int i = 0; i < 26; i++)
        	asLetters[i] = String.valueOf((char)('A' + i));
        mLetterPicker.setDisplayedValues(asLetters);
        mLetterPicker.setMinValue(0);
        mLetterPicker.setMaxValue(25);
        // Set after the range and the displayed values, so the stored index selects its letter.
        mLetterPicker.setValue(mContext.mAuxPlaceLetter);
        
        mLevelEdit.setText(Integer.toString(mContext.mAuxPlaceLevel));
        mSpaceEdit.setText(Integer.toString(mContext.mAuxPlaceSpace));
        
        // Any colour without a radio button clears the selection.
        switch(mContext.mAuxPlaceColor) {
        case Color.BLUE:
        	mRadioColor.check(R.id.radioPlaceBlue);
        	break;
        case Color.RED:
        	mRadioColor.check(R.id.radioPlaceRed);
        	break;
        case Color.GREEN:
        	mRadioColor.check(R.id.radioPlaceGreen);
        	break;
        case Color.YELLOW:
        	mRadioColor.check(R.id.radioPlaceYellow);
        	break;
        default:
        	mRadioColor.check(-1);
        	break;
        }
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
        case R.id.buttonPlaceCancel:
        	// The defaults are written before the flag is cleared, so onParkingPlaceChanged sees
        	// both changes.
        	ResetData();
        	mContext.mAuxParkingPlaceSet = false;
	    	mContext.onParkingPlaceChanged();
            break;
        case R.id.buttonPlaceOk:
        	// UpdateData must run before the flag and the callback, so the activity reads the
        	// edited values.
        	UpdateData();
        	mContext.mAuxParkingPlaceSet = true;
	    	mContext.onParkingPlaceChanged();
            break;
        }
        dismiss();	
    }

    /**
     * Reads the widgets back into the activity's fields; the radio mapping is the reverse of the
     * one in onCreate.
     */
    protected void UpdateData() {
        // With no radio button selected, blue is stored.
        int iColor = Color.BLUE;
        switch(mRadioColor.getCheckedRadioButtonId()) {
        case R.id.radioPlaceRed:
        	iColor = Color.RED;
        	break;
        case R.id.radioPlaceGreen:
        	iColor = Color.GREEN;
        	break;
        case R.id.radioPlaceYellow:
        	iColor = Color.YELLOW;
        	break;
        }

        // Level and space keep their stored value when the text does not parse, for example "3a",
        // or 99999999999, which overflows int and also throws NumberFormatException.
        mContext.mAuxPlaceLevel = iGetNumber(mLevelEdit, mContext.mAuxPlaceLevel);
        mContext.mAuxPlaceLetter = mLetterPicker.getValue();
        mContext.mAuxPlaceSpace = iGetNumber(mSpaceEdit, mContext.mAuxPlaceSpace);
        mContext.mAuxPlaceColor = iColor;
    }
    
    // An emptied field keeps the value it showed when the dialog opened.
    private int iGetNumber(EditText pEdit, int iOld) {
    	try {
    		// parseInt accepts a leading sign, so "-2" is stored as -2; no range check is applied.
    		return Integer.parseInt(pEdit.getText().toString());
    	} catch (NumberFormatException e) {
    		return iOld;
    	}
    }
    
    // The same defaults CarParkInfoDialog sets.
    protected void ResetData() {
        mContext.mAuxPlaceLevel = 20;
        mContext.mAuxPlaceLetter = 0;
        mContext.mAuxPlaceSpace = 0;
        mContext.mAuxPlaceColor = Color.BLUE;
    }
}
