/*
 * Calls the main activity's GetBestProvider on a background thread; onPostExecute does nothing
 * beyond the base class, so no result reaches the UI.
 */
package com.welvito.parkingkarma;

import android.os.AsyncTask;

class GetProviderTask extends AsyncTask<Void, Void, Void> 
{
	private MainActivity OperationContext = null;
	
	public GetProviderTask(MainActivity context) 
	{
		OperationContext = context;
	}
	
	@Override
	protected Void doInBackground(Void... params) 
	{
		OperationContext.GetBestProvider();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) 
	{
		super.onPostExecute(result);
	}
}
