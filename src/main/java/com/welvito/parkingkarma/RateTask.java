package com.welvito.parkingkarma;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Tells uri[0] whether the device has rated the app (rated=1) or declined (rated=0).
 */
class RateTask extends AsyncTask<String, String, String> { 

    private MainActivity OperationContext = null; 
    private boolean m_bHasRated;
    
    public RateTask(MainActivity context, boolean bHasRated) {
        this.OperationContext = context;
        this.m_bHasRated = bHasRated;
    } 

    @Override
    protected String doInBackground(String... uri) {
        HttpClient httpclient = new DefaultHttpClient();
        String responseString = null;
        try {
        	String sTask = uri[0]+"?id="+OperationContext.mDeviceId+"&rated="+(m_bHasRated ? "1" : "0");
        	HttpResponse response = httpclient.execute(new HttpGet(sTask));
        	StatusLine statusLine = response.getStatusLine();
            if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                response.getEntity().writeTo(out);
                out.close();
                responseString = out.toString();
            } else{
                //Closes the connection.
                response.getEntity().getContent().close();
                throw new IOException(statusLine.getReasonPhrase());
            }
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        return responseString;
    }
}
