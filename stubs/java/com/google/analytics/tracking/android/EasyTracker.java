// Stand-in for the Google Analytics v2 EasyTracker (analytics service): does nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker
{
    public static EasyTracker getInstance() { return new EasyTracker(); }
    public void activityStart(Activity activity) {}
    public void activityStop(Activity activity) {}
}
