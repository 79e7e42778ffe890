/*
 * Dialog that gathers optional details for a parked car (a photo, a parking-meter time and a
 * parking place), then saves them and parks through the activity. onCreate resets every shared
 * mAux* field on MainActivity, so each opening starts from the unset state. The meter and place
 * buttons open AlertDialog and ParkingPlaceDialog, which write into those same fields. The photo
 * button starts a camera activity whose result goes to the activity's onActivityResult. The three
 * Update*State methods redraw the button icons from the shared flags; nothing in this dialog calls
 * them itself.
 */
package com.welvito.parkingkarma;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import java.io.File;

public class CarParkInfoDialog extends Dialog implements View.OnClickListener {
	
	private Button mOkButton;
	private Button mCancelButton;
    /**
     * This request code goes to startActivityForResult on the activity, which receives the camera
     * result under this value.
     */
    public static int REQUEST_CAMERA_PARKING_KARMA = 103;
	MainActivity mContext;
	private ImageButton mPhotoButton;
	private ImageButton mParkingMeterButton;
	private ImageButton mParkingPlaceButton;
	

	public CarParkInfoDialog(MainActivity context) {
		super(context);
		mContext = context;
	}
	
	@Override    
    protected void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);    
        requestWindowFeature(Window.FEATURE_NO_TITLE);   
        setContentView(R.layout.dialog_add_car_info);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // The flags are cleared on every creation, so the icons and saved data never carry over
        // from an earlier dialog.
        mContext.mAuxPhotoTaken = false;
        mContext.mAuxParkingMeterSet = false;
        mContext.mAuxParkingPlaceSet = false;
        mContext.mAuxMeterHour = -1;
        mContext.mAuxMeterMinute = -1;
        mContext.mAuxMeterAlarm = 0;
        // The parking-place fields also get fixed defaults here, so ParkingPlaceDialog always
        // starts from known values.
        mContext.mAuxPlaceLevel = 20;
        mContext.mAuxPlaceLetter = 0;
        mContext.mAuxPlaceSpace = 0;
        mContext.mAuxPlaceColor = Color.BLUE;
        getWindow().getDecorView().setBackgroundResource(android.R.color.white);
        mOkButton = (Button)findViewById(R.id.buttonMyParkInfoOk);
        mOkButton.setOnClickListener(this);
        mCancelButton = (Button) findViewById(R.id.buttonMyParkInfoCancel);
        mCancelButton.setOnClickListener(this);
        mPhotoButton = (ImageButton)findViewById(R.id.info_photo_button);
        mPhotoButton.setOnClickListener(this);
        mParkingMeterButton = (ImageButton)findViewById(R.id.info_pkmeter_button);
        mParkingMeterButton.setOnClickListener(this);
        mParkingPlaceButton = (ImageButton)findViewById(R.id.info_pkplace_button);
        mParkingPlaceButton.setOnClickListener(this);        
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
        case R.id.info_photo_button:
        	dispatchTakePictureIntent(REQUEST_CAMERA_PARKING_KARMA);
        	break;
        case R.id.info_pkmeter_button: {
        	// This dialog stays open underneath, and the sub-dialog writes its result into the
        	// activity's shared fields.
        	AlertDialog mDialog = new AlertDialog(mContext);
	        mDialog.show(); } 
        	break;
        case R.id.info_pkplace_button: {
        	ParkingPlaceDialog mDialog = new ParkingPlaceDialog(mContext);
	        mDialog.show();  } 
        	break;
        case R.id.buttonMyParkInfoCancel:
        	dismiss(); 
        	break;
        case R.id.buttonMyParkInfoOk:
           	// SaveParkingData runs first, so the collected mAux* values are stored before ParkCar
           	// is called.
           	mContext.SaveParkingData();
           	mContext.ParkCar();
           	dismiss(); 
            break;
        }
    }

    private void dispatchTakePictureIntent(int actionCode) {
        // The camera writes the image to this one fixed file at the external storage root, so each
        // new photo overwrites the last one.
        File imageFile = new File(Environment.getExternalStorageDirectory(), "where_is_my_car_temp.jpg");
        Uri uri = Uri.fromFile(imageFile);
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        mContext.startActivityForResult(takePictureIntent, actionCode);
    }
    
    public void UpdatePhotoState() {
    	// The icon reflects only the shared flag, so the flag must be updated before this is
    	// called.
    	if (mContext.mAuxPhotoTaken)
    		mPhotoButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.photo_on));    		
    	else
    		mPhotoButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.photo));
    }
    
    public void UpdatePlaceState() {
    	if (mContext.mAuxParkingPlaceSet)
    		mParkingPlaceButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pkplace_on));    		
    	else
    		mParkingPlaceButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pkplace));
    }    
    
    public void UpdateMeterState() {
    	if (mContext.mAuxParkingMeterSet)
    		mParkingMeterButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pkmeter_on));
    	else
    		mParkingMeterButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pkmeter));
    }   
    
}
