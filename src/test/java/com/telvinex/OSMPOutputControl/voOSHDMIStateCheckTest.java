/*
 * Checks that voOSHDMIStateCheck follows HDMI plug broadcasts sent through the application context
 * and that Release stops it. A lambda listener records each reported change as an "id:obj" string.
 * The test sends a plugged and then an unplugged broadcast, checks isHDMIConnected after each one,
 * and compares the recorded sequence.
 */
package com.telvinex.OSMPOutputControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class voOSHDMIStateCheckTest {

	private final List<String> mEvents = new ArrayList<String>();

	private void plug(Context ctx, boolean state) {
		ctx.sendBroadcast(new Intent(voOSHDMIBroadcastAction.ACTION_HDMI_PLUGGED).putExtra("state", state));
		// Broadcasts are delivered on the main looper, so idling it runs the receiver before the
		// caller asserts on the new state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void broadcastsReportTheHdmiStateUntilReleased() {
		Context ctx = RuntimeEnvironment.getApplication();
		voOSHDMIStateCheck check = new voOSHDMIStateCheck(ctx);
		check.setOnHDMIStateChangeListener((id, obj) -> mEvents.add(id + ":" + obj));
		assertTrue(check.isSupported());

		plug(ctx, true);
		assertTrue(check.isHDMIConnected());
		plug(ctx, false);
		assertFalse(check.isHDMIConnected());
		// Plugging in is reported as id 2048 with object 1, and unplugging as id 0 with a null
		// object.
		assertEquals(List.of("2048:1", "0:null"), mEvents);

		check.Release();
		plug(ctx, true);
		// After Release a further plug broadcast records nothing, so only the two earlier entries
		// remain.
		assertEquals(2, mEvents.size());
	}
}
