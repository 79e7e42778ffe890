/*
 * Runs one directions request off the main thread. doInBackground builds the query from the two
 * points and the travel mode, parses the XML reply with external entities disabled, and collects
 * the steps' coordinates into a PolylineOptions. onPostExecute then gives that result to the
 * activity and asks it to redraw. AsyncTask allows each instance to be executed only once, so a
 * new route needs a new instance.
 */
package com.welvito.parkingkarma;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * Asks the directions service for a route between two points and hands it to the activity as a
 * polyline through the steps' points. Any failure hands an empty polyline instead.
 */
class GMapV2Direction extends AsyncTask<Void, Void, PolylineOptions>
{
	/**
	 * Touched only in onPostExecute, which runs on the main thread.
	 */
	private MainActivity OperationContext = null;
	private LatLng mFrom;
	private LatLng mTo;
	/**
	 * Appended to the query string exactly as given.
	 */
	private String mMode;
	
	public GMapV2Direction(MainActivity context, LatLng from, LatLng to, String sMode)
	{
		OperationContext = context;
		mFrom = from;
		mTo = to;
		mMode = sMode;
	}
	
	@Override
	protected PolylineOptions doInBackground(Void... params)
	{
		HttpClient httpclient = new DefaultHttpClient();
		try
		{
			// Coordinates use Double's default text form, so a point at 40.4, -3.7 gives
			// origin=40.4,-3.7.
			String sTask = "http://maps.googleapis.com/maps/api/directions/xml?origin=" + mFrom.latitude + "," + mFrom.longitude
					+ "&destination=" + mTo.latitude + "," + mTo.longitude + "&sensor=false&mode=" + mMode;
			
			HttpResponse response = httpclient.execute(new HttpGet(sTask));
	        StatusLine statusLine = response.getStatusLine();
	        // A non-200 reply closes the stream and throws, and the catch below turns that into an
	        // empty polyline.
	        if(statusLine.getStatusCode() != HttpStatus.SC_OK)
	        {
	            //Closes the connection.
	            response.getEntity().getContent().close();
	            throw new IOException(statusLine.getReasonPhrase());
	        }
	        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
	        // external entities are never loaded
	        builder.setEntityResolver(new EntityResolver()
	        {
	        	@Override
	        	public InputSource resolveEntity(String publicId, String systemId)
	        	{
	        		// Returning an empty source instead of null stops the parser from fetching the
	        		// systemId itself, because null means default resolution.
	        		return new InputSource(new StringReader(""));
	        	}
	        });
	        Document doc = builder.parse(response.getEntity().getContent());
	        
	        // Steps are chained, so every start plus the last end gives the whole route. A reply
	        // with no steps gives an empty route.
	        PolylineOptions pRoute = new PolylineOptions();
	        // getElementsByTagName searches the whole document in order, so the steps of every leg
	        // and route in the reply are joined into one line.
	        NodeList nlSteps = doc.getElementsByTagName("step");
	        // With three chained steps A→B, B→C and C→D, this loop adds A, B and C, and the end of
	        // the last step adds D.
	        for (int i = 0; i < nlSteps.getLength(); i++)
	        	pRoute.add(GetPoint((Element)nlSteps.item(i), "start_location"));
	        if (nlSteps.getLength() > 0)
	        	pRoute.add(GetPoint((Element)nlSteps.item(nlSteps.getLength() - 1), "end_location"));
	        return pRoute;
		}
		catch (Exception e)
		{
			// Reached on network errors, a bad status, malformed XML, or a step missing a
			// location, lat or lng, which makes GetPoint throw.
			return new PolylineOptions();
		}
	}
	
	/**
	 * Takes the first sTag element anywhere below the step, then that element's first lat and lng.
	 * A missing element throws and loses the whole route.
	 */
	private LatLng GetPoint(Element step, String sTag)
	{
		Element location = (Element)step.getElementsByTagName(sTag).item(0);
		double dLat = Double.parseDouble(location.getElementsByTagName("lat").item(0).getTextContent());
		double dLng = Double.parseDouble(location.getElementsByTagName("lng").item(0).getTextContent());
		return new LatLng(dLat, dLng);
	}
	
	@Override
	protected void onPostExecute(PolylineOptions result) 
	{
		super.onPostExecute(result);
		// The route is set before RefreshMap so that the redraw sees it.
		OperationContext.SetDrawnRoute(result);
		OperationContext.RefreshMap();
	}
}
