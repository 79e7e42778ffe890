/*
 * Fetches parking markers near a position in the background and replaces the main activity's
 * markers with them. doInBackground sends the coordinates as integer millionths of a degree and
 * returns the body, or an empty string on failure. onPostExecute Base64-decodes the whole body,
 * clears the markers and adds one per record, then flags them updated and redraws the map.
 */
package com.welvito.parkingkarma;

import android.os.AsyncTask;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class GetParksTask extends AsyncTask<String, String, String>
{
	private MainActivity	OperationContext = null;
	private double			mLat;
	private double			mLong;
	
	public GetParksTask(MainActivity context, double dLat, double dLong) 
	{
		OperationContext = context;
		mLat = dLat;
		mLong = dLong;
	}
	@Override
	protected String doInBackground(String... uri)
	{
	    HttpClient httpclient = new DefaultHttpClient();
	    String responseString = "";
	    try 
	    {
	    	long lLon = (long) (mLong * 1e6);
	    	long lLat = (long) (mLat * 1e6);
	    	
			String sTask = uri[0] + "?lon=" + Long.toString(lLon) + "&lat=" + Long.toString(lLat);

			HttpResponse response = httpclient.execute(new HttpGet(sTask));
	        StatusLine statusLine = response.getStatusLine();
	        // A non-200 status closes the body and throws; the swallowed exception leaves the
	        // empty result that onPostExecute ignores.
	        if(statusLine.getStatusCode() == HttpStatus.SC_OK)
	        {
	            ByteArrayOutputStream out = new ByteArrayOutputStream();
	            response.getEntity().writeTo(out);
	            out.close();
	            responseString = out.toString();
	        }
	        else
	        {
	            //Closes the connection.
	            response.getEntity().getContent().close();
	            throw new IOException(statusLine.getReasonPhrase());
	        }
	    }
	    catch (ClientProtocolException e) {}
	    catch (IOException e) {}
	    httpclient.getConnectionManager().shutdown();
	    return responseString;
	}

	@Override
	protected void onPostExecute(String result) 
	{
		super.onPostExecute(result);
		
		if (result == null)
			return;
		
		int iLen = result.length();
		if (iLen == 0)
			return;
		
		
		try
		{
			// Unlike the incidents response, the whole body is decoded with no header to strip;
			// bad Base64 throws before the markers are cleared.
			byte[] axBuf = Base64.decode(result, Base64.DEFAULT);
			
			byte[] axBufNumElems = new byte[2];
			byte[] axBufLongitud = new byte[4];
			byte[] axBufLatitud = new byte[4];
			byte[] axBufTipo = new byte[2];
			byte[] axBufHora = new byte[4];
					
			int iIndex = 0;
			int j = 0;
			
			for (j = 0; j < 2; j++)
				axBufNumElems[j] = axBuf[iIndex++];
				
			ByteBuffer wrapped = ByteBuffer.wrap(axBufNumElems);
			// This is a little-endian signed 16-bit count; above 32767 it goes negative and the
			// loop adds nothing.
			short iNumElems = wrapped.order(ByteOrder.LITTLE_ENDIAN).getShort();
			long iLongitud, iLatitud;
			short iTipo;
			int iHora;
			
			// A buffer shorter than the count implies throws ArrayIndexOutOfBoundsException after
			// this clear, leaving a partial marker list and no refresh.
			OperationContext.ClearMarkers();
			
			for (int i = 0; i < iNumElems; i++)
			{
				// Each record is 14 bytes with no text: 4 for longitude, 4 for latitude, 2 for
				// type and 4 for time, all little-endian. Five records need 2 + 70 = 72 bytes.
				for (j = 0; j < 4; j++)
					axBufLongitud[j] = axBuf[iIndex++];

				for (j = 0; j < 4; j++)
					axBufLatitud[j] = axBuf[iIndex++];
				
				for (j = 0; j < 2; j++)
					axBufTipo[j] = axBuf[iIndex++];
				
				for (j = 0; j < 4; j++)
					axBufHora[j] = axBuf[iIndex++];

				wrapped = ByteBuffer.wrap(axBufLongitud);
				iLongitud = wrapped.order(ByteOrder.LITTLE_ENDIAN).getInt();
				
				wrapped = ByteBuffer.wrap(axBufLatitud);
				iLatitud = wrapped.order(ByteOrder.LITTLE_ENDIAN).getInt();
				
				wrapped = ByteBuffer.wrap(axBufTipo);
				iTipo = wrapped.order(ByteOrder.LITTLE_ENDIAN).getShort();
				
				wrapped = ByteBuffer.wrap(axBufHora);
				iHora = wrapped.order(ByteOrder.LITTLE_ENDIAN).getInt();

				// Coordinates come back as millionths, so 40250000 becomes 40.25 degrees.
				OperationContext.AddMarker(iLongitud / 1.0e6, iLatitud / 1.0e6, iTipo, iHora);
			}
			
			OperationContext.SetMarkersUpdated();
			
			OperationContext.RefreshMap();
			
		}catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}
	}
}
