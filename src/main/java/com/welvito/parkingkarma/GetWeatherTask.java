/*
 * Downloads a weather XML feed for one location id and parses it into a DOM document in the
 * background. On the UI thread, it copies current conditions and a per-weekday forecast into a
 * MyWeather object and passes that to the main activity's UpdateWeather. Any HTTP, I/O or parse
 * failure yields a null document, and nothing is shown. A missing element or attribute, or a
 * non-numeric value, throws inside onPostExecute and is swallowed, so UpdateWeather is skipped.
 */
package com.welvito.parkingkarma;

import android.os.AsyncTask;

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

class GetWeatherTask extends AsyncTask<String, Document, Document>
{
	private MainActivity OperationContext = null;
	private int m_iWoeid;
	
	public GetWeatherTask(MainActivity context, int iWoeid)
	{
		OperationContext = context;
		m_iWoeid = iWoeid;
	}
	
	@Override
	protected Document doInBackground(String... uri)
	{
		HttpClient httpclient = new DefaultHttpClient();
		Document doc = null;
		try
		{
			// The id is appended with '&', so the base URL passed to execute must already contain
			// a query string.
			String sTask = uri[0] + "&w=" + Integer.toString(m_iWoeid);
			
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
	            // Non-200 responses close the body and throw; the IOException is swallowed below,
	            // leaving doc null.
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
	
	@Override
	protected void onPostExecute(Document result) 
	{
		super.onPostExecute(result);
		try
		{
			if(result != null)
			{
				MyWeather myWeather = new MyWeather();
				
	    		// Only the first match of each tag is read; item(0) on an absent tag gives null,
	    		// and the next call throws into the empty catch.
	    		myWeather.description = result.getElementsByTagName("description").item(0).getTextContent();
	
	    		// Location information
	    		Node node = result.getElementsByTagName("yweather:location").item(0);
	    		NamedNodeMap attrs = node.getAttributes();
	    		
	    		myWeather.city = attrs.getNamedItem("city").getNodeValue();
	    		myWeather.region = attrs.getNamedItem("region").getNodeValue();
	    		myWeather.country = attrs.getNamedItem("country").getNodeValue();
	    		
	    		node = result.getElementsByTagName("yweather:wind").item(0);
	    		attrs = node.getAttributes();
	    		
	    		myWeather.windChill = attrs.getNamedItem("chill").getNodeValue();
	    		myWeather.windDirection = attrs.getNamedItem("direction").getNodeValue();
	    		myWeather.windSpeed = attrs.getNamedItem("speed").getNodeValue();
	    		
	    		node = result.getElementsByTagName("yweather:astronomy").item(0);
	    		attrs = node.getAttributes();
	    		
	    		myWeather.sunrise = attrs.getNamedItem("sunrise").getNodeValue();
	    		myWeather.sunset = attrs.getNamedItem("sunset").getNodeValue();
	    		
	    		node = result.getElementsByTagName("yweather:condition").item(0);
	    		attrs = node.getAttributes();
	    		
	    		myWeather.temp = Integer.parseInt(attrs.getNamedItem("temp").getNodeValue());
	    		myWeather.code = Integer.parseInt(attrs.getNamedItem("code").getNodeValue());
	
				// There are eight slots indexed by weekday, with -1 marking a day that has no
				// forecast; slot 0 is never written by the loop below.
				myWeather.forecastCodes = new int[8];
				myWeather.forecastTemps = new int[8];
				for (int i = 0; i < 8; i++)
				{
					myWeather.forecastCodes[i] = -1;
					myWeather.forecastTemps[i] = -1;
				}
	    		NodeList nl = result.getElementsByTagName("yweather:forecast");
	    		for (int i = 0; i < nl.getLength(); i++)
	    		{
	    			node = nl.item(i);
	    			
	    			attrs = node.getAttributes();
	    			String sDay = attrs.getNamedItem("day").getNodeValue();
	    			int iCodeForecast = Integer.parseInt(attrs.getNamedItem("code").getNodeValue());
	    			// The forecast temperature stored is the day's high.
	    			int iTempForecast = Integer.parseInt(attrs.getNamedItem("high").getNodeValue());
	    			int iSel;
	    			
	    			// Mon to Sat map to slots 2 to 7; any other day name, Sun included, goes to
	    			// slot 1. A later entry for the same day overwrites an earlier one.
	    			if (sDay.compareToIgnoreCase("Mon") == 0)
	    				iSel = 2;
	    			else if (sDay.compareToIgnoreCase("Tue") == 0)
	    				iSel = 3;
	    			else if (sDay.compareToIgnoreCase("Wed") == 0)
	    				iSel = 4;
	    			else if (sDay.compareToIgnoreCase("Thu") == 0)
	    				iSel = 5;
	    			else if (sDay.compareToIgnoreCase("Fri") == 0)
	    				iSel = 6;
	    			else if (sDay.compareToIgnoreCase("Sat") == 0)
	    				iSel = 7;
	    			else
	    				iSel = 1;
	    			
	    			myWeather.forecastCodes[iSel] = iCodeForecast;
	    			myWeather.forecastTemps[iSel] = iTempForecast;
	    		}
	    		
				// Reached only when every lookup above succeeded.
				OperationContext.UpdateWeather(myWeather);
			}
		}
		catch (Exception e)
		{
		}
	}
	
	
	/**
	 * A plain holder filled field by field in onPostExecute; the forecast arrays stay null until
	 * that method allocates them.
	 */
	class MyWeather
	{
		String description;
		// Location information
		String city; 
		String region;
		String country;
		// Wind
		String windChill; 
		String windDirection;
		String windSpeed;
		// Sunrise and sunset
		String sunrise;
		String sunset;
		// Condition
		int code;
		String conditiontext;
		String conditiondate;
		int temp;
		
		int[] forecastCodes;
		int[] forecastTemps;
		
		@Override
		public String toString() 
		{
			// This task never assigns conditiontext or conditiondate, so a MyWeather built here
			// prints them as null. Temperature, code and forecasts are not included in the text.
			return "\n- " + description + " -\n" +
					"\n" +
					"city: " + city + "\n" +
					"region: " + region + "\n" +
					"country: " + country + "\n" +
					"\n" +
					"Wind\n" +
					"chill: " + windChill + "\n" +
					"direction: " + windDirection + "\n" +
					"speed: " + windSpeed + "\n" +
					"\n" +
					"Sunrise: " + sunrise + "\n" +
					"Sunset: " + sunset + "\n" +
					"\n" +
					"Condition: " + conditiontext + "\n" +
					conditiondate + "\n";
		}
	}
}
