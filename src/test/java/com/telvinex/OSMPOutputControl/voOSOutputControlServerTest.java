/*
 * Exercises voOSOutputControlServer and voOSDisplayManager against Robolectric's shadow display
 * manager, media router and broadcasts. Displays named "type WIFI" or "type HDMI" are added and
 * removed, and the tests check the order of the server's onSetParam and onHdmiDisconnect calls.
 * They also check that stopDisplayListener ends those calls, how the server reacts to HDMI
 * broadcasts at API 16, and that closeMiracast selects a local live-video route. Each listener
 * call becomes a string in mEvents, so a whole sequence is compared in one assertion.
 */
package com.telvinex.OSMPOutputControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.MediaRouter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;

import com.telvinex.OSMPUtils.voOSType.VOOSMP_OUTPUT_CONTROL_TYPE;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class voOSOutputControlServerTest {

	/**
	 * The control types are read from the enum, so the expected strings hold whatever values it
	 * defines.
	 */
	private static final int WIRELESS = VOOSMP_OUTPUT_CONTROL_TYPE.VOOSMP_OUTPUT_CONTROL_TYPE_ANTI_MIRRORING.getValue();
	private static final int HDCP = VOOSMP_OUTPUT_CONTROL_TYPE.VOOSMP_OUTPUT_CONTROL_TYPE_HDCP.getValue();

	private final List<String> mEvents = new ArrayList<String>();
	private final Context mContext = RuntimeEnvironment.getApplication();

	private static int addDisplay(String type) {
		// The tests expect a display named with "type WIFI" to be reported as the wireless type
		// and one named with "type HDMI" as HDCP.
		int id = ShadowDisplayManager.addDisplay("w640dp-h360dp", "Cast, type " + type + ", screen");
		// Display callbacks arrive through the main looper; idling delivers them before the helper
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
		return id;
	}

	private static void removeDisplay(int id) {
		ShadowDisplayManager.removeDisplay(id);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private voOSOutputControlServer startServer() {
		voOSOutputControlServer server = new voOSOutputControlServer(mContext, new Handler(Looper.getMainLooper()));
		server.setOutputControlListener(new voOSOutputControlServer.onOutputControlListener() {
			@Override
			public int onSetParam(long eventType, Object param) {
				// The parameter is cast to an int array, and its first two entries, the control
				// type and a state of 1 or 0, follow the event type in the recorded string.
				int[] state = (int[]) param;
				mEvents.add(eventType + ":" + state[0] + "," + state[1]);
				return 0;
			}

			@Override
			public void onHdmiDisconnect() {
				mEvents.add("hdmiDisconnect");
			}
		});
		// A display attached before the listener starts is reported at once, which is why the WIFI
		// display added before startServer is the first event.
		server.startDisplayListener();
		return server;
	}

	@Test
	public void displaysAreReportedUntilStopped() {
		int wifi = addDisplay("WIFI");
		voOSOutputControlServer server = startServer();
		assertEquals(List.of("99:" + WIRELESS + ",1"), mEvents);
		removeDisplay(wifi);
		int hdmi = addDisplay("HDMI");
		removeDisplay(hdmi);
		// Removing WIFI reports wireless 0. An HDMI display reports HDCP 1, and on removal it
		// calls onHdmiDisconnect before reporting HDCP 0.
		assertEquals(List.of("99:" + WIRELESS + ",1", "99:" + WIRELESS + ",0", "99:" + HDCP + ",1",
				"hdmiDisconnect", "99:" + HDCP + ",0"), mEvents);

		server.stopDisplayListener();
		addDisplay("WIFI");
		// After stopDisplayListener a new display adds nothing, so the count stays at five.
		assertEquals(5, mEvents.size());
	}

	private void broadcast(String action, Object state) {
		Intent intent = new Intent(action);
		// HDMI plugged broadcasts carry a boolean "state" and audio plug broadcasts an int. Any
		// non-Boolean value is cast to Integer, so another type would throw ClassCastException.
		if (state instanceof Boolean) {
			intent.putExtra("state", (Boolean) state);
		} else {
			intent.putExtra("state", (Integer) state);
		}
		mContext.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void hdmiUnplugBelowApi17CallsOnHdmiDisconnect() {
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is a static field, so it is changed through reflection and restored in finally
		// to keep later tests at the real level.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
		try {
			voOSOutputControlServer server = startServer();
			broadcast(voOSHDMIBroadcastAction.ACTION_HDMI_PLUGGED, true);
			broadcast(voOSHDMIBroadcastAction.ACTION_HDMI_PLUGGED, false);
			broadcast(voOSHDMIBroadcastAction.ACTION_HDMI_AUDIO_PLUG, 0);
			// Plug in gives HDCP 1. Plug out gives onHdmiDisconnect and then HDCP 0. An audio plug
			// with state 0 gives the same pair again.
			assertEquals(List.of("99:" + HDCP + ",1", "hdmiDisconnect", "99:" + HDCP + ",0",
					"hdmiDisconnect", "99:" + HDCP + ",0"), mEvents);
			server.stopDisplayListener();
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	@Test
	public void closeMiracastSelectsTheLocalRouteForLiveVideo() {
		MediaRouter router = (MediaRouter) mContext.getSystemService(Context.MEDIA_ROUTER_SERVICE);
		MediaRouter.UserRouteInfo remote = router.createUserRoute(router.createRouteCategory("remote", false));
		// The route is given the live-video type through its field so that selectRoute accepts it
		// for ROUTE_TYPE_LIVE_VIDEO.
		ReflectionHelpers.setField(MediaRouter.RouteInfo.class, remote, "mSupportedTypes", MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
		remote.setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE);
		router.addUserRoute(remote);
		router.selectRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, remote);
		assertSame(remote, router.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO));

		// A WIFI display is attached before the server starts, so closeMiracast runs while a
		// wireless display is present.
		addDisplay("WIFI");
		voOSOutputControlServer server = startServer();
		server.closeMiracast();
		MediaRouter.RouteInfo selected = router.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
		// After closeMiracast the selected live-video route plays locally, no longer the remote
		// route chosen above.
		assertEquals(MediaRouter.RouteInfo.PLAYBACK_TYPE_LOCAL, selected.getPlaybackType());
		server.stopDisplayListener();
	}

	@Test
	public void displayQueriesFollowTheAttachedDisplays() {
		voOSDisplayManager manager = new voOSDisplayManager(mContext);
		// The manager is started before any display exists, and its answers then follow each
		// addition and removal.
		manager.start();
		assertFalse(manager.isMiracast());
		assertFalse(manager.isHDCPForHDMI());

		int wifi = addDisplay("WIFI");
		assertTrue(manager.isMiracast());
		assertFalse(manager.isHDCPForMiracast());
		DisplayManager dm = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
		// FLAG_SECURE on the WIFI display turns isHDCPForMiracast true; isHDCPForHDMI follows the
		// same flag on the HDMI display below.
		shadowOf(dm.getDisplay(wifi)).setFlags(Display.FLAG_SECURE);
		assertTrue(manager.isHDCPForMiracast());

		int hdmi = addDisplay("HDMI");
		assertFalse(manager.isHDCPForHDMI());
		shadowOf(dm.getDisplay(hdmi)).setFlags(Display.FLAG_SECURE);
		assertTrue(manager.isHDCPForHDMI());

		removeDisplay(wifi);
		removeDisplay(hdmi);
		assertFalse(manager.isMiracast());
		assertFalse(manager.isHDCPForMiracast());
		manager.stop();
	}
}
