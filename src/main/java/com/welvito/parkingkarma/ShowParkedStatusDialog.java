/*
 * Builds a read-only summary of the parked car from the activity's SharedPreferences: the parking
 * date first, then the meter limit, place and photo. Each of the last three is shown only when its
 * flag is set and is otherwise removed from the layout. The remove button calls RemoveCarData
 * before dismissing. Values are read once in onCreate, so the dialog does not follow later
 * changes.
 */
package com.welvito.parkingkarma;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

/**
 * Shows what SaveParkingData and ParkCar stored for the parked car, and offers to remove it.
 */
public class ShowParkedStatusDialog extends Dialog implements View.OnClickListener {

	private TextView mTimeText;
	private TextView mMeterText;
	private TextView mPlaceText;
	private ImageView mPhotoImage;
	private Button mRemoveButton;
	private Button mCloseButton;
	MainActivity mContext;
	
    public ShowParkedStatusDialog(MainActivity context) {
        super(context);
        mContext = context;
    }
    
    @Override    
    protected void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);     
        requestWindowFeature(Window.FEATURE_NO_TITLE);    
        setContentView(R.layout.dialog_parked_status); 
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getWindow().getDecorView().setBackgroundResource(android.R.color.white);
        mTimeText = (TextView)findViewById(R.id.textParkedTime);
        mMeterText = (TextView)findViewById(R.id.textParkedMeter);
        mPlaceText = (TextView)findViewById(R.id.textParkedPlace);
        mPhotoImage = (ImageView)findViewById(R.id.imageParkedPhoto);
        mRemoveButton = (Button)findViewById(R.id.buttonParkedRemove);
        mRemoveButton.setOnClickListener(this);
        mCloseButton = (Button)findViewById(R.id.buttonParkedClose);
        mCloseButton.setOnClickListener(this);
        
        SharedPreferences pSettings = mContext.mSettings;
        // carDate is shown as stored text; if the key is absent, an empty date goes into the
        // format.
        mTimeText.setText(mContext.getString(R.string.parked_time, pSettings.getString("carDate", "")));
        
        // Each optional part is hidden when it was not set while parking.
        if (pSettings.getBoolean("ParkingMeterSet", false))
        	mMeterText.setText(mContext.getString(R.string.parked_meter, pSettings.getString("parkingMeterLimit", "")));
        else
        	mMeterText.setVisibility(View.GONE);
        
        // The place line needs ParkingPlaceSet; if a level, space or letter key is missing, that
        // value reads as 0.
        if (pSettings.getBoolean("ParkingPlaceSet", false)) {
        	int iColor;
        	// Any stored colour other than red, green or yellow is named blue.
        	switch(pSettings.getInt("PlaceColor", Color.BLUE)) {
        	case Color.RED:
        		iColor = R.string.color_red;
        		break;
        	case Color.GREEN:
        		iColor = R.string.color_green;
        		break;
        	case Color.YELLOW:
        		iColor = R.string.color_yellow;
        		break;
        	default:
        		iColor = R.string.color_blue;
        		break;
        	}
        	// Index 0 gives A, so a stored 3 shows D, matching ParkingPlaceDialog's picker.
        	String sLetter = String.valueOf((char)('A' + pSettings.getInt("PlaceLetter", 0)));
        	mPlaceText.setText(mContext.getString(R.string.parked_place, pSettings.getInt("PlaceLevel", 0),
        			sLetter, pSettings.getInt("PlaceSpace", 0), mContext.getString(iColor)));
        }
        else
        	mPlaceText.setVisibility(View.GONE);
        
        if (pSettings.getBoolean("PhotoTaken", false)) {
        	// The same fixed file name in the external storage root is used for every parking.
        	File pFile = new File(Environment.getExternalStorageDirectory(), "where_is_my_car.jpg");
        	// decodeFile returns null when the file is missing or cannot be decoded, which leaves
        	// the image view empty.
        	mPhotoImage.setImageBitmap(BitmapFactory.decodeFile(pFile.getPath()));
        }
        else
        	mPhotoImage.setVisibility(View.GONE);
    }
    
	@Override
	public void onClick(View v) {
		switch(v.getId()){
        case R.id.buttonParkedRemove:
	    	// RemoveCarData runs before dismiss, while the dialog is still showing.
	    	mContext.RemoveCarData();
            break;
        }
        dismiss();	
    }
	
}
