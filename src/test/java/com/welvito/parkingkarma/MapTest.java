/*
 * Checks what the map draws from server data and location. It covers which spots appear, and with
 * which icons, as karma and the yellow setting change; incident markers with decoded messages; the
 * weather strip against the stub places table; and where the camera goes with a live, saved or
 * missing location.
 */
package com.welvito.parkingkarma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MapTest extends AppTest
{
	/**
	 * Renders each "P" marker as position=icon, so whole ordered lists can be compared with
	 * strings built by spot().
	 */
	private List<String> spots()
	{
		List<String> l = new ArrayList<String>();
		for (Marker m : markers("P"))
			l.add(m.getPosition() + "=" + m.getIcon().getResourceId());
		return l;
	}

	private static String spot(double dLat, double dLon, int iIcon)
	{
		return new LatLng(dLat, dLon) + "=" + iIcon;
	}

	private void camera(double dLat, double dLon, float fZoom)
	{
		CameraUpdate c = map.getCamera();
		assertEquals(new LatLng(dLat, dLon), c.getTarget());
		assertEquals(fZoom, c.getZoom(), 0);
	}

	@Test
	public void spotsShowByAgeSizeColourKarmaAndColourSetting()
	{
		server.addSpot(-3703800, 40416800, 320, 10);
		server.addSpot(-3701000, 40418000, 110, 200);
		server.addSpot(-3706000, 40415000, 500, 400);
		server.addSpot(-3702000, 40419000, 210, 800);
		server.addSpot(-127800, 51507400, 0, 800);
		locate(40.4168, -3.7038);
		start();
		// The icons follow the type, such as 110 → a110 and 500 → n500. The spot at the fix and
		// the one near London are not shown at zero karma.
		String a = spot(40.418, -3.701, R.drawable.a110), n = spot(40.415, -3.706, R.drawable.n500), r = spot(40.419, -3.702, R.drawable.r210);
		assertEquals(Arrays.asList(a, n, r), spots());

		server.setKarma(activity.mDeviceId, 3);
		start();
		// With karma 3 the spot at the fix, type 320, becomes visible and is listed first.
		String v = spot(40.4168, -3.7038, R.drawable.v320);
		assertEquals(Arrays.asList(v, a, n, r), spots());

		// Turning colorYellow off removes the a110 spot, so that type counts as yellow.
		activity.mSettings.edit().putBoolean("colorYellow", false).commit();
		refresh();
		assertEquals(Arrays.asList(v, n, r), spots());

		// a truncated reply (two spots announced, one sent) leaves the map as it was
		new GetParksTask(activity, 40.4168, -3.7038).onPostExecute(java.util.Base64.getEncoder().encodeToString(new byte[] { 2, 0, 1, 2, 3, 4, 5, 6, 7, 8, 0, 0, 1, 0, 0, 0 }));
		assertEquals(Arrays.asList(v, n, r), spots());
	}

	@Test
	public void incidentsShowTypeIconDecodedMessageAndSnippet()
	{
		// The second message is 12 × 25 = 300 characters, so its marker title must keep all of
		// them. The third message holds a non-ASCII character that is sent percent-encoded as
		// UTF-8.
		String[] msg = { "Road works & lights", "Jam on M-30 ".repeat(25), "Crash near caf\u00e9" };
		String[] enc = { "Road+works+%26+lights", "Jam+on+M-30+".repeat(25), "Crash+near+caf%C3%A9" };
		int[] icon = { R.drawable.marker_obras, R.drawable.marker_jam, R.drawable.marker_accident };
		for (int i = 0; i < 3; i++)
			server.addIncident(-3700000 - i * 1000, 40417000, i, 10, enc[i]);
		locate(40.4168, -3.7038);
		start();
		for (int i = 0; i < 3; i++)
		{
			Marker m = markers(msg[i]).get(0);
			// Dividing by 1e6 turns microdegrees back into degrees; for example, i = 2 gives
			// -3702000 / 1e6 = -3.702.
			assertEquals(new LatLng(40.417, (-3700000 - i * 1000) / 1e6), m.getPosition());
			assertEquals(icon[i], m.getIcon().getResourceId());
			assertEquals(activity.getString(R.string.traffic_incident_string), m.getSnippet());
		}
	}

	@Test
	public void weatherStripShowsTemperatureDaysAndIcons() throws Exception
	{
		String[] row = null;
		// Finds the row for place 766273. Column 6 is read as the temperature, column 7 as today's
		// weather code and columns 14–16 as the next three days' codes.
		for (String s : Files.readAllLines(Paths.get("stubs/places.tsv")))
			if (s.startsWith("766273\t"))
				row = s.split("\t");
		locate(40.4168, -3.7038);
		start();
		int iTemp = Integer.parseInt(row[6]);
		// Fahrenheit is cut by the int cast: 21 °C gives 21 × 1.8 + 32 = 69.8, which shows as 69
		// °F.
		assertEquals(iTemp + "\u00BAC / " + (int) (iTemp * 1.8f + 32) + "\u00BAF", text(R.id.temperature_text));

		int[] names = { R.string.day_monday, R.string.day_tueday, R.string.day_wednesday, R.string.day_thursday, R.string.day_friday, R.string.day_saturday, R.string.day_sunday };
		int[] texts = { R.id.day0_text, R.id.day1_text, R.id.day2_text, R.id.day3_text };
		int[] imgs = { R.id.day0_img, R.id.day1_img, R.id.day2_img, R.id.day3_img };
		for (int i = 0; i < 4; i++)
		{
			// DayOfWeek runs from 1 (Monday) to 7 (Sunday), hence names[iDay - 1]; the strip
			// starts with today.
			int iDay = LocalDate.now().plusDays(i).getDayOfWeek().getValue();
			assertEquals(activity.getString(names[iDay - 1]), text(texts[i]));
			int iCode = Integer.parseInt(row[i == 0 ? 7 : 13 + i]);
			ImageView img = (ImageView) activity.findViewById(imgs[i]);
			// The expected icon comes from the activity's own mapping, so this checks the wiring,
			// not the mapping.
			assertEquals(activity.iGetDrawableFromWeatherCode(iCode), shadowOf(img.getDrawable()).getCreatedFromResId());
		}
	}

	private String text(int iId)
	{
		return ((TextView) activity.findViewById(iId)).getText().toString();
	}

	@Test
	public void refreshFollowsDeviceAndSavesItsLocation()
	{
		locate(40.4168, -3.7038);
		start();
		// After the device moves and the map refreshes, the camera must recentre at zoom 16 and
		// the position must be saved as LastLat/LastLong.
		locate(51.5074, -0.1278);
		refresh();
		camera(51.5074, -0.1278, 16);
		assertEquals(51.5074f, activity.mSettings.getFloat("LastLat", 0), 0);
		assertEquals(-0.1278f, activity.mSettings.getFloat("LastLong", 0), 0);

		// With no last known fix, the saved position is used instead. The float literals below
		// match the precision those float settings keep, and no toast may appear.
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		start();
		refresh();
		camera(51.5074f, -0.1278f, 16);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noLocationShowsWholeEarthAndToast()
	{
		start();
		refresh();
		// With no fix and nothing saved, the camera shows the whole earth from 0,0 at zoom 1, and
		// a no-location toast appears.
		camera(0, 0, 1);
		assertEquals(activity.getString(R.string.no_location), ShadowToast.getTextOfLatestToast());
	}
}
