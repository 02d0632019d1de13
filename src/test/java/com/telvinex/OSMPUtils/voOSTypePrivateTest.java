/*
 * Checks that the private enum lookups map a known integer code to its constant. An unknown code,
 * 0 or 10 here, maps to the type's MAX constant, which the test takes back instead of null or an
 * exception.
 */
package com.telvinex.OSMPUtils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class voOSTypePrivateTest {

	@Test
	public void valueOfFindsKnownCodesAndFallsBackToMax() {
		assertEquals(voOSTypePrivate.VOOSMP_HDCP_POLICY.VOOSMP_HDCP_NON_COMPLIANT_BLOCK,
				voOSTypePrivate.VOOSMP_HDCP_POLICY.valueOf(3));
		assertEquals(voOSTypePrivate.VOOSMP_HDCP_POLICY.VOOSMP_HDCP_MAX, voOSTypePrivate.VOOSMP_HDCP_POLICY.valueOf(0));
		assertEquals(voOSTypePrivate.VOOSMP_I_FRAME_MODE.VOOSMP_I_FRAME_MODE_BACKWARD,
				voOSTypePrivate.VOOSMP_I_FRAME_MODE.valueOf(2));
		assertEquals(voOSTypePrivate.VOOSMP_I_FRAME_MODE.VOOSMP_I_FRAME_MODE_MAX, voOSTypePrivate.VOOSMP_I_FRAME_MODE.valueOf(10));
	}
}
