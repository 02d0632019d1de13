/*
 * Stand-in for the player's native engine (libvodl, libvoOSOneLib, libvoLua_OSMP), which is not
 * part of this project and is not rebuilt here. It only binds the native methods that the Java
 * classes declare and does the engine's part as far as the Java side depends on it: it hands out
 * and clears the native handles, lets the native thread's run return, and answers 0 otherwise.
 * It does no rendering, decoding or Lua.
 *
 * One source, built three times by pom.xml: -DVO_LIB_VODL gives libvodl.so (voLoadJNI),
 * -DVO_LIB_ONELIB gives libvoOSOneLib.so (GL renderer, vsync, native thread) and -DVO_LIB_LUA
 * gives libvoLua_OSMP.so (voLua).
 */
#include <jni.h>

/* Any non-zero value serves as a handle: the Java side only tests it against 0. */
static jlong stub_handle(void)
{
    static jlong next = 0x1000;
    return next++;
}

static void set_long_field(JNIEnv *env, jobject obj, const char *name, jlong value)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID fid = (*env)->GetFieldID(env, cls, name, "J");
    if (fid != NULL)
        (*env)->SetLongField(env, obj, fid, value);
}

#ifdef VO_LIB_VODL
JNIEXPORT jint JNICALL
Java_com_telvinex_OSMPUtils_voLoadJNI_nativeSetProductSuffix(JNIEnv *env, jclass cls, jstring suffix)
{
    return 0;
}
#endif

#ifdef VO_LIB_ONELIB
JNIEXPORT jint JNICALL
Java_com_telvinex_OSMPRender_voGLRenderWrapper_nativeSetSphericalVideoView(JNIEnv *env, jobject obj,
        jfloat heading, jfloat pitch, jfloat fov)
{
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_telvinex_OSMPRender_voGLRenderWrapper_nativeSetSphericalParameter(JNIEnv *env, jobject obj, jobject parameter)
{
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_telvinex_OSMPRender_voGLRenderWrapper_nativeGLCreated(JNIEnv *env, jobject obj, jstring libPath)
{
    set_long_field(env, obj, "nativeContext_", stub_handle());
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_telvinex_OSMPRender_voGLRenderWrapper_nativeSurfaceChanged(JNIEnv *env, jobject obj, jint width, jint height)
{
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_telvinex_OSMPRender_voGLRenderWrapper_nativeSetDpi(JNIEnv *env, jobject obj, jfloat xdpi, jfloat ydpi)
{
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_telvinex_OSMPRender_voGLRenderWrapper_nativeDraw(JNIEnv *env, jobject obj)
{
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_telvinex_OSMPRender_voGLRenderWrapper_nativeGLDestroy(JNIEnv *env, jobject obj)
{
    set_long_field(env, obj, "nativeContext_", 0);
    return 0;
}

JNIEXPORT void JNICALL
Java_com_telvinex_OSMPRender_voVSyncHelper_nativeInit(JNIEnv *env, jobject obj)
{
    set_long_field(env, obj, "nativeContext", stub_handle());
}

JNIEXPORT void JNICALL
Java_com_telvinex_OSMPRender_voVSyncHelper_nativeUninit(JNIEnv *env, jobject obj, jlong context)
{
}

JNIEXPORT void JNICALL
Java_com_telvinex_OSMPRender_voVSyncHelper_nativeEnable(JNIEnv *env, jobject obj, jlong context)
{
}

/* The engine's thread body: the stand-in has no work, so the run ends at once. */
JNIEXPORT jint JNICALL
Java_com_telvinex_OSMPUtils_voOSThread_nativeOnRun(JNIEnv *env, jobject obj)
{
    return 0;
}
#endif

#ifdef VO_LIB_LUA
JNIEXPORT jint JNICALL
Java_com_telvinex_OSMPUtils_voLua_nativeCreate(JNIEnv *env, jobject obj, jstring path,
        jobject player, jobject adMgr, jobject context)
{
    set_long_field(env, obj, "mNativeContext", stub_handle());
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_telvinex_OSMPUtils_voLua_nativeDestroy(JNIEnv *env, jobject obj)
{
    set_long_field(env, obj, "mNativeContext", 0);
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_telvinex_OSMPUtils_voLua_nativeVOEvent(JNIEnv *env, jobject obj, jint id, jint param1,
        jint param2, jobject objParam)
{
    return 0;
}
#endif
