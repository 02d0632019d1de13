/*
 * Tracks external displays through the platform DisplayManager. It keeps the ids of the current
 * wireless and HDMI displays and turns display add and remove events into Miracast open/close and
 * HDMI connect/disconnect calls on one registered listener. The caller sets the handler and
 * listener first, then calls start(), which registers for display events and reports displays that
 * are already attached; stop() clears the ids and unregisters. Each scan classifies a display by
 * cutting the type word out of its text form. closeMiracast() sets a lasting flag that sends live
 * video to local media routes while a wifi display is present, and the HDCP checks read the secure
 * flag of the first matching display.
 */
package com.telvinex.OSMPOutputControl;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.media.MediaRouter;
import android.media.MediaRouter.RouteInfo;
import android.os.Handler;
import android.view.Display;

import com.telvinex.OSMPUtils.voLog;
import com.telvinex.OSMPUtils.voOSType.VOOSMP_OUTPUT_CONTROL_TYPE;

/**
 * Watches external displays (HDMI and wireless) and reports their connection status.
 */
public class voOSDisplayManager {
    private static final String TAG = "@@@voOSDisplayManager";

    /**
     * Used to look up the display and media-router system services.
     */
    private Context mContext;
    private DisplayManager mDisplayManager;
    /**
     * Set by closeMiracast and cleared only by stop; while it is true, every added display
     * triggers forbidMiracast.
     */
    private boolean mbForbidMiracast;

    /**
     * listener used to get the status of wireless and HDMI displays
     */
    private voOSExternalDisplayListener mMiracastListener;

    /**
     * id of the current wireless display, -1 if none
     */
    private int mWifiDisplayId;

    /**
     * Takes effect only if called before start, because the handler is read once when the display
     * listener is registered.
     */
    public void setHandler(Handler eventHandler) {
        mEventHandler = eventHandler;
    }

    /**
     * id of the current HDMI display, -1 if none
     */
    private int mHDMIDisplayId;
    /**
     * Thread for display callbacks; if it is null, DisplayManager delivers them on the looper of
     * the thread that calls start.
     */
    private Handler mEventHandler;
    /**
     * A DisplayListener used to observe display events
     */
    private final DisplayManager.DisplayListener mDisplayListener = new DisplayManager.DisplayListener() {
        /**
         * Get what display is connected
         */
        @Override
        public void onDisplayAdded(int displayId) {
            if (voLog.enablePrintLog()) {
                voLog.d(TAG, "Output Control, Display #" + displayId + " added.");
            }
            // Rescans before comparing, so the ids already include the new display and the added
            // id can match one of them.
            listDisplay();

            if (null != mMiracastListener && mWifiDisplayId == displayId) {
                mMiracastListener.onMiracastOpened();
            }

            if (null != mMiracastListener && mHDMIDisplayId == displayId) {
                mMiracastListener.onExternalDisplayConnected(VOOSMP_OUTPUT_CONTROL_TYPE.VOOSMP_OUTPUT_CONTROL_TYPE_HDMI);
            }

            // Runs on every addition, but does nothing unless closeMiracast has set the flag and a
            // wifi-type display is present.
            forbidMiracast();
        }

        @Override
        public void onDisplayChanged(int displayId) {
            if (voLog.enablePrintLog()) {
                voLog.d(TAG, "Output Control, Display #" + displayId + " changed.");
            }
        }

        @Override
        public void onDisplayRemoved(int displayId) {
            if (voLog.enablePrintLog()) {
                voLog.d(TAG, "Output Control, Display #" + displayId + " removed.");
            }

            // Compares against the ids from the previous scan, before the rescan below; rescanning
            // first would reset them, and the removed id would never match.
            if (displayId == mWifiDisplayId) {
                if (null != mMiracastListener) {
                    mMiracastListener.onMiracastClosed();
                }
            }

            if (null != mMiracastListener && mHDMIDisplayId == displayId) {
                mMiracastListener.onExternalDisplayDisconnected(VOOSMP_OUTPUT_CONTROL_TYPE.VOOSMP_OUTPUT_CONTROL_TYPE_HDMI);
            }
            // Refreshes the ids so isMiracast reflects only the displays that remain.
            listDisplay();
        }
    };

    /**
     * No events arrive until start registers the listener; both ids begin at -1, meaning none.
     */
    public voOSDisplayManager(Context context) {
        mContext = context;

        mbForbidMiracast = false;
        mMiracastListener = null;
        mWifiDisplayId = -1;
        mHDMIDisplayId = -1;

        mDisplayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);

    }

    public void setOnExternalDisplayListener(voOSExternalDisplayListener listener) {
        mMiracastListener = listener;
    }

    public void start() {
        mDisplayManager.registerDisplayListener(mDisplayListener, mEventHandler);

        listDisplay();

        // Reports displays that were attached before start, since the listener only sees later
        // additions.
        if (null != mMiracastListener && mWifiDisplayId >= 0) {
            mMiracastListener.onMiracastOpened();
        }

        if (null != mMiracastListener && mHDMIDisplayId >= 0) {
            mMiracastListener.onExternalDisplayConnected(VOOSMP_OUTPUT_CONTROL_TYPE.VOOSMP_OUTPUT_CONTROL_TYPE_HDMI);
        }
    }

    public int closeMiracast() {
        // The flag stays set until stop, so wireless displays added later are handled as well; the
        // result is always 0.
        mbForbidMiracast = true;
        forbidMiracast();

        return 0;
    }

    public void stop() {
        // clear flag
        mbForbidMiracast = false;
        // Resetting the ids makes isMiracast return false after stop.
        mWifiDisplayId = -1;
        mHDMIDisplayId = -1;

        // end listening
        mDisplayManager.unregisterDisplayListener(mDisplayListener);
    }

    private void listDisplay() {
        Display[] displays = mDisplayManager.getDisplays(null);
        // The ids are reset before each scan, so a display that has gone leaves -1; if several
        // displays share a type, the last one in the array wins.
        mWifiDisplayId = -1;
        mHDMIDisplayId = -1;

        for (int i = 0; i < displays.length; i++) {
            try {
                if (voLog.enablePrintLog()) {
                    voLog.i(TAG,
                            "Output Control, Displays View, id is %d, name is %s, type is %s.",
                            displays[i].getDisplayId(),
                            displays[i].getName(),
                            getDisplayType(displays[i]));
                }
                // Both wifi and virtual types count as wireless here, while forbidMiracast and
                // isHDCPForMiracast match only wifi.
                if (getDisplayType(displays[i]).equalsIgnoreCase("wifi")
                        || getDisplayType(displays[i]).equalsIgnoreCase("virtual")) {
                    mWifiDisplayId = displays[i].getDisplayId();
                }

                if (getDisplayType(displays[i]).equalsIgnoreCase("hdmi")) {
                    mHDMIDisplayId = displays[i].getDisplayId();
                }

            } catch (StringIndexOutOfBoundsException e) {
                // A display whose type cannot be cut out is logged and skipped, so the remaining
                // displays are still scanned.
                voLog.e(TAG, "Can get proper display type. Display is " + displays[i].getName());
            }

        }

    }

    private void forbidMiracast() {
        Display[] displays = mDisplayManager.getDisplays(null);

        for (int i = 0; i < displays.length; i++) {
            try {
                // Each wifi display found while the flag is set causes a full walk of the media
                // routes.
                if (getDisplayType(displays[i]).equalsIgnoreCase("wifi") && mbForbidMiracast) {
                    MediaRouter mediaRouter = (MediaRouter) mContext
                            .getSystemService(Context.MEDIA_ROUTER_SERVICE);
                    for (int j = 0; j < mediaRouter.getRouteCount(); j++) {
                        final RouteInfo route = mediaRouter.getRouteAt(j);
                        if (voLog.enablePrintLog()) {
                            voLog.i(TAG,
                                    "Output Control, RouteInfo, name is %s, type is %d, status is %s, SupportTypes is %d. ",
                                    route.getName(),
                                    route.getPlaybackType(),
                                    route.getStatus(),
                                    route.getSupportedTypes());
                        }
                        // Each route that plays locally is selected for live video, so live video
                        // goes to a local route rather than a remote one.
                        if (route.getPlaybackType() == RouteInfo.PLAYBACK_TYPE_LOCAL) {
                            mediaRouter.selectRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO,
                                    route);
                            if (voLog.enablePrintLog()) {
                                voLog.i(TAG,
                                        "Output Control, selectRoute, forbid miracast, close %s",
                                        route.getName());
                            }
                        }
                    }
                }

            } catch (StringIndexOutOfBoundsException e) {
                voLog.e(TAG, "Can get proper display type. Display is " + displays[i].getName());
            }

        }
    }

    public boolean isMiracast() {
        boolean bRet = false;

        // True whenever the last scan found a wifi or virtual display; it is only as current as
        // the last listDisplay call.
        if (-1 != mWifiDisplayId) {
            bRet = true;
        }

        return bRet;

    }

    /**
     * Get the type of display
     * @param display The display you want to get its type
     * @return A string of display's type 
     * @throws StringIndexOutOfBoundsException
     */
    private String getDisplayType(Display display) throws StringIndexOutOfBoundsException {
        // Returned unchanged when the text has no "type " marker or no comma after it.
        String type = "UNKNOWN";
        String logString = String.valueOf(display);
        int startIndex = -1;
        int endIndex = -1;

        startIndex = logString.indexOf("type ");
        if (startIndex < 0) {
            return type;
        }

        // For text such as "..., type HDMI, ...", the first search finds "type ", this one moves
        // to the space after it, and the comma search starts two characters earlier and finds the
        // comma after HDMI; substring and trim then give "HDMI".
        startIndex = logString.indexOf(" ", startIndex);
        endIndex = logString.indexOf(",", startIndex - 2);

        if (startIndex >= 0 && endIndex >= 0) {
            type = logString.substring(startIndex, endIndex);
            type = type.trim();
        }

        return type;
    }

    /**
     * Check if HDCP is supported or current connection support HDCP. If support, return true.
     * Otherwise return false.
     * @return A boolean indicate if HDCP is supported or current HDMI connection is secure
     */
    public boolean isHDCPForHDMI() {

        Display[] displays = mDisplayManager.getDisplays(null);

        for (int i = 0; i < displays.length; i++) {
            try {
                // Returns on the first HDMI display found, so only the first one in the array is
                // checked; the method returns false when there is none.
                if (getDisplayType(displays[i]) != null
                        && getDisplayType(displays[i]).equalsIgnoreCase("hdmi")) {
                    if (voLog.enablePrintLog()) {
                        voLog.i(TAG,
                                "Output control, id is %d, name is %s, flags is %d, SecureFlag is %s.",
                                displays[i].getDisplayId(),
                                displays[i].getName(),
                                displays[i].getFlags(),
                                (displays[i].getFlags() & Display.FLAG_SECURE) > 0 ? "on" : "off");
                    }
                    // FLAG_SECURE marks a display with a secure video output, and that is read
                    // here as HDCP support.
                    return (displays[i].getFlags() & Display.FLAG_SECURE) > 0;
                }
            } catch (StringIndexOutOfBoundsException e) {
                voLog.e(TAG, "Can get proper display type. Display is " + displays[i].getName());
            }
        }
        voLog.i(TAG, "Output control, Don't find HDMI connection.");
        return false;
    }

    /**
     * Check if HDCP is supported or current connection support HDCP. If support, return true.
     * Otherwise return false.
     * @return A boolean indicate if HDCP is supported or current Miracast is secure
     */
    public boolean isHDCPForMiracast() {

        Display[] displays = mDisplayManager.getDisplays(null);

        for (int i = 0; i < displays.length; i++) {
            try {
                // Only the wifi type matches here, so a display that listDisplay counts as
                // wireless because its type is virtual still yields false.
                if (getDisplayType(displays[i]).equalsIgnoreCase("wifi")) {
                    if (voLog.enablePrintLog()) {
                        voLog.i(TAG,
                                "Output control, id is %d, name is %s, flags is %d, SecureFlag is %s.",
                                displays[i].getDisplayId(),
                                displays[i].getName(),
                                displays[i].getFlags(),
                                (displays[i].getFlags() & Display.FLAG_SECURE) > 0 ? "on" : "off");
                    }
                    return (displays[i].getFlags() & Display.FLAG_SECURE) > 0;
                }
            } catch (StringIndexOutOfBoundsException e) {
                voLog.e(TAG, "Can get proper display type. Display is " + displays[i].getName());
            }
        }
        if (voLog.enablePrintLog()) {
            voLog.i(TAG, "Output control, Don't find Micrcast and Anti_Mirroring connection.");
        }
        return false;
    }

    /**
     * Called directly from start on the caller's thread and from the display listener on the event
     * handler's thread.
     */
    public interface voOSExternalDisplayListener {
        public void onMiracastOpened();

        public void onMiracastClosed();

        public void onExternalDisplayConnected(VOOSMP_OUTPUT_CONTROL_TYPE type);

        public void onExternalDisplayDisconnected(VOOSMP_OUTPUT_CONTROL_TYPE type);
    }
}
