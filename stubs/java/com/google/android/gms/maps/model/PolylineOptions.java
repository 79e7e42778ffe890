// Stand-in for the Google Maps v2 PolylineOptions: the points of a line.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolylineOptions
{
    private final List<LatLng> mPoints=new ArrayList<LatLng>();

    public PolylineOptions add(LatLng... points)
    {
	mPoints.addAll(Arrays.asList(points));
	return this;
    }

    public List<LatLng> getPoints() { return mPoints; }
}
