// Stand-in for the device's Google Play services app: a shadow of GooglePlayServicesUtil's availability check.
package stubs;

import android.content.Context;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(GooglePlayServicesUtil.class)
public class ShadowGooglePlayServicesUtil
{
    public static int iResult=ConnectionResult.SUCCESS;

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context) { return iResult; }

    @Resetter
    public static void reset() { iResult=ConnectionResult.SUCCESS; }
}
