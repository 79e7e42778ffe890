/*
 * Seeds three spots and one incident near Madrid, starts the app there and prints the title,
 * weather strip, open dialogs, markers with icon names, routes and camera. It asserts nothing, so
 * it fails only if something throws.
 */
package com.welvito.parkingkarma;

import android.app.Dialog;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app in its host: mvn -B test -Dtest=StartApp. Prints what the screen shows. */
public class StartApp extends AppTest
{
	@Test
	public void run()
	{
		// what other users have reported around Madrid
		server.addSpot(-3703800, 40416800, 320, 200);
		server.addSpot(-3701000, 40418000, 110, 400);
		server.addSpot(-3706000, 40415000, 500, 800);
		// The message goes in encoded, as the server holds it, so the printed marker title shows
		// whether it was decoded.
		server.addIncident(-3700000, 40417000, 1, 10, "Traffic+jam+on+Gran+V%C3%ADa");
		locate(40.4168, -3.7038);
		start();

		System.out.println("Title: " + activity.getTitle());
		StringBuilder sWeather = new StringBuilder(text(R.id.temperature_text));
		for (int id : new int[] { R.id.day0_text, R.id.day1_text, R.id.day2_text, R.id.day3_text })
			sWeather.append("  ").append(text(id));
		System.out.println("Weather: " + sWeather);
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing())
				System.out.println("Dialog: " + d.getClass().getSimpleName());
		for (Marker m : map.getMarkers())
			System.out.println("Marker: " + m.getTitle() + " / " + m.getSnippet() + " at " + m.getPosition()
				+ " icon " + activity.getResources().getResourceEntryName(m.getIcon().getResourceId()));
		for (PolylineOptions p : map.getPolylines())
			System.out.println("Route: " + p.getPoints());
		System.out.println("Camera: " + map.getCamera().getTarget() + " zoom " + map.getCamera().getZoom());
	}

	private String text(int iId)
	{
		return ((TextView) activity.findViewById(iId)).getText().toString();
	}
}
