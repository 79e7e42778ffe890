package com.welvito.parkingkarma;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.ShadowGooglePlayServicesUtil;
import stubs.StubServer;

/** Starts the app as its launcher does, against the stand-in servers, and drives it as a user. */
@RunWith(AppTest.Runner.class)
public abstract class AppTest
{
	/** android-all keeps a few org.apache.http leftovers; the app's http client must come whole from httpclient. */
	public static class Runner extends RobolectricTestRunner
	{
		public Runner(Class<?> testClass) throws InitializationError
		{
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
		{
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http.").build();
		}
	}

	protected static final StubServer server = StubServer.start();
	protected MainActivity activity;
	protected GoogleMap map;

	@Before
	public void resetWorld()
	{
		server.reset();
		ShadowGooglePlayServicesUtil.reset();
		Robolectric.setupContentProvider(stubs.MediaScanProvider.class, android.provider.MediaStore.AUTHORITY);
		// a real device has an id and a clock set to now; Robolectric's has none and starts near 1970
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "d1");
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// the app's AsyncTasks run their network part in line; idle() then delivers onPostExecute
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	protected static void locate(double dLat, double dLon)
	{
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(dLat);
		loc.setLongitude(dLon);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
	}

	protected MainActivity start()
	{
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
		map = fragment.getMap();
		settle();
		return activity;
	}

	protected static void settle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the refresh timer fire once (updateTime seconds pass). */
	protected void refresh()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(activity.mUpdate));
	}

	protected void menu(int iId)
	{
		shadowOf(activity).clickMenuItem(iId);
		settle();
	}

	protected static Dialog dialog()
	{
		return ShadowDialog.getLatestDialog();
	}

	protected static void click(Dialog d, int iId)
	{
		d.findViewById(iId).performClick();
		settle();
	}

	protected List<Marker> markers(String sTitle)
	{
		List<Marker> found = new ArrayList<Marker>();
		for (Marker m : map.getMarkers())
			if (sTitle == null || sTitle.equals(m.getTitle()))
				found.add(m);
		return found;
	}
}
