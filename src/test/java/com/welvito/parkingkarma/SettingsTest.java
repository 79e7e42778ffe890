/*
 * Checks the settings dialog's defaults and its size and colour filters, a fixed location set by
 * long-pressing the map and then removed, and the prompt to configure location when no provider is
 * enabled. lastParkRequest() reads the server's request log to see which position the app asked
 * spots for.
 */
package com.welvito.parkingkarma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTest
{
	private static int checked(Dialog d, int iGroup)
	{
		return ((RadioGroup) d.findViewById(iGroup)).getCheckedRadioButtonId();
	}

	/**
	 * Returns the latest parkdata.php request, or null if none was made.
	 */
	private String lastParkRequest()
	{
		String sLast = null;
		for (String r : server.requests())
			if (r.startsWith("/parkdata.php"))
				sLast = r;
		return sLast;
	}

	@Test
	public void settingsFilterSpotsBySizeAndColour()
	{
		server.addSpot(-3703000, 40416000, 300, 200); // small green
		server.addSpot(-3702000, 40417000, 120, 200); // large yellow
		server.addSpot(-3701000, 40418000, 320, 200); // large green
		locate(40.4168, -3.7038);
		start();
		assertEquals(3, markers("P").size());

		menu(R.id.action_settings);
		Dialog d = dialog();
		assertTrue(d instanceof SettingsDialog);
		// The defaults are update option u1, minimum size s0 and yellow ticked.
		assertEquals(R.id.radiou1, checked(d, R.id.radioGroupUpdate));
		assertEquals(R.id.radios0, checked(d, R.id.radioGroupMinSize));
		CheckBox yellow = (CheckBox) d.findViewById(R.id.checkYellow);
		assertTrue(yellow.isChecked());

		// Choosing size s2 and unticking yellow must leave only the large green spot, type 320,
		// with icon a320.
		d.findViewById(R.id.radios2).performClick();
		yellow.performClick();
		click(d, R.id.buttonSettingsOk);
		assertFalse(d.isShowing());
		assertEquals(2, activity.mSettings.getInt("minCarSize", -1));
		assertFalse(activity.mSettings.getBoolean("colorYellow", true));
		assertTrue(activity.mSettings.getBoolean("colorGreen", false));
		List<Marker> ps = markers("P");
		assertEquals(1, ps.size());
		assertEquals(new LatLng(40.418, -3.701), ps.get(0).getPosition());
		assertEquals(R.drawable.a320, ps.get(0).getIcon().getResourceId());
	}

	@Test
	public void fixedLocationReplacesDevicePositionUntilRemoved()
	{
		locate(40.375, -3.625);
		start();
		map.longClick(new LatLng(41.5, 2.25));
		click(dialog(), R.id.buttonFixedOk);
		refresh();
		// Spot requests use the fixed point in microdegrees, longitude first: 2.25 → 2250000 and
		// 41.5 → 41500000.
		assertEquals("/parkdata.php?lon=2250000&lat=41500000", lastParkRequest());
		List<Marker> fix = markers(activity.getString(R.string.fixedpos_here));
		assertEquals(1, fix.size());
		assertEquals(R.drawable.wherami, fix.get(0).getIcon().getResourceId());

		map.clickMarker(fix.get(0));
		Dialog d = dialog();
		assertTrue(d instanceof RemoveFixedLocationDialog);
		click(d, R.id.buttonRemoveFixedOk);
		// Once the fixed point is removed, requests go back to the device position: 40.375,-3.625
		// gives lat=40375000 and lon=-3625000.
		assertFalse(activity.mSettings.getBoolean("fixedLocation", true));
		refresh();
		assertEquals("/parkdata.php?lon=-3625000&lat=40375000", lastParkRequest());
	}

	@Test
	public void noProviderAsksToConfigureLocation()
	{
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		start();
		Dialog gps = null;
		// ShadowDialog lists every dialog shown; the last one of this type is kept.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ConfigureGPSDialog)
				gps = d;
		assertTrue(gps.isShowing());
		click(gps, R.id.buttonGPSSettings);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}
}
