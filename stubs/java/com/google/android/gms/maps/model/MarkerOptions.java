// Stand-in for the Google Maps v2 MarkerOptions.
package com.google.android.gms.maps.model;

/**
 * Keeps only four settings; the real MarkerOptions also holds anchor, rotation and visibility.
 */
public final class MarkerOptions
{
    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private String sTitle;
    private String sSnippet;

    public MarkerOptions position(LatLng position) { mPosition=position; return this; }
    public MarkerOptions icon(BitmapDescriptor icon) { mIcon=icon; return this; }
    public MarkerOptions title(String title) { sTitle=title; return this; }
    public MarkerOptions snippet(String snippet) { sSnippet=snippet; return this; }

    public LatLng getPosition() { return mPosition; }
    public BitmapDescriptor getIcon() { return mIcon; }
    public String getTitle() { return sTitle; }
    public String getSnippet() { return sSnippet; }
}
