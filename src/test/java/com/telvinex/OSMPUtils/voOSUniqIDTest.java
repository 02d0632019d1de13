package com.telvinex.OSMPUtils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class voOSUniqIDTest {

	@Test
	public void deviceIdFollowsAndroidIdAndIsKept() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		UUID expected = UUID.nameUUIDFromBytes("0123456789abcdef".getBytes("utf8"));

		voOSUniqID id = new voOSUniqID(ctx);
		assertEquals(expected, id.getDeviceUUID());
		assertEquals(expected.toString(), ctx.getSharedPreferences("voosmp_data.xml", 0).getString("review_policy", null));
		assertEquals(expected, new voOSUniqID(ctx).getDeviceUUID());

		voOSUniqID.setDrmUUIDPrefix("ABCDEFGHIJKLMNOPQRSTUVWXY");
		assertEquals("ABCDEFGHIJKLMNOPQRST" + expected, id.getDrmUUIDString());
		voOSUniqID.setDrmUUIDPrefix("p-");
		assertEquals("p-" + expected, id.getDrmUUIDString());
	}
}
