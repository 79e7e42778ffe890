/*
 * A plain holder for one incident: position in degrees, type, time value and message; the
 * constructor takes the message before the time.
 */
package com.welvito.parkingkarma;

public class IncidentMarker 
{
	public double mLon;
	public double mLat;
	public int    mType;
	public String mMessage;
	public int	  mTime;
	
	public IncidentMarker(double dLon, double dLat, int iType, String sMessage, int iTime)
	{
		mLon  	  = dLon;
		mLat  	  = dLat;
		mType 	  = iType;
		mTime	  = iTime;
		mMessage  = sMessage;
	}
}
