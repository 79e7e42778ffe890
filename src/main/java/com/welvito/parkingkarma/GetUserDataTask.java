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
 * Asks uri[0] for the device's karma and hands a numeric answer to SetKarmaPoints. HasRatedTask and
 * RateTask send the same request, RateTask with m_sParams after the id.
 */
class GetUserDataTask extends AsyncTask<String, String, String> { 

    protected MainActivity OperationContext = null; 
    protected String m_sParams = "";
    
    public GetUserDataTask(MainActivity context) {
        this.OperationContext = context;
    } 

    @Override
    protected String doInBackground(String... uri) {
        HttpClient httpclient = new DefaultHttpClient();
        String responseString = null;
        try {
        	String sTask = uri[0]+"?id="+OperationContext.mDeviceId+m_sParams;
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

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Null means failure; a reply that is not a whole number is ignored too.
        if (result == null) return;
        try {
        	OperationContext.SetKarmaPoints(Integer.parseInt(result.trim()));
        } catch (NumberFormatException e) {
        }
    }
}
