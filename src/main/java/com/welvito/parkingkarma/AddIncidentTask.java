/*
 * Reports an incident with an HTTP GET on a background thread. The constructor captures the
 * coordinates, type and already-encoded message. doInBackground builds the query on uri[0] and
 * returns the response body. onPostExecute shows a thanks toast only when a body came back. A
 * non-200 status shows an error toast on the UI thread and yields null. Protocol and I/O
 * exceptions are swallowed and also yield null, so the user sees neither toast.
 */
package com.welvito.parkingkarma;

import android.os.AsyncTask;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class AddIncidentTask extends AsyncTask<String, String, String> { 

    private MainActivity OperationContext = null; 
    private double m_dLongitude;
    private double m_dLatitude;   
    private int m_iType;
    private String m_sMessage;
    
    public AddIncidentTask(MainActivity context, double dLon, double dLat, int iType, String sMessage) {
        this.OperationContext = context;
        this.m_dLongitude = dLon;
        this.m_dLatitude = dLat;
        this.m_iType = iType;
        this.m_sMessage = sMessage;
    } 

    @Override
    protected String doInBackground(String... uri) {
        HttpClient httpclient = new DefaultHttpClient();
        String responseString = null;
        try {
        		// Coordinates are sent as integer microdegrees, truncated toward zero; for
        		// example, longitude 2.1734567 becomes 2173456.
        		long lLon = (long)(m_dLongitude*1E6);
        		long lLat = (long)(m_dLatitude*1E6);
        		// m_sMessage is appended as given, so the caller must have URL-encoded it already.
        		// The device id is read from the activity on this worker thread.
        		String sTask = uri[0]+"?lon="+Long.toString(lLon)+"&lat="+Long.toString(lLat)+"&type="+Integer.toString(m_iType)+"&id="+OperationContext.mDeviceId+"&message="+m_sMessage;
        		HttpResponse response = httpclient.execute(new HttpGet(sTask));
        		StatusLine statusLine = response.getStatusLine();
            if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                response.getEntity().writeTo(out);
                out.close();
                responseString = out.toString();
            } else{
                // Toasts must be shown from the UI thread
                OperationContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(OperationContext, R.string.conn_error, Toast.LENGTH_LONG).show();
                    }
                });
                //Closes the connection.
                response.getEntity().getContent().close();
                // The empty IOException catch below catches this, so responseString stays null.
                throw new IOException(statusLine.getReasonPhrase());
            }
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        return responseString;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // A null result covers both a non-200 status and a swallowed exception, so only a 200
        // response earns the thanks toast.
        if (result != null) Toast.makeText(OperationContext, R.string.incident_thanks, Toast.LENGTH_LONG).show();
    }
}
