/*
 * Shows an untitled dialog with the first instructions page on a white background and closes it
 * when its OK button is pressed.
 */
package com.welvito.parkingkarma;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class InformationDialog extends Dialog 
      implements android.view.View.OnClickListener 
{
	MainActivity mContext;
	Button mOkButton;
  
	public InformationDialog(MainActivity context) 
	{
		super(context);
		mContext = context;
	}
  
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// This must come before setContentView, because Android rejects window features requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.instructions_page_1);
		
		// Place the correct animation style for opening
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		
		// set a white background for the dialog window
		getWindow().getDecorView().setBackgroundResource(android.R.color.white);
		
		mOkButton = (Button) findViewById(R.id.buttonInstOk);
		// The dialog itself is the listener, so onClick handles only this button.
		mOkButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) 
	{
		dismiss();
	}

}
