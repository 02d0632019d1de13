/*
 * Drives voGLRenderWrapper through the renderer call order of surface created, surface changed and
 * draw frame, with a stub native library. nativeSetSphericalVideoView is overridden to record the
 * angles it receives. A counting view and a counting init callback show when each step reads them.
 */
package com.telvinex.OSMPRender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.telvinex.OSMPSensor.voSphericalVideoView;
import com.telvinex.OSMPUtils.voLoadJNI;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class voGLRenderWrapperTest {

	private int mInitCount = 0;
	private int mViewReads = 0;
	private final List<String> mAngles = new ArrayList<String>();

	@Test
	public void glThreadDrivesTheNativeRenderer() {
		// The library path comes from the stub.lib.dir system property, and loading must succeed
		// before the wrapper makes native calls.
		assertTrue(voLoadJNI.loadOneLibInPath(System.getProperty("stub.lib.dir") + "/"));
		// The lambda counts init callbacks: one after onSurfaceCreated and a second after
		// onSurfaceChanged.
		voGLRenderWrapper wrapper = new voGLRenderWrapper(() -> mInitCount++, RuntimeEnvironment.getApplication()) {
			@Override
			protected int nativeSetSphericalVideoView(float heading, float pitch, float fov) {
				mAngles.add(heading + "," + pitch + "," + fov);
				return 0;
			}
		};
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
		wrapper.setSphericalVideoView(30f, -10f, 75f);
		wrapper.onDrawFrame(null);
		// The first frame reads the view's rotation and FOV once each, giving two reads.
		assertEquals(2, mViewReads);
		wrapper.onDrawFrame(null);
		// Across two frames the explicitly set angles reach the native call once, as the single
		// recorded entry.
		assertEquals(List.of("30.0,-10.0,75.0"), mAngles);
	}
}
