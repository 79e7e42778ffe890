/*
 * Drives the car-parking flow through the app's dialogs under Robolectric. park() sets a location,
 * opens the locate-car dialog, answers the camera with three known bytes, sets a meter two hours
 * ahead with an early warning, fills in a parking place and confirms, then returns the alarm that
 * was scheduled. Each test checks a different result: saved preferences, the photo, the car marker
 * and route; the notification raised when the alarm fires; and the parked-status dialog with its
 * remove button. sMeter is filled by park(), so park() must run before any assertion that reads
 * it.
 */
package com.welvito.parkingkarma;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class CarTest extends AppTest
{
	/**
	 * Meter time as HH:mm. The car marker title, the notification text and the status dialog are
	 * all expected to show this exact string.
	 */
	private String sMeter;

	/** Parks at 40.4,-3.7 with a photo, a meter 2 h on (alarm 15 min before) and place 3/C/42 red. */
	private ScheduledAlarm park() throws Exception
	{
		locate(40.4, -3.7);
		start();
		menu(R.id.action_locatecar);
		Dialog info = dialog();
		assertTrue(info instanceof CarParkInfoDialog);

		click(info, R.id.info_photo_button);
		// The photo button must start a capture intent; the test keeps it so it can answer it
		// below.
		Intent cam = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		// The app is expected to read the capture from this temp file. Writing three known bytes
		// lets the first test check that they reach where_is_my_car.jpg unchanged.
		File tmp = new File(Environment.getExternalStorageDirectory(), "where_is_my_car_temp.jpg");
		assertNotNull(cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		Files.write(tmp.toPath(), new byte[] { 1, 2, 3 });
		// The result carries no data intent, so the photo_on icon checked below can only come from
		// the file written above.
		shadowOf(activity).receiveResult(cam, Activity.RESULT_OK, null);
		settle();
		ImageButton photo = (ImageButton) info.findViewById(R.id.info_photo_button);
		assertEquals(R.drawable.photo_on, shadowOf(photo.getDrawable()).getCreatedFromResId());

		click(info, R.id.info_pkmeter_button);
		Dialog m = dialog();
		assertTrue(m instanceof AlertDialog);
		// The meter is two hours from now, keeping only hour and minute. For example, at 21:30 the
		// string is 23:30, and at 23:10 it wraps to 01:10.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.HOUR_OF_DAY, 2);
		sMeter = String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
		TimePicker tp = (TimePicker) m.findViewById(R.id.timePickerAlert);
		tp.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		tp.setCurrentMinute(c.get(Calendar.MINUTE));
		// radioa3 is the warning choice; the check at the end expects the alarm 15 minutes before
		// the meter time.
		click(m, R.id.radioa3);
		click(m, R.id.buttonAlertOk);

		click(info, R.id.info_pkplace_button);
		Dialog p = dialog();
		assertTrue(p instanceof ParkingPlaceDialog);
		((EditText) p.findViewById(R.id.editPlaceLevel)).setText("3");
		((NumberPicker) p.findViewById(R.id.pickerPlaceLetter)).setValue(2);
		((EditText) p.findViewById(R.id.editPlaceSpace)).setText("42");
		click(p, R.id.radioPlaceRed);
		click(p, R.id.buttonPlaceOk);

		click(info, R.id.buttonMyParkInfoOk);
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		ScheduledAlarm a = shadowOf(am).getNextScheduledAlarm();
		// The expected trigger is the meter time minus 15 × 60000 ms, so a 23:30 meter gives an
		// alarm near 23:15. The 120000 ms tolerance absorbs the seconds the minute-only picker
		// drops and the time that passes during the test.
		assertEquals(c.getTimeInMillis() - 15 * 60000, a.triggerAtTime, 120000.0);
		return a;
	}

	/**
	 * Car markers are told apart from spot and incident markers only by their mycar icon.
	 */
	private List<Marker> cars()
	{
		List<Marker> found = new ArrayList<Marker>();
		for (Marker k : map.getMarkers())
			if (k.getIcon().getResourceId() == R.drawable.mycar)
				found.add(k);
		return found;
	}

	@Test
	public void parkingStoresCarAlarmPhotoAndDrawsRoute() throws Exception
	{
		park();
		SharedPreferences s = activity.mSettings;
		assertTrue(s.getBoolean("carParked", false));
		// The coordinates come back through getFloat, hence the 1e-5 tolerance against the doubles
		// passed to locate.
		assertEquals(40.4, s.getFloat("carLatitude", 0), 1e-5);
		assertEquals(-3.7, s.getFloat("carLongitude", 0), 1e-5);
		// carDate holds the parking time as HH:mm.
		assertTrue(s.getString("carDate", "").matches("\\d\\d:\\d\\d"));
		// The temp capture must end up under the final photo name with its bytes intact.
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "where_is_my_car.jpg").toPath()));
		assertEquals(1, cars().size());
		assertEquals(sMeter, cars().get(0).getTitle());
		// The single polyline is the route to the car.
		assertEquals(1, map.getPolylines().size());

		// After the device moves and the map refreshes, the car must stay where it was parked, and
		// the route must be redrawn from the new position to the car.
		locate(40.41, -3.69);
		refresh();
		assertEquals(40.4, cars().get(0).getPosition().latitude, 1e-5);
		List<LatLng> pts = map.getPolylines().get(0).getPoints();
		assertEquals(new LatLng(40.41, -3.69), pts.get(0));
		LatLng end = pts.get(pts.size() - 1);
		assertEquals(40.4, end.latitude, 1e-5);
		assertEquals(-3.7, end.longitude, 1e-5);
	}

	@Test
	public void meterAlarmPostsNotificationWithMeterTime() throws Exception
	{
		// Fires the scheduled alarm's PendingIntent directly instead of waiting for its trigger
		// time.
		park().operation.send();
		settle();
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		assertEquals(1, all.size());
		// Only the end of the text is checked: it must finish with a space and the meter time.
		assertTrue(all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith(" " + sMeter));
	}

	@Test
	public void parkedStatusShowsDataAndRemoveClearsCar() throws Exception
	{
		park();
		menu(R.id.action_locatecar);
		Dialog d = dialog();
		assertTrue(d instanceof ShowParkedStatusDialog);
		assertTrue(text(d, R.id.textParkedTime).contains(activity.mSettings.getString("carDate", "?")));
		assertTrue(text(d, R.id.textParkedMeter).contains(sMeter));
		// The place text joins level, letter and space; picker value 2 reads as letter C.
		assertEquals("Level 3, letter C, space 42, " + activity.getString(R.string.color_red), text(d, R.id.textParkedPlace));

		// Removing the car must clear the flag, the car marker and the route together.
		click(d, R.id.buttonParkedRemove);
		assertFalse(activity.mSettings.getBoolean("carParked", true));
		assertTrue(cars().isEmpty());
		assertTrue(map.getPolylines().isEmpty());
	}

	private static String text(Dialog d, int iId)
	{
		return ((TextView) d.findViewById(iId)).getText().toString();
	}
}
