/*
 * Checks the native-library loaders against one folder. Loading by explicit path succeeds for
 * libraries that are present. A list load fails as soon as any name in it is missing. The same
 * names also load by bare name through java.library.path, even when a given folder does not exist.
 */
package com.telvinex.OSMPUtils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class voLoadJNITest {

	/**
	 * Folder named by the stub.lib.dir system property, with a trailing slash so library names can
	 * be appended; the other tests in this package reuse it. If the property is unset, the string
	 * begins with "null".
	 */
	static final String LIB_DIR = System.getProperty("stub.lib.dir") + "/";

	@Test
	public void loadsTheEngineFromItsFolder() {
		assertTrue(voLoadJNI.loadOneLibInPath(LIB_DIR));
		assertTrue(voLoadJNI.loadProductLib(LIB_DIR, "voLua"));
		assertTrue(voLoadJNI.loadLibsInPath(LIB_DIR, new String[] {"vodl", "voOSOneLib"}));
		assertFalse(voLoadJNI.loadLibsInPath(LIB_DIR, new String[] {"voOSOneLib", "voMissing"}));
		assertFalse(voLoadJNI.loadReachableLib("/nonexistent/", "voMissing"));
		assertFalse(voLoadJNI.loadProductLib(LIB_DIR, "voMissing"));
		// the same libraries through java.library.path
		assertTrue(voLoadJNI.loadOneLib());
		// The folder does not exist, yet the call passes, so a library reachable by name is still
		// found.
		assertTrue(voLoadJNI.loadReachableLib("/nonexistent/", "voOSOneLib"));
		assertTrue(voLoadJNI.loadLibs(new String[] {"vodl", "voOSOneLib", "voLua_OSMP"}));
		assertFalse(voLoadJNI.loadLibs(new String[] {"vodl", "voMissing"}));
	}
}
