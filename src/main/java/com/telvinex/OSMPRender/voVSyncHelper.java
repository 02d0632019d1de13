/*
 * Keeps one shared, reference-counted helper that samples display vsync times and moves video
 * frame release times onto vsync boundaries. A worker HandlerThread owns the Choreographer, and
 * its frame callback re-arms itself every 500 ms to record the latest vsync time. On each call,
 * adjustReleaseTime anchors on one frame's PTS and release time, and after six frames it smooths
 * later release times from the average PTS step. It then snaps the result to the next vsync and
 * subtracts an offset. enable and disable start and stop the sampling, and uninit releases the
 * native side when the last reference is gone.
 */
package com.telvinex.OSMPRender;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Choreographer;
import android.view.WindowManager;

import com.telvinex.OSMPUtils.voLog;

@TargetApi(16)
public class voVSyncHelper implements Choreographer.FrameCallback, Handler.Callback {

    private static final String TAG = "@@@voVSyncHelper.java";
    static private voVSyncHelper instance = null;
    static private int ref_cnt = 0;
    private final HandlerThread worker;
    private final Handler handler;
    private static final int CREATE = 0;
    private static final int ADD = 1;
    private static final int REMOVE = 2;

    /**
     * Written by doFrame on the worker thread and read by adjustReleaseTime on the caller's
     * thread. Zero means no sample yet or sampling stopped, and then no vsync alignment is done.
     */
    public volatile long vsyncDoFrameTimeNs;
    private static final long SAMPLE_DELAY_MS = 500;
    private Choreographer choreographer;
    private int observerCount;

    /**
     * Release is targeted this share of a vsync period before the aligned vsync; at 60 Hz
     * (16,666,666 ns) 95% gives 15,833,332 ns and 80% gives 13,333,332 ns.
     */
    private static final long VSYNC_OFFSET_PERCENT = 95;
    private static final long AFTM_VSYNC_OFFSET_PERCENT = 80;
    private static boolean isAFTM = Build.MANUFACTURER.equals("Amazon")
            && Build.MODEL.equals("AFTM");
    /**
     * Static and computed only when the first instance is built, so every user shares the refresh
     * rate read at that moment.
     */
    private static long vsyncDeltaNs = -1;
    private static long vsyncOffsetNs = -1;
    private static int  MIN_FRAME_THRES = 6;

    /**
     * Lazily builds the single instance; every call adds one to ref_cnt, which uninit takes back.
     */
    public static voVSyncHelper newVSyncHelper(Context context) {
        if (instance == null) {
            // A 60 Hz display gives 1e9 / 60, cut to 16,666,666 ns.
            vsyncDeltaNs = (long) (1e9 / getDisplayRefreshRate(context));
            if (isAFTM) {
                vsyncOffsetNs = vsyncDeltaNs * AFTM_VSYNC_OFFSET_PERCENT / 100;
            } else {
                vsyncOffsetNs = vsyncDeltaNs * VSYNC_OFFSET_PERCENT / 100;
            }
            instance = new voVSyncHelper();
        }
        ref_cnt ++;
        return instance;
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    static private float getDisplayRefreshRate(Context context) {
        WindowManager windowManager = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getRefreshRate();
    }

    /**
     * CREATE is the first message on the worker looper, so Choreographer.getInstance binds to the
     * worker thread and runs before any ADD queued later.
     */
    private voVSyncHelper() {
        worker = new HandlerThread("worker:" + Handler.class.getSimpleName());
        worker.start();
        handler = new Handler(worker.getLooper(), this);
        handler.sendEmptyMessage(CREATE);
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        vsyncDoFrameTimeNs = frameTimeNanos;

        choreographer.postFrameCallbackDelayed(this, SAMPLE_DELAY_MS);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case CREATE:
                createInstanceInternal();
                return true;

            case ADD:
                addInternal();
                return true;

            case REMOVE:
                removeInternal();
                return true;
        }

        return false;
    }

    /**
     * Clears bSynced so the next adjustReleaseTime re-anchors, and applies any scheme stored by
     * setVSyncScheme; ADD is asynchronous, so vsyncDoFrameTimeNs may still be 0 for the first
     * frames.
     */
    public void enable() {
        bSynced = false;
        handler.sendEmptyMessage(ADD);

        nativeEnable(nativeContext);

        if(voLog.enablePrintLog()){
            voLog.i(TAG, "enable");
        }
        initFrameCnt = 0;
        overUnsyncCnt = 0;
        if (set_scheme != -1) {
            vsync_scheme = set_scheme;
        }
    }

    public void disable() {
        handler.sendEmptyMessage(REMOVE);

        if(voLog.enablePrintLog()){
            voLog.i("[VSYNC_JAVA]", "disable");
        }
    }

    private void createInstanceInternal() {
        choreographer = Choreographer.getInstance();
    }

    /**
     * Only the first observer posts the callback, so repeated enable calls never start a second
     * chain.
     */
    private void addInternal() {
        observerCount++;
        if (observerCount == 1) {
            choreographer.postFrameCallback(this);
        }
    }

    /**
     * The last removal stops sampling and zeroes the frame time; surplus removals are clamped to
     * zero.
     */
    private void removeInternal() {
        observerCount--;
        if (observerCount == 0) {
            choreographer.removeFrameCallback(this);
            vsyncDoFrameTimeNs = 0;
        } else if (observerCount < 0) {
            observerCount = 0;
        }
    }

    /*
       Calc for release time.

                      newReleaseTime              ---> RRT
    before   vsyncDeltaNs                        ---> VST
       newReleaseTime - vsyncDeltaNs             ---> |
    */

    private static long THRESHOLD_UNSYNC_NS = 20 * 1000 * 1000;
    /**
     * Average frame steps of 21 ms or less (about 48 fps or faster) force FORCE_ALWAYS; only steps
     * of 29.5 ms or more revert it, which leaves a band where the scheme keeps its value.
     */
    private static long THRESHOLD_60FPS_NS = 21 * 1000 * 1000;
    private static long THRESHOLD_30FPS_NS = (long) (29.5 * 1000 * 1000);

    /**
     * Anchor pair: PTS and unadjusted release time of the frame where sync was last set.
     */
    private long syncFramePtsNs;
    private long syncUnadjReleaseTimeNs;
    private long lastFramePtsUs;
    private long pendingAdjFrameTimeNs;
    private long adjLastFrameTimeNs;
    private long frameCnt;
    private boolean bSynced;

    private int overUnsyncCnt = 0;
    private int vsync_scheme = 0;

    private int set_scheme = -1;
    private static final int SCHEME_NOT_SET = -1;
    private static final int DEFAULT = 0;
    private static final int FORCE_PARTIAL = 1;
    private static final int PARTIAL_REVERSABLE = 2;
    private static final int FORCE_ALWAYS = 3;
    private static final int FORCE_NO_VSYNC = 4;

    private static final int IS_OK = 0;
    private static final int IS_OVER_UNSYNC = 1;

    private int initFrameCnt;
    private long previousCallSystemTimeUs;

    /**
     * Takes PTS in microseconds and a release time in nanoseconds; DEFAULT returns the input as
     * is, and -1 means the scheme skips vsync for this frame.
     */
    public long adjustReleaseTime(long framePtsUs, long unadjTimeNs) {
        if (vsync_scheme == DEFAULT) {
                return unadjTimeNs;
        }

        long framePtsNs = framePtsUs * 1000;
        long newReleaseTimeNs = unadjTimeNs;
        long newFrameTimeNs = framePtsNs;
        initFrameCnt ++;
        int result = IS_OK;

        if (bSynced) {
            // frameCnt grows only on a new PTS, so repeated calls for one frame don't skew the
            // average.
            if (framePtsUs != lastFramePtsUs) {
                frameCnt += 1;
                adjLastFrameTimeNs = pendingAdjFrameTimeNs;
            }
            if (frameCnt >= MIN_FRAME_THRES) {
                // At 30 fps the sixth frame after an anchor at PTS 0 has PTS 199,998 µs, giving
                // 199,998,000 / 6 = 33,333,000 ns.
                long averageFrameDeltaNs = (framePtsNs - syncFramePtsNs) / frameCnt;
                long projectAdjFrameTimeNs = adjLastFrameTimeNs + averageFrameDeltaNs;

                // Do not apply vsync
                result = isOverThreshold(projectAdjFrameTimeNs, unadjTimeNs);
                if (IS_OK != result) {
                        bSynced = false;
                } else {
                    newFrameTimeNs = projectAdjFrameTimeNs;
                    // Release time moves in step with the smoothed PTS, measured from the anchor.
                    newReleaseTimeNs =  syncUnadjReleaseTimeNs + newFrameTimeNs - syncFramePtsNs;
                }

                if (averageFrameDeltaNs <= THRESHOLD_60FPS_NS) {
                    vsync_scheme = FORCE_ALWAYS;
                } else {
                    if (vsync_scheme == FORCE_ALWAYS &&
                            averageFrameDeltaNs >= THRESHOLD_30FPS_NS) {
                        // If no scheme was set this stores -1, which falls to the default case
                        // below and still aligns.
                        vsync_scheme = set_scheme;
                    }
                }
            } else {
                result = isOverThreshold(framePtsNs, unadjTimeNs);
                if (IS_OK != result) {
                        bSynced = false;
                }
            }

        }

        // An anchor frame keeps its unadjusted release time.
        if (!bSynced) {
            syncFramePtsNs = framePtsNs;
            syncUnadjReleaseTimeNs = unadjTimeNs;
            frameCnt = 0;
            bSynced = true;
        }

        lastFramePtsUs = framePtsUs;
        // Becomes adjLastFrameTimeNs only when the next distinct PTS arrives.
        pendingAdjFrameTimeNs = newFrameTimeNs;

        if (vsyncDoFrameTimeNs == 0)
            return newReleaseTimeNs;

        boolean returnMinusOne = false;
        switch (vsync_scheme) {
            case DEFAULT:
                break;
            case FORCE_PARTIAL:
                // FORCE_PARTIAL skips alignment except on every 66th call.
                if (initFrameCnt % 66 != 0) {
                    returnMinusOne = true;
                }
                break;
            case PARTIAL_REVERSABLE:
                break;
            case FORCE_NO_VSYNC:
                returnMinusOne = true;
                break;
            case FORCE_ALWAYS:
                break;
            default:
                break;
        }

        if (initFrameCnt % 300 == 0) {
            if (FORCE_ALWAYS == vsync_scheme) {
                if(voLog.enablePrintLog()){
                    voLog.i(TAG, "always vsync.");
                }
            } else if (FORCE_NO_VSYNC == vsync_scheme) {
                if(voLog.enablePrintLog()){
                    voLog.i(TAG, "no vsync.");
                }
            } else {
                if(voLog.enablePrintLog()){
                    voLog.i(TAG, "partial vsync.");
                }
            }
        }

        if (returnMinusOne) {
            return -1;
        } else {
            // next vsync at or after the release time.
            long vsyncAlignedTime =
                    findClosestVsyncPoint(newReleaseTimeNs, vsyncDoFrameTimeNs, vsyncDeltaNs);

            // Aligning and then subtracting the offset releases the frame ahead of the vsync that
            // shows it.
            return vsyncAlignedTime - vsyncOffsetNs;
        }
    }

    /**
     * Division truncates toward zero, and the check below steps up one period when needed; doFrame
     * 1,000,000,000, period 16,666,666, release 1,040,000,000 gives count 2, aligned
     * 1,033,333,332, result 1,049,999,998.
     */
    private long findClosestVsyncPoint(long newReleaseTimeNs,
                                       long vsyncDoFrameTimeNs,
                                       long vsyncDeltaNs) {
        long count = (newReleaseTimeNs - vsyncDoFrameTimeNs) / vsyncDeltaNs;
        long alignedTimeNs = vsyncDoFrameTimeNs + vsyncDeltaNs * count;
        if (newReleaseTimeNs <= alignedTimeNs) {
            return alignedTimeNs;
        } else {
            return alignedTimeNs + vsyncDeltaNs;
        }
    }

    /**
     * Compares elapsed PTS time with elapsed release time since the anchor, counting each breach
     * in overUnsyncCnt.
     */
    private int isOverThreshold(long framePtsNs, long releaseTimeNs) {
        long elapsedFrameTime = framePtsNs - syncFramePtsNs;
        long elapsedReleaseTime = releaseTimeNs - syncUnadjReleaseTimeNs;
        long result = Math.abs(elapsedFrameTime - elapsedReleaseTime);

        if (result > THRESHOLD_UNSYNC_NS) {
            if(voLog.enablePrintLog()){
                voLog.i(TAG, "IS_OVER_UNSYNC initFrameCnt:" + initFrameCnt);
            }
            overUnsyncCnt ++;
            return IS_OVER_UNSYNC;
        }

        return IS_OK;
    }

    private long nativeContext = 0;

    public long getContext() {
        return nativeContext;
    }

    public boolean init() {
        nativeInit();
        return true;
    }

    /**
     * Native teardown runs only when the shared count reaches zero and a context is set.
     */
    public void uninit() {
        ref_cnt --;
        if (ref_cnt == 0 && nativeContext != 0) {
            nativeUninit(nativeContext);
            nativeContext = 0;
        }
    }

    private native void nativeInit();
    private native void nativeUninit(long hContext);
    private native void nativeEnable(long hContext);

    /**
     * Maps a requested scheme to the stored one, applied at the next enable: DEFAULT stores
     * FORCE_NO_VSYNC, PARTIAL_REVERSABLE stores FORCE_PARTIAL, FORCE_ALWAYS is kept, and other
     * values leave it unchanged.
     */
    public void setVSyncScheme(int scheme) {
        switch (scheme) {
            case SCHEME_NOT_SET:
                break;
            case DEFAULT:
                set_scheme = FORCE_NO_VSYNC;
                break;
            case FORCE_PARTIAL:
                break;
            case PARTIAL_REVERSABLE:
                set_scheme = FORCE_PARTIAL;
                break;
            case FORCE_ALWAYS:
                set_scheme = FORCE_ALWAYS;
                break;
            case FORCE_NO_VSYNC:
                break;
        }
    }
}
