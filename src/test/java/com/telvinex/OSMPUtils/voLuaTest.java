/*
 * Runs one voLua lifecycle against the shared test folder: init with this test as its second
 * argument, one event forwarded and answered with 0, then uninit.
 */
package com.telvinex.OSMPUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class voLuaTest {

	@Test
	public void initRunsEventsAndUninit() {
		voLua lua = new voLua();
		assertTrue(lua.init(voLoadJNITest.LIB_DIR, this));
		assertEquals(0, lua.onVOEvent(1, 2, 3, null));
		assertTrue(lua.uninit());
		// After uninit the native context must be back to 0; the field is read by reflection.
		assertEquals(0L, (long) ReflectionHelpers.getField(lua, "mNativeContext"));
	}
}
