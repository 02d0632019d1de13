/*
 * Forwards GLSurfaceView renderer callbacks to native methods on the GL thread. onSurfaceCreated
 * hands the stored library path to nativeGLCreated, so setLibraryPath has to come before the
 * surface is created. It then notifies the listener, records the orientation and passes the
 * display DPI. Each onDrawFrame first sends spherical or cube view parameters and any angles set
 * since the previous frame, then draws.
 */
package com.telvinex.OSMPRender;

import android.content.Context;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.DisplayMetrics;

import com.telvinex.OSMPSensor.voSphericalParameter;
import com.telvinex.OSMPSensor.voSphericalVideoView;
import com.telvinex.OSMPUtils.voLog;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class voGLRenderWrapper implements GLSurfaceView.Renderer {
    /**
     * Notified after surface creation and again on every surface change.
     */
    public interface onGLRenderListener {
        void onGLInitFinish();
    }

    private static final String TAG = "voGLRenderWrapper";
    private long nativeContext_ = 0;
    private String libPath_ = null;
    private onGLRenderListener listener_ = null;
    private Context context_ = null;

    private float heading_ = 0.0f;
    private float pitch_ = 0.0f;
    private float fov_ = 0.0f;
    /**
     * Set by setSphericalVideoView and cleared once the angles have been passed to native code.
     */
    private boolean changed_ = false;
    private boolean spherical_ = false;
    private boolean portrait_ = false;
    private boolean cube_ = false;
    private voSphericalVideoView SphericalView_ = null;

    /**
     * True only on API 15 or later when the build fingerprint or model matches one of the listed
     * patterns.
     */
    public static boolean isProbablyEmulator() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
                && (Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86"));
    }

    public voGLRenderWrapper(onGLRenderListener listener, Context ctx) {
        listener_ = listener;
        context_ = ctx;
    }

    public void setSpherical(boolean bEnable) {
        spherical_ = bEnable;
    }

    public void setCube(boolean bEnable) {
        cube_ = bEnable;
    }

    public void setLibraryPath(String libPath) {
        libPath_ = libPath;
    }

    /**
     * Stores the view angles and sets changed_, so the next onDrawFrame hands them to the native
     * renderer; it always returns 0.
     */
    public int setSphericalVideoView(float heading, float pitch, float fov) {
        heading_ = heading;
        pitch_ = pitch;
        fov_ = fov;
        changed_ = true;

        return 0;
    }

    /**
     * Read on every frame while spherical or cube mode is on; a null view skips the parameter
     * update.
     */
    public int setSphericalVideoView(voSphericalVideoView view) {
        SphericalView_ = view;
        return 0;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (voLog.enablePrintLog()) {
            voLog.i(TAG, gl.glGetString(GL10.GL_RENDERER));
        }
        nativeGLCreated(libPath_);
        if (null != listener_) listener_.onGLInitFinish();

        portrait_ = isPortraitMode();

        DisplayMetrics dm = context_.getApplicationContext().getResources().getDisplayMetrics();
        if (voLog.enablePrintLog()) {
            voLog.i(TAG, "onSurfaceCreated %f %f", dm.xdpi, dm.ydpi);
        }
        nativeSetDpi(dm.xdpi, dm.ydpi);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The listener fires here as well, so it can run several times per surface.
        if (null != listener_) listener_.onGLInitFinish();
        portrait_ = isPortraitMode();
        nativeSurfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (spherical_ || cube_) {
            if (SphericalView_ != null) {
                // Builds a new parameter each frame from the view's current rotation and FOV,
                // together with the orientation recorded at the last surface callback.
                voSphericalParameter sphericalParam = new voSphericalParameter(portrait_, SphericalView_.getRotation(), SphericalView_.getFOV());
                nativeSetSphericalParameter(sphericalParam);
            }

        }
        // Pending angles are sent once, after the sensor parameters and before drawing.
        if (changed_) {
            nativeSetSphericalVideoView(heading_, pitch_, fov_);
            changed_ = false;
        }
        nativeDraw();
    }

    public long getNativeWrapper() {
        return nativeContext_;
    }

    public void destroy() {
        // Clears only the listener, so later surface callbacks skip the notification.
        listener_ = null;
    }

    private boolean isPortraitMode() {
        boolean bPortrait = false;
        // Any orientation other than portrait gives false.
        if (context_.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            bPortrait = true;
        }
        return bPortrait;
    }

    // Declare native interface
    protected native int nativeSetSphericalVideoView(float heading, float pitch, float fov);

    protected native int nativeSetSphericalParameter(Object parameter);

    // Declare native interface
    protected native int nativeGLCreated(String libPath);

    protected native int nativeSurfaceChanged(int width, int height);

    protected native int nativeSetDpi(float xdpi, float ydpi);

    protected native int nativeDraw();

    protected native int nativeGLDestroy();
}
