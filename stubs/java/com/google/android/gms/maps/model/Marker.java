// Stand-in for the Google Maps v2 Marker: wraps the MarkerOptions it was added with.
package com.google.android.gms.maps.model;

public final class Marker
{
    private final MarkerOptions mOptions;
    private boolean mbInfoWindowShown;

    public Marker(MarkerOptions options) { mOptions=options; }

    public String getTitle() { return mOptions.getTitle(); }
    public String getSnippet() { return mOptions.getSnippet(); }
    public LatLng getPosition() { return mOptions.getPosition(); }
    public BitmapDescriptor getIcon() { return mOptions.getIcon(); }
    public void showInfoWindow() { mbInfoWindowShown=true; }
    public boolean isInfoWindowShown() { return mbInfoWindowShown; }
}
