// Stand-in for the Google Maps v2 CameraUpdate: the target and zoom a camera move asks for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate
{
    private final LatLng mTarget;
    private final float mZoom;

    CameraUpdate(LatLng target, float fZoom)
    {
	mTarget=target;
	mZoom=fZoom;
    }

    public LatLng getTarget() { return mTarget; }
    public float getZoom() { return mZoom; }
}
