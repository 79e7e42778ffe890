/*
 * Checks the karma features against StubServer: adding spots and incidents, the karma count in the
 * title, and the share and rate prompts. The helpers read back which dialogs are open, which
 * intent was started and which toast appeared last.
 */
package com.welvito.parkingkarma;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

public class KarmaTest extends AppTest
{
	/**
	 * ShadowDialog keeps dialogs that were shown earlier, so isShowing() filters out the dismissed
	 * ones. This returns the first open dialog of the type, or null if there is none.
	 */
	private static Dialog shown(Class<?> type)
	{
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (type.isInstance(d) && d.isShowing())
				return d;
		return null;
	}

	/**
	 * Each call takes the next intent off Robolectric's queue, so consecutive calls see successive
	 * intents; it gives null when none is left.
	 */
	private Intent started()
	{
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Text of the share intent inside the chooser started last. */
	private String shared()
	{
		Intent i = started();
		assertEquals(Intent.ACTION_CHOOSER, i.getAction());
		// A chooser wraps the ACTION_SEND intent in EXTRA_INTENT, so the text is read from that
		// inner intent.
		return ((Intent) i.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	private String toast()
	{
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void addParkStoresTypeAtFixAndWaits()
	{
		locate(40.4168, -3.7038);
		start();
		menu(R.id.action_addparking);
		Dialog d = dialog();
		assertTrue(d instanceof AddParkDialog);
		// The chosen size and colour radios are expected to combine into type 320 on the server.
		d.findViewById(R.id.radio2).performClick();
		d.findViewById(R.id.radiocol3).performClick();
		click(d, R.id.buttonAddParkOk);
		StubServer.Spot s = server.spots().get(0);
		assertEquals(320, s.type);
		// Positions travel as integer microdegrees: 40.4168 × 1e6 = 40416800, with ±1 allowed for
		// rounding.
		assertEquals(40416800, s.lat, 1);
		assertEquals(-3703800, s.lon, 1);
		// Adding one spot must raise the karma to one, which the title shows as "1 Ks".
		assertEquals("1 Ks", activity.getTitle().toString());
		assertEquals(activity.getString(R.string.park_thanks), toast());

		// A second add straight away must open no new dialog: the same dialog stays on top and the
		// wait toast appears instead.
		d = dialog();
		menu(R.id.action_addparking);
		assertSame(d, dialog());
		assertEquals(activity.getString(R.string.wait_add), toast());
	}

	@Test
	public void addIncidentIsEncodedShownDecodedAndOffered()
	{
		locate(40.4168, -3.7038);
		start();
		menu(R.id.action_addincident);
		Dialog d = dialog();
		assertTrue(d instanceof AddIncidentDialog);
		((EditText) d.findViewById(R.id.editTextIncident)).setText("a b&c");
		click(d, R.id.buttonAddIncidentOk);
		// The message is form-encoded before sending, so the space becomes "+" and "&" becomes
		// "%26".
		assertEquals("a+b%26c", server.incidents().get(0).message);
		click(shown(ShareIncidentDialog.class), R.id.buttonShareIncidentYes);
		String s = shared();
		// The share text carries the decoded message and the latitude in degrees, minutes and
		// seconds. 40.4168° is 40° 25' 0.48", so the check matches the leading "q=40+25+0.4".
		assertTrue(s, s.contains("( a b&c)") && s.contains("q=40+25+0.4"));
		refresh();
		// After a refresh, the incident marker's title must be the decoded text.
		assertEquals(1, markers("a b&c").size());
	}

	@Test
	public void karmaSetsTitleAndAsksToShareAndRate()
	{
		// With zero karma only the no-karma prompt appears; with karma 5 the share and rate
		// prompts appear instead.
		start();
		assertEquals("0 Ks", activity.getTitle().toString());
		assertNotNull(shown(NoKarmaDialog.class));
		assertNull(shown(RateAppDialog.class));

		server.setKarma(activity.mDeviceId, 5);
		// Dialogs from the first start are cleared so that shown() sees only those from the second
		// start.
		ShadowDialog.reset();
		start();
		assertEquals("5 Ks", activity.getTitle().toString());
		assertNotNull(shown(ShareAppDialog.class));
		assertNotNull(shown(RateAppDialog.class));
		assertNull(shown(NoKarmaDialog.class));
	}

	@Test
	public void shareAppRecordsAnswerAndSharesStoreLink()
	{
		start();
		menu(R.id.action_share);
		assertTrue(dialog() instanceof ShareAppDialog);
		click(dialog(), R.id.buttonShareAppNo);
		// A "No" answer is still reported to the server, and nothing is launched.
		assertTrue(server.answeredShare(activity.mDeviceId));
		assertNull(started());

		menu(R.id.action_share);
		click(dialog(), R.id.buttonShareAppYes);
		assertTrue(shared().contains("https://play.google.com/store/apps/details?id=com.welvito.parkingkarma"));
		// Both the No and the Yes answers must hit hasshared.php for this device, which makes two
		// requests.
		assertEquals(2, server.requests().stream().filter(r -> r.startsWith("/hasshared.php?id=" + activity.mDeviceId)).count());
	}

	@Test
	public void rateRecordsAnswerAndOpensMarket()
	{
		start();
		menu(R.id.action_rate);
		assertTrue(dialog() instanceof RateAppDialog);
		click(dialog(), R.id.buttonRateNo);
		// Rating "No" is stored as 0 and "Yes" as 1.
		assertEquals(Integer.valueOf(0), server.rated(activity.mDeviceId));
		assertNull(started());

		menu(R.id.action_rate);
		click(dialog(), R.id.buttonRateYes);
		assertEquals(Integer.valueOf(1), server.rated(activity.mDeviceId));
		Intent i = started();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("market://details?id=com.welvito.parkingkarma", i.getDataString());
	}

	@Test
	public void parkingMarkerSharesDmsLink()
	{
		// Positions are given in microdegrees, longitude first.
		server.addSpot(-127800, 51507400, 0, 200);
		locate(51.5074, -0.1278);
		start();
		map.clickMarker(markers("P").get(0));
		assertTrue(dialog() instanceof ShareParkingDialog);
		click(dialog(), R.id.buttonShareParkingYes);
		String s = shared();
		// 51.5074° is 51° 30' 26.64" and -0.1278° is 0° 7' 40.08". The minus sign stays on the
		// degree part, which gives ",-0+7+40.0".
		assertTrue(s, s.contains("q=51+30+26.6") && s.contains(",-0+7+40.0"));
	}

	@Test
	public void incidentInfoWindowSharesMessage()
	{
		// The incident is stored encoded and must be shared decoded. Its latitude, 40.42°, is 40°
		// 25' 12.0".
		server.addIncident(-3700000, 40420000, 1, 10, "Road+works%26more");
		locate(40.4168, -3.7038);
		start();
		// The first marker is taken as the incident's marker.
		Marker m = map.getMarkers().get(0);
		map.clickInfoWindow(m);
		Dialog d = dialog();
		assertTrue(d instanceof ShareIncidentDialog);
		assertEquals(m.getTitle(), ((TextView) d.findViewById(R.id.textShareIncidentMessage)).getText().toString());
		click(d, R.id.buttonShareIncidentYes);
		String s = shared();
		assertTrue(s, s.contains("Road works&more") && s.contains("q=40+25+12.0") && s.contains(",-3+42+"));
	}
}
