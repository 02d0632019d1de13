/*
 * Watches HDMI broadcasts, either vendor or standard ones, to keep a connected flag and pass each
 * change to one listener. The constructor picks a device family from the Build fields and
 * registers one receiver for that family's actions. It then replays any sticky broadcast returned
 * by the registration, which sets the flag without notifying anyone. Every later broadcast goes
 * through handleIntent, which updates mConnected and then calls the listener if one is set. A
 * NoHDMI family never registers, so isSupported is false and isHDMIConnected stays false.
 */
package com.telvinex.OSMPOutputControl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.telvinex.OSMPUtils.voLog;

/**
 * Tracks the HDMI connection through the broadcasts of the device's family, for platforms
 * without DisplayManager. Reports id 0 for a disconnect on every family, id 1 for a connect
 * through the Sharp pair of actions, and id 2048 with the Integer 1 for a connect through actions
 * that carry the state in an extra.
 */
public class voOSHDMIStateCheck {
    private static final String TAG = "@@@voOSHDMIStateCheck";
    /**
     * Only actions outside the Sharp pair read this extra, because the Sharp pair carry the state
     * in the action itself.
     */
    private static final String EXTRA_STATE = "state";

    public interface onHDMIStateChangeListener {
        void onHDMIStateChangeEvent(int nID, Object nObj);
    }

    private Context mContext;
    private voOSHDMIDeviceType mDeviceType;
    private onHDMIStateChangeListener mListener = null;
    /**
     * Holds the last known state. Every handled intent with a non-null action writes it, including
     * the sticky one, and Release leaves it unchanged.
     */
    private boolean mConnected = false;
    /**
     * Null until registration and again after Release, so a second Release does not unregister a
     * receiver that is no longer registered.
     */
    private BroadcastReceiver mReceiver = null;

    public voOSHDMIStateCheck(Context context) {
        mContext = context;
        mDeviceType = getDeviceType();
        if (voLog.enablePrintLog()) {
            voLog.i(TAG, "HDMI device type is %s", mDeviceType.name());
        }
        // Reached below API 11 when no vendor check matches. No receiver is registered and
        // mReceiver stays null.
        if (mDeviceType == voOSHDMIDeviceType.NoHDMI) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        for (String action : getActions(mDeviceType)) {
            filter.addAction(action);
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleIntent(intent, true);
            }
        };
        // registerReceiver returns the latest sticky broadcast matching the filter, or null when
        // there is none.
        Intent sticky;
        // The overload that takes an export flag exists from API 33. RECEIVER_EXPORTED lets
        // broadcasts sent from outside this app reach the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            sticky = mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            sticky = mContext.registerReceiver(mReceiver, filter);
        }
        if (sticky != null) {
            // report is false because the replay only sets mConnected, and no listener can be set
            // before the constructor returns.
            handleIntent(sticky, false);
        }
    }

    /**
     * The first match wins, so the vendor checks run before the SDK checks. For example, a Sharp
     * device whose model starts with "SH" on API 16 gets SHARP_SHs, not StandardVersion4. Null
     * Build fields become empty strings so that the string tests cannot throw.
     */
    private static voOSHDMIDeviceType getDeviceType() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        String model = Build.MODEL == null ? "" : Build.MODEL.toUpperCase();
        String release = Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;

        if (manufacturer.contains("motorola") && release.startsWith("2.3")) {
            return voOSHDMIDeviceType.Motorola_V2_3;
        } else if (manufacturer.contains("sony") && model.startsWith("LT")) {
            return voOSHDMIDeviceType.SE_LTs;
        } else if (model.equals("PC36100")) {
            return voOSHDMIDeviceType.HTC_PC36100;
        } else if (model.contains("P920")) {
            return voOSHDMIDeviceType.LG_P920;
        } else if (manufacturer.contains("sharp") && model.startsWith("SH")) {
            return voOSHDMIDeviceType.SHARP_SHs;
        } else if (Build.VERSION.SDK_INT >= 14) {
            return voOSHDMIDeviceType.StandardVersion4;
        } else if (Build.VERSION.SDK_INT >= 11) {
            return voOSHDMIDeviceType.StandardVersion3;
        }
        return voOSHDMIDeviceType.NoHDMI;
    }

    /**
     * Each family listens to a single action, with two exceptions. SHARP_SHs needs both its
     * connect and its disconnect actions, and StandardVersion4 reaches the default branch, which
     * adds the audio-plug action.
     */
    private static String[] getActions(voOSHDMIDeviceType type) {
        switch (type) {
        case Motorola_V2_3:
            return new String[] { voOSHDMIBroadcastAction.ACTION_MOTO_EX_DISPLAY_STATE };
        case SE_LTs:
            return new String[] { voOSHDMIBroadcastAction.ACTION_SE_HDMI_EVENT };
        case HTC_PC36100:
            return new String[] { voOSHDMIBroadcastAction.ACTION_HTC_HEADSET_PLUG };
        case LG_P920:
            return new String[] { voOSHDMIBroadcastAction.ACTION_LG_HDMI_EVENT };
        case SHARP_SHs:
            return new String[] { voOSHDMIBroadcastAction.ACTION_SHARP_HDMI_CONNECTED_EVENT,
                    voOSHDMIBroadcastAction.ACTION_SHARP_HDMI_DISCONNECTED_EVENT };
        case StandardVersion3:
            return new String[] { voOSHDMIBroadcastAction.ACTION_HDMI_PLUGGED };
        default:
            return new String[] { voOSHDMIBroadcastAction.ACTION_HDMI_PLUGGED,
                    voOSHDMIBroadcastAction.ACTION_HDMI_AUDIO_PLUG };
        }
    }

    /**
     * The state of an action that carries it in an extra: "state" as a boolean or an int.
     */
    private static boolean readState(Bundle extras) {
        if (extras == null) {
            return false;
        }
        // A missing key, or a value of any other type, gives false. An Integer counts as connected
        // when it is non-zero, so 1 and 2 both give true.
        Object state = extras.get(EXTRA_STATE);
        if (state instanceof Boolean) {
            return (Boolean) state;
        }
        return state instanceof Integer && (Integer) state != 0;
    }

    private void handleIntent(Intent intent, boolean report) {
        String action = intent.getAction();
        // An intent without an action is ignored and leaves mConnected unchanged.
        if (action == null) {
            return;
        }
        int nID;
        Object nObj = null;
        if (action.equals(voOSHDMIBroadcastAction.ACTION_SHARP_HDMI_CONNECTED_EVENT)) {
            mConnected = true;
            nID = 1;
        } else if (action.equals(voOSHDMIBroadcastAction.ACTION_SHARP_HDMI_DISCONNECTED_EVENT)) {
            mConnected = false;
            nID = 0;
        } else {
            // For example, state 1 gives mConnected true, nID 2048 and nObj Integer 1. State 0, or
            // no extras, gives nID 0 and a null nObj, which is the same id the Sharp disconnect
            // reports.
            mConnected = readState(intent.getExtras());
            nID = mConnected ? 2048 : 0;
            nObj = mConnected ? Integer.valueOf(1) : null;
        }
        if (voLog.enablePrintLog()) {
            voLog.i(TAG, "HDMI action %s, connected is %b", action, mConnected);
        }
        // The listener is called on every broadcast, even one that repeats the current state,
        // because nothing compares it with the previous value.
        if (report && mListener != null) {
            mListener.onHDMIStateChangeEvent(nID, nObj);
        }
    }

    public void setOnHDMIStateChangeListener(onHDMIStateChangeListener listener) {
        mListener = listener;
    }

    public boolean isSupported() {
        return mDeviceType != voOSHDMIDeviceType.NoHDMI;
    }

    public boolean isHDMIConnected() {
        return mConnected;
    }

    /**
     * A second call unregisters nothing, because mReceiver was cleared. After Release, no
     * broadcasts arrive and no listener is called, but isHDMIConnected still returns the last
     * state.
     */
    public void Release() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        mListener = null;
    }
}
