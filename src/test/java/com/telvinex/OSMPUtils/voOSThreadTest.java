/*
 * Starts and stops a voOSThread twice in a row after loading the native library. Both calls must
 * return 0, and stop must clear the playback thread field so the same object can be started again.
 */
package com.telvinex.OSMPUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class voOSThreadTest {

	/**
	 * The timeout ends the test if stop blocks waiting for a worker that never finishes.
	 */
	@Test(timeout = 10000)
	public void startRunsTheEngineAndStopWaitsForIt() {
		assertTrue(voLoadJNI.loadOneLibInPath(voLoadJNITest.LIB_DIR));
		voOSThread thread = new voOSThread();
		for (int i = 0; i < 2; i++) {
			assertEquals(0, thread.start());
			assertEquals(0, thread.stop());
			assertNull(ReflectionHelpers.getField(thread, "threadPlayback"));
		}
	}
}
