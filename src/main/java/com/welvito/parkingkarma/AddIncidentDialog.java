/*
 * Dialog that collects an incident type and a free-text comment and hands both to
 * MainActivity.AddIncident. onCreate binds the views and the OK listener, so it must run before
 * any click. OK runs AddIncident, which maps the checked radio id to a type from 0 to 2 and
 * URL-encodes the comment as UTF-8 before passing it on. Any click closes the dialog.
 */
package com.welvito.parkingkarma;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AddIncidentDialog extends Dialog implements View.OnClickListener {

	private EditText mText;
	private RadioGroup mRadioType;
	private Button mOkButton;
	private MainActivity mContext;
	
    public AddIncidentDialog(MainActivity context) {
        super(context);
        mContext = context;
    }
    
    @Override    
    protected void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);    
        requestWindowFeature(Window.FEATURE_NO_TITLE);   
        setContentView(R.layout.activity_add_incident);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getWindow().getDecorView().setBackgroundResource(android.R.color.white);
        mRadioType =  (RadioGroup)findViewById(R.id.radioGroupIncident);
        mOkButton = (Button)findViewById(R.id.buttonAddIncidentOk);
        mOkButton.setOnClickListener(this);
        	
        mText=(EditText)findViewById(R.id.editTextIncident);
        
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
        case R.id.buttonAddIncidentOk:
        	AddIncident();
            break;
        }
        // This runs after the switch, so the dialog closes for any clicked view, not only OK.
        dismiss();	
    }
	
    protected void AddIncident() {
        int iSelType = mRadioType.getCheckedRadioButtonId();
        // The type stays 1 when no button is checked (getCheckedRadioButtonId returns -1) or the
        // id matches none of the cases.
        int iType = 1;
        switch(iSelType) {
        case R.id.radioi0:
        	iType = 0;
        	break;
        case R.id.radioi1:
        	iType = 1;
        	break;
        case R.id.radioi2:
        	iType = 2;
        	break;    
        }
    	String sComment = mText.getText().toString();
    	// If encoding throws, this stays empty, so the activity receives an empty comment instead
    	// of the raw text.
    	String sCommentEnc = "";
        try {
			sCommentEnc = URLEncoder.encode(sComment, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}    
		// The comment is already percent-encoded here, so it can be appended directly to a query
		// string.
		mContext.AddIncident(iType, sCommentEnc);        	
    }
}
