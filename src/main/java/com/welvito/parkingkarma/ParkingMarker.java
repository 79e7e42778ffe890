/*
 * Holds one marker's longitude, latitude, colour, size and time in public fields; note that the
 * constructor takes longitude before latitude.
 */
package com.welvito.parkingkarma;

public class ParkingMarker 
{
	public double mLon;
	public double mLat;
	public int    mColor;
	public int    mSize;
	public int	  mTime;
	
	public ParkingMarker(double dLon, double dLat, int iColor, int iSize, int iTime)
	{
		mLon  	  = dLon;
		mLat  	  = dLat;
		mColor 	  = iColor;
		mSize 	  = iSize;
		mTime	  = iTime;
	}
}
