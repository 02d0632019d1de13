package com.telvinex.OSMPRender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.HandlerThread;

import com.telvinex.OSMPUtils.voLoadJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class voVSyncHelperTest {

	private static final long MS = 1000000L;

	/** The first point of the vsync grid at or after t. */
	private static long nextGrid(long t, long sample, long delta) {
		long k = Math.floorDiv(t - sample + delta - 1, delta);
		return sample + k * delta;
	}

	@Test
	public void releaseTimesFollowTheChosenScheme() {
		assertTrue(voLoadJNI.loadOneLibInPath(System.getProperty("stub.lib.dir") + "/"));
		Context ctx = RuntimeEnvironment.getApplication();
		voVSyncHelper helper = voVSyncHelper.newVSyncHelper(ctx);
		assertSame(helper, voVSyncHelper.newVSyncHelper(ctx));
		assertTrue(helper.init());
		assertNotEquals(0L, helper.getContext());

		long delta = ReflectionHelpers.getStaticField(voVSyncHelper.class, "vsyncDeltaNs");
		long offset = ReflectionHelpers.getStaticField(voVSyncHelper.class, "vsyncOffsetNs");
		long sample = 1000 * MS + 3;

		// no scheme enabled yet: the release time passes unchanged, even with a sample
		helper.vsyncDoFrameTimeNs = sample;
		assertEquals(5005 * MS, helper.adjustReleaseTime(0, 5005 * MS));

		helper.setVSyncScheme(3);
		helper.enable();
		helper.vsyncDoFrameTimeNs = 0;
		assertEquals(5005 * MS, helper.adjustReleaseTime(0, 5005 * MS));
		helper.vsyncDoFrameTimeNs = sample;
		assertEquals(nextGrid(5045 * MS, sample, delta) - offset, helper.adjustReleaseTime(40000, 5045 * MS));

		// evenly spaced frames: from the sixth on, the release follows the anchor's clock, so a
		// 10 ms jitter is smoothed away while a 25 ms drift re-anchors on the given time
		long base = 6000 * MS;
		helper.enable();
		for (int i = 0; i < 6; i++) {
			helper.adjustReleaseTime(i * 40000L, base + i * 40 * MS);
		}
		assertEquals(nextGrid(base + 6 * 40 * MS, sample, delta) - offset,
				helper.adjustReleaseTime(6 * 40000L, base + 6 * 40 * MS + 10 * MS));
		assertEquals(nextGrid(base + 7 * 40 * MS + 25 * MS, sample, delta) - offset,
				helper.adjustReleaseTime(7 * 40000L, base + 7 * 40 * MS + 25 * MS));

		helper.setVSyncScheme(0);
		helper.enable();
		helper.vsyncDoFrameTimeNs = sample;
		assertEquals(-1L, helper.adjustReleaseTime(0, 7000 * MS));
		helper.disable();
		// let the sampling worker handle its queue while the display still exists
		shadowOf(((HandlerThread) ReflectionHelpers.getField(helper, "worker")).getLooper()).idle();

		helper.uninit();
		assertNotEquals(0L, helper.getContext());
		helper.uninit();
		assertEquals(0L, helper.getContext());
	}
}
