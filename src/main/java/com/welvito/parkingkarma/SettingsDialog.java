/*
 * Shows the refresh interval, the minimum car size and seven boolean settings from the activity's
 * SharedPreferences, using parallel arrays that pair each stored value or key with its widget id.
 * OK writes the chosen values through the activity's shared editor, commits them and asks the
 * activity to refresh the map. Absent keys default to 15 seconds, size 0 and true for every
 * checkbox.
 */
package com.welvito.parkingkarma;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;

/**
 * Edits the settings onCreate stores by default; OK commits them and redraws the map.
 */
public class SettingsDialog extends Dialog implements View.OnClickListener {

	// Refresh intervals in seconds (0 = off) and minCarSize 0..2, each by its radio button.
	private static final int[] UPDATE_TIMES = {0, 15, 30, 60};
	/**
	 * UPDATE_IDS[i] pairs with UPDATE_TIMES[i], so the two arrays must keep the same length and
	 * order.
	 */
	private static final int[] UPDATE_IDS = {R.id.radiou0, R.id.radiou1, R.id.radiou2, R.id.radiou3};
	/**
	 * A button's index is itself the stored minCarSize, so radios1 stands for 1.
	 */
	private static final int[] SIZE_IDS = {R.id.radios0, R.id.radios1, R.id.radios2};
	private static final String[] CHECK_KEYS = {"colorNoColor", "colorYellow", "colorBlue", "colorGreen", "colorRed", "colorWhite", "autoCenter"};
	/**
	 * Matched to CHECK_KEYS by index; a new checkbox needs its key at the same position.
	 */
	private static final int[] CHECK_IDS = {R.id.checkNoColor, R.id.checkYellow, R.id.checkBlue, R.id.checkGreen, R.id.checkRed, R.id.checkWhite, R.id.checkAutoCenter};

	private RadioGroup mRadioUpdate;
	private RadioGroup mRadioSize;
	private Button mOkButton;
	private Button mCancelButton;
	private MainActivity mContext;
	
    public SettingsDialog(MainActivity context) {
        super(context);
        mContext = context;
    }
    
    @Override    
    protected void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);    
        requestWindowFeature(Window.FEATURE_NO_TITLE);   
        setContentView(R.layout.dialog_settings);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getWindow().getDecorView().setBackgroundResource(android.R.color.white);
        mRadioUpdate = (RadioGroup)findViewById(R.id.radioGroupUpdate);
        mRadioSize = (RadioGroup)findViewById(R.id.radioGroupMinSize);
        mOkButton = (Button)findViewById(R.id.buttonSettingsOk);
        mOkButton.setOnClickListener(this);
        mCancelButton = (Button)findViewById(R.id.buttonSettingsCancel);
        mCancelButton.setOnClickListener(this);

        int iUpdate = mContext.mSettings.getInt("updateTime", 15);
        // A stored interval with no matching entry, for example 45, leaves the group unchecked.
        for (int i=0; i<UPDATE_IDS.length; ++i)
        	if (UPDATE_TIMES[i]==iUpdate) mRadioUpdate.check(UPDATE_IDS[i]);
        int iSize = mContext.mSettings.getInt("minCarSize", 0);
        // Likewise, a stored size outside 0..2 checks nothing.
        for (int i=0; i<SIZE_IDS.length; ++i)
        	if (i==iSize) mRadioSize.check(SIZE_IDS[i]);
        // Absent keys read as true, so a fresh install shows every box ticked.
        for (int i=0; i<CHECK_IDS.length; ++i)
        	((CheckBox)findViewById(CHECK_IDS[i])).setChecked(mContext.mSettings.getBoolean(CHECK_KEYS[i], true));
    }

	@Override
	public void onClick(View v) {
		// Cancel, like any other click, just closes.
		switch(v.getId()){
        case R.id.buttonSettingsOk:
        	SaveSettings();
            break;
        }
        dismiss();	
    }

    /**
     * Maps each checked radio button back through the same arrays, so radiou2 checked stores
     * updateTime 30.
     */
    protected void SaveSettings() {
        // A group with nothing checked leaves its key as stored.
        for (int i=0; i<UPDATE_IDS.length; ++i)
        	if (mRadioUpdate.getCheckedRadioButtonId()==UPDATE_IDS[i]) mContext.mEditor.putInt("updateTime", UPDATE_TIMES[i]);
        for (int i=0; i<SIZE_IDS.length; ++i)
        	if (mRadioSize.getCheckedRadioButtonId()==SIZE_IDS[i]) mContext.mEditor.putInt("minCarSize", i);
        // All seven checkboxes are written on every save, whether changed or not.
        for (int i=0; i<CHECK_IDS.length; ++i)
        	mContext.mEditor.putBoolean(CHECK_KEYS[i], ((CheckBox)findViewById(CHECK_IDS[i])).isChecked());
        // commit writes synchronously, so the values are stored before RefreshMap is called.
        mContext.mEditor.commit();
        mContext.RefreshMap();
    }
}
