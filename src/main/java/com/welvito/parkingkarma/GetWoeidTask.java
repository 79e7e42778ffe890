/*
 * Resolves a longitude and latitude to a numeric location id and, once found, starts
 * GetWeatherTask for it. doInBackground appends the raw decimal coordinates to the given URL and
 * parses the XML reply into a DOM document, or returns null on any HTTP, I/O or parse failure.
 * onPostExecute walks rsp, places and place to read the woeid attribute.
 */
package com.welvito.parkingkarma;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

class GetWoeidTask extends AsyncTask<String, Document, Document>
{
	private MainActivity OperationContext = null;
	private double m_dLongitude;
	private double m_dLatitude;
	
	public GetWoeidTask(MainActivity context, double dLon, double dLat)
	{
		OperationContext = context;
		m_dLongitude = dLon;
		m_dLatitude = dLat;
	}
	
	@Override
	protected Document doInBackground(String... uri)
	{
		HttpClient httpclient = new DefaultHttpClient();
		Document doc = null;
		try
		{
			// Coordinates go out in decimal form via Double.toString (40.25, for example), not as
			// the integer millionths the parking tasks send.
			String sTask = uri[0] + "&lon=" + Double.toString(m_dLongitude) + "&lat=" + Double.toString(m_dLatitude);
			
			HttpResponse response = httpclient.execute(new HttpGet(sTask));
	        StatusLine statusLine = response.getStatusLine();
	        if(statusLine.getStatusCode() == HttpStatus.SC_OK)
	        {
	        	InputStream in = response.getEntity().getContent();
	        	DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
	        	// external entities are never loaded
	        	builder.setEntityResolver(new EntityResolver()
	        	{
	        		@Override
	        		public InputSource resolveEntity(String publicId, String systemId)
	        		{
	        			return new InputSource(new StringReader(""));
	        		}
	        	});
	        	doc = builder.parse(in);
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
		catch (ParserConfigurationException e) 
		{
			e.printStackTrace();
		} catch (SAXException e) 
		{
			e.printStackTrace();
		}
		httpclient.getConnectionManager().shutdown();
		return doc;
	}
	
	/**
	 * Returns the index of the first direct child with exactly that node name, or -1 if there is
	 * none; text nodes between elements are counted too.
	 */
	private int getNodeIndex(NodeList nl, String nodename) 
	{
        for(int i = 0 ; i < nl.getLength() ; i++) 
        {
            if(nl.item(i).getNodeName().equals(nodename))
                return i;
        }
        return -1;
    }	
	
	@Override
	protected void onPostExecute(Document result) 
	{
		super.onPostExecute(result);
		if(result != null)
		{
			try
			{
				Node nodeRsp = result.getElementsByTagName("rsp").item(0);
				NodeList nlRsp = nodeRsp.getChildNodes();
				
				// A -1 index makes item return null, so the next getChildNodes throws and the
				// empty catch ends processing without a weather request.
				Node nodePlaces = nlRsp.item(getNodeIndex(nlRsp, "places"));
				NodeList nlPlaces = nodePlaces.getChildNodes();
				
				Node nodePlace = nlPlaces.item(getNodeIndex(nlPlaces, "place"));
				
				NamedNodeMap attrs = nodePlace.getAttributes();

				Node nodeWoeid = attrs.getNamedItem("woeid");
				// Logs the raw attribute text under the tag 'WOEID - Text' before it is parsed.
				Log.i("WOEID - Text", nodeWoeid.getTextContent());
				
				String sRes = nodeWoeid.getTextContent();
				// A non-numeric attribute throws NumberFormatException here and is swallowed the
				// same way.
				int iWoeid = Integer.parseInt(sRes);
				
				if (iWoeid >= 0)
				{
					// The weather task appends '&w=' plus this id to the fixed feed URL and runs
					// on its own.
					new GetWeatherTask(OperationContext, iWoeid).execute("http://weather.yahooapis.com/forecastrss?&u=c");
				}
			}
			catch (Exception e)
			{
			}
		}
	}
}
