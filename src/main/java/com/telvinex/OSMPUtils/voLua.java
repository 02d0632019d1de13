/*
 * Java side of a native Lua bridge. init loads the product library voLua, meaning voLua_OSMP, and
 * creates the native side with a script path, a player, an ad manager and a context. onVOEvent
 * forwards player events to it, and uninit destroys it.
 */
package com.telvinex.OSMPUtils;

public class voLua {
    private static final String TAG = "@@@voLua.java";
    private static final String LIB_NAME="voLua";
    private static boolean mJNILoaded = false;
	
	private long mNativeContext = 0l;
    
    private long mLuaJNIPlayer = 0l;
	
	private static boolean loadJNI(String path) {
        if (mJNILoaded)
            return mJNILoaded;
        mJNILoaded = voLoadJNI.loadProductLib(path, LIB_NAME);
        if (!mJNILoaded)
            voLog.e(TAG, "Fail to load JNI library");
        return mJNILoaded;
    }
	
	public boolean init(String path, Object player) {
            return init(path, player, null, null);
    }
	
	public boolean init(String path, Object player, Object adMgr, Object context) {
			if(!voLoadJNI.loadProductLib(path, LIB_NAME))
				return false;
		mNativeContext = 0;
		// An empty path is passed to native code as null.
		if("".equals(path))
			path = null;
		
		nativeCreate(path, player, adMgr, context);
		
		// Success means nativeCreate left a non-zero mNativeContext; Java code only resets it to 0
		// just before the call.
		if(0 == mNativeContext)
			return false;
		
		return true;
	}
	
	public boolean uninit() {
		nativeDestroy();
		return true;
	}
	
	public int onVOEvent(int nEventID, int nParam1, int nParam2, Object objParam) {
		return nativeVOEvent(nEventID, nParam1, nParam2, objParam);
	}

		
	private native int nativeCreate(String sJNIPath, Object player, Object adMgr, Object context);
	
	private native int nativeDestroy();
	
	private native int nativeVOEvent(int nEventID, int nParam1, int nParam2, Object objParam);
	
	
}
