/*
 * Checks start-up: first-run defaults and instructions shown only once, the long-press listener
 * and the request made by refresh(), the map hidden when Play services are missing, and the info
 * menu.
 */
package com.welvito.parkingkarma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.ShadowGooglePlayServicesUtil;

public class StartTest extends AppTest
{
	private static boolean shown(Class<?> type)
	{
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (type.isInstance(d) && d.isShowing())
				return true;
		return false;
	}

	@Test
	public void firstRunStoresDefaultsAndShowsInstructionsOnce()
	{
		start();
		// The first start must store the defaults and show the instructions.
		assertTrue(activity.mSettings.getBoolean("AppInitialized", false));
		assertEquals(15, activity.mSettings.getInt("updateTime", -1));
		assertTrue(activity.mSettings.getBoolean("colorWhite", false));
		assertTrue(shown(InformationDialog.class));

		// The dialog log is cleared so the second start is judged only by its own dialogs; the
		// instructions must not come back.
		ShadowDialog.reset();
		start();
		assertFalse(shown(InformationDialog.class));
	}

	@Test
	public void mapListenersAndRefreshTimerAreSet()
	{
		start();
		map.longClick(new LatLng(40.0, -3.0));
		assertTrue(dialog() instanceof FixedLocationDialog);

		// Only requests made after this point count, so the check proves that refresh() itself
		// asked for spots.
		int iRequests = server.requests().size();
		refresh();
		assertTrue(server.requests().subList(iRequests, server.requests().size()).stream().anyMatch(r -> r.startsWith("/parkdata.php")));
	}

	@Test
	public void withoutPlayServicesTheMapIsHidden()
	{
		// A static result kept in the Play-services shadow; with it set to SERVICE_MISSING, the
		// map frame must become INVISIBLE.
		ShadowGooglePlayServicesUtil.iResult = ConnectionResult.SERVICE_MISSING;
		start();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.frame_layout_main_google).getVisibility());
	}

	@Test
	public void infoMenuOpensInstructionsAndOkClosesThem()
	{
		start();
		menu(R.id.action_info);
		android.app.Dialog d = dialog();
		assertTrue(d instanceof InformationDialog);
		click(d, R.id.buttonInstOk);
		assertFalse(d.isShowing());
	}
}
