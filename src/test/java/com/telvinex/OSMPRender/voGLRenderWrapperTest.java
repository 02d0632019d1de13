package com.telvinex.OSMPRender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.telvinex.OSMPSensor.voSphericalVideoView;
import com.telvinex.OSMPUtils.voLoadJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class voGLRenderWrapperTest {

	private int mInitCount = 0;
	private int mViewReads = 0;

	@Test
	public void glThreadDrivesTheNativeRenderer() {
		assertTrue(voLoadJNI.loadOneLibInPath(System.getProperty("stub.lib.dir") + "/"));
		voGLRenderWrapper wrapper = new voGLRenderWrapper(() -> mInitCount++, RuntimeEnvironment.getApplication());
		wrapper.setSpherical(true);
		wrapper.setSphericalVideoView(new voSphericalVideoView() {
			@Override
			public float[] getRotation() {
				mViewReads++;
				return new float[16];
			}

			@Override
			public float getFOV() {
				mViewReads++;
				return 90f;
			}
		});

		wrapper.onSurfaceCreated(null, null);
		assertEquals(1, mInitCount);
		assertNotEquals(0L, wrapper.getNativeWrapper());
		wrapper.onSurfaceChanged(null, 1280, 720);
		assertEquals(2, mInitCount);
		wrapper.onDrawFrame(null);
		assertEquals(2, mViewReads);
	}
}
