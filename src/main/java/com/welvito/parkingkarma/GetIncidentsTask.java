/*
 * Fetches incident records near a position in the background and loads them into the main
 * activity. doInBackground sends the coordinates as integer query parameters and returns the
 * response body, or an empty string on any HTTP or I/O failure. onPostExecute runs on the UI
 * thread: it strips the text up to the closing head tag and Base64-decodes the rest. It then
 * replaces the activity's incidents with the decoded records, flags them updated and redraws the
 * map.
 */
package com.welvito.parkingkarma;

import android.os.AsyncTask;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class GetIncidentsTask extends AsyncTask<String, String, String>
{
	private MainActivity	OperationContext = null;
	private double			mLat;
	private double			mLong;
	
	public GetIncidentsTask(MainActivity context, double dLat, double dLong) 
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
	    	// Degrees become truncated integer millionths, the scale onPostExecute divides back
	    	// out: a latitude of 40.25 is sent as 40250000.
	    	long lLon = (long) (mLong * 1e6);
	    	long lLat = (long) (mLat * 1e6);
	    	
			String sTask = uri[0] + "?lon=" + Long.toString(lLon) + "&lat=" + Long.toString(lLat);

			HttpResponse response = httpclient.execute(new HttpGet(sTask));
	        StatusLine statusLine = response.getStatusLine();
	        // A non-200 status releases the body stream and throws, and the catch below turns that
	        // into the empty result.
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
		
		int iEndHeader = result.indexOf("</head>");
		// Skips the seven characters of '</head>' and one more; without the tag, indexOf gives -1
		// and decoding starts at index 7.
		String sPayload = result.substring(iEndHeader + 8);
		try
		{
			// Invalid Base64 throws IllegalArgumentException here, before ClearIncidents, so the
			// current incidents stay.
			byte[] axBuf = Base64.decode(sPayload, Base64.DEFAULT);
			
			byte[] axBufNumElems = new byte[2];
			byte[] axBufLongitud = new byte[4];
			byte[] axBufLatitud = new byte[4];
			byte[] axBufTipo = new byte[2];
			byte[] axBufHora = new byte[4];
			byte[] axBufStrLen = new byte[2];
					
			int iIndex = 0;
			int j = 0;
			
			for (j = 0; j < 2; j++)
				axBufNumElems[j] = axBuf[iIndex++];
				
			ByteBuffer wrapped = ByteBuffer.wrap(axBufNumElems);
			// The payload opens with a little-endian signed 16-bit record count: bytes 0x05 0x00
			// give 5, and anything above 32767 reads negative, so no records are added.
			short iNumElems = wrapped.order(ByteOrder.LITTLE_ENDIAN).getShort();
			long iLongitud, iLatitud;
			short iTipo;
			int iHora;
			short iStrLen;
			
			// From here on, a short buffer throws mid-loop, leaving only the records read so far
			// and skipping the update flag and the redraw.
			OperationContext.ClearIncidents();
			
			for (int i = 0; i < iNumElems; i++)
			{
				// Each record is 16 fixed little-endian bytes (4-byte longitude and latitude in
				// millionths of a degree, 2-byte type, 4-byte time, 2-byte message length)
				// followed by that many UTF-8 bytes.
				for (j = 0; j < 4; j++)
					axBufLongitud[j] = axBuf[iIndex++];

				for (j = 0; j < 4; j++)
					axBufLatitud[j] = axBuf[iIndex++];
				
				for (j = 0; j < 2; j++)
					axBufTipo[j] = axBuf[iIndex++];
				
				for (j = 0; j < 4; j++)
					axBufHora[j] = axBuf[iIndex++];
				
				for (j = 0; j < 2; j++)
					axBufStrLen[j] = axBuf[iIndex++];
				
				wrapped = ByteBuffer.wrap(axBufLongitud);
				iLongitud = wrapped.order(ByteOrder.LITTLE_ENDIAN).getInt();
				
				wrapped = ByteBuffer.wrap(axBufLatitud);
				iLatitud = wrapped.order(ByteOrder.LITTLE_ENDIAN).getInt();
				
				wrapped = ByteBuffer.wrap(axBufTipo);
				iTipo = wrapped.order(ByteOrder.LITTLE_ENDIAN).getShort();
				
				wrapped = ByteBuffer.wrap(axBufHora);
				iHora = wrapped.order(ByteOrder.LITTLE_ENDIAN).getInt();
				
				wrapped = ByteBuffer.wrap(axBufStrLen);
				iStrLen = wrapped.order(ByteOrder.LITTLE_ENDIAN).getShort();
				
				// Allocated fresh for each record at the message's length, so no bytes of an
				// earlier message remain.
				byte axBufStr[] = new byte[iStrLen];
				// A negative length fails at the allocation above with an exception that the final
				// catch handles.
				for (j = 0; j < iStrLen; j++)
					axBufStr[j] = axBuf[iIndex++];
				
				String sMessage = new String(axBufStr, 0, iStrLen, "UTF-8");
				String sDecodedMessage = "";
				try 
				{
					// The text is URL-encoded, so '+' becomes a space; a malformed '%' escape
					// throws IllegalArgumentException and ends the whole batch.
					sDecodedMessage = URLDecoder.decode(sMessage, "UTF-8");
				} catch (UnsupportedEncodingException e) 
				{
					e.printStackTrace();
				}
				
				OperationContext.AddIncident(iLongitud / 1.0e6,
											 iLatitud / 1.0e6,
											 iTipo,
											 iHora,
											 sDecodedMessage);
			}
			
			OperationContext.SetIncidentsUpdated();
			
			OperationContext.RefreshMap();
			
		} catch (IllegalArgumentException e) 
		{
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
