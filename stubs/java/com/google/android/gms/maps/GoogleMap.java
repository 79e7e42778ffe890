// Stand-in for the Google Maps v2 GoogleMap: keeps markers, polylines and the last camera for a run to read and tap.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.List;

public class GoogleMap
{
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnMapLongClickListener { void onMapLongClick(LatLng point); }
    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }

    private final Context mContext;
    private final List<Marker> mMarkers=new ArrayList<Marker>();
    private final List<PolylineOptions> mPolylines=new ArrayList<PolylineOptions>();
    private CameraUpdate mCamera;
    private boolean mbMyLocation;
    private OnMarkerClickListener mMarkerListener;
    private OnMapLongClickListener mLongClickListener;
    private OnInfoWindowClickListener mInfoWindowListener;

    GoogleMap(Context context)
    {
	mContext=context;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) { mMarkerListener=listener; }
    public void setOnMapLongClickListener(OnMapLongClickListener listener) { mLongClickListener=listener; }
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) { mInfoWindowListener=listener; }
    public void setMyLocationEnabled(boolean bEnabled) { mbMyLocation=bEnabled; }

    public Marker addMarker(MarkerOptions options)
    {
	Marker marker=new Marker(options);
	mMarkers.add(marker);
	return marker;
    }

    public void addPolyline(PolylineOptions options) { mPolylines.add(options); }

    public void clear()
    {
	mMarkers.clear();
	mPolylines.clear();
    }

    /**
     * Stores the update at once, with no animation and no callback.
     */
    public void animateCamera(CameraUpdate update) { mCamera=update; }

    /**
     * Returns null while the layer is off, where the Maps GoogleMap throws IllegalStateException.
     * Otherwise it reads the last fix of the best enabled provider from LocationManager.
     */
    public Location getMyLocation()
    {
	if (!mbMyLocation)
	    return null;
	LocationManager lm=(LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
	String sProvider=lm.getBestProvider(new Criteria(),true);
	return sProvider==null ? null : lm.getLastKnownLocation(sProvider);
    }

    public List<Marker> getMarkers() { return new ArrayList<Marker>(mMarkers); }
    public List<PolylineOptions> getPolylines() { return new ArrayList<PolylineOptions>(mPolylines); }
    public CameraUpdate getCamera() { return mCamera; }
    public boolean clickMarker(Marker marker) { return mMarkerListener.onMarkerClick(marker); }
    public void longClick(LatLng point) { mLongClickListener.onMapLongClick(point); }
    public void clickInfoWindow(Marker marker) { mInfoWindowListener.onInfoWindowClick(marker); }
}
