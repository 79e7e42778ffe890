// Stand-in for the Google Maps v2 BitmapDescriptor: names the drawable of an icon.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor
{
    private final int iResourceId;

    BitmapDescriptor(int resId) { iResourceId=resId; }

    public int getResourceId() { return iResourceId; }
}
