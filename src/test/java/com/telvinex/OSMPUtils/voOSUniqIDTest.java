/*
 * Checks how voOSUniqID derives the device UUID: a name-based UUID over the UTF-8 bytes of the
 * Android ID when one is set, otherwise over the telephony device id. The result is kept in a
 * static field and in shared preferences. Each test clears the static first, and a second instance
 * must return the same UUID.
 */
package com.telvinex.OSMPUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class voOSUniqIDTest {

	/** The id is kept in a static field, which outlives a test. */
	@Before
	public void forgetTheId() {
		ReflectionHelpers.setStaticField(voOSUniqID.class, "uuid", null);
	}

	@Test
	public void deviceIdWithoutAndroidIdFollowsTheTelephonyId() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The permission lets the telephony device id be read; clearing the Android ID forces the
		// code onto that fallback.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("352099001761481");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);

		assertEquals(UUID.nameUUIDFromBytes("352099001761481".getBytes("utf8")), new voOSUniqID(app).getDeviceUUID());
	}

	@Test
	public void deviceIdFollowsAndroidIdAndIsKept() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		UUID expected = UUID.nameUUIDFromBytes("0123456789abcdef".getBytes("utf8"));

		voOSUniqID id = new voOSUniqID(ctx);
		assertEquals(expected, id.getDeviceUUID());
		// The UUID string is persisted in this preference file under this key.
		assertEquals(expected.toString(), ctx.getSharedPreferences("voosmp_data.xml", 0).getString("review_policy", null));
		assertEquals(expected, new voOSUniqID(ctx).getDeviceUUID());

		// A 25-character prefix comes back cut to its first 20 characters, while a short one like
		// "p-" is kept whole; the UUID string follows either way.
		voOSUniqID.setDrmUUIDPrefix("ABCDEFGHIJKLMNOPQRSTUVWXY");
		assertEquals("ABCDEFGHIJKLMNOPQRST" + expected, id.getDrmUUIDString());
		voOSUniqID.setDrmUUIDPrefix("p-");
		assertEquals("p-" + expected, id.getDrmUUIDString());
	}
}
