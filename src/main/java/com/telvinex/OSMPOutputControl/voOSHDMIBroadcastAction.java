/*
 * Holds the intent action strings that different handsets broadcast for HDMI or external-display
 * plug state, visible to code in this package.
 */
package com.telvinex.OSMPOutputControl;

/**
 * Intent actions used to report HDMI state on various devices.
 */
class voOSHDMIBroadcastAction {
    protected static final String ACTION_MOTO_EX_DISPLAY_STATE = "com.motorola.intent.action.externaldisplaystate";
    protected static final String ACTION_HTC_HEADSET_PLUG = "android.intent.action.HTC.HEADSET_PLUG";
    protected static final String ACTION_HDMI_AUDIO_PLUG = "android.intent.action.HDMI_AUDIO_PLUG";
    protected static final String ACTION_HDMI_PLUGGED = "android.intent.action.HDMI_PLUGGED";
    protected static final String ACTION_SE_HDMI_EVENT = "com.sonyericsson.intent.action.HDMI_EVENT";
    protected static final String ACTION_LG_HDMI_EVENT = "android.intent.action.HDMI_PLUG";
    /**
     * These two come as a pair, one action for connect and one for disconnect.
     */
    protected static final String ACTION_SHARP_HDMI_CONNECTED_EVENT = "HDMI_CONNECTED";
    protected static final String ACTION_SHARP_HDMI_DISCONNECTED_EVENT = "HDMI_DISCONNECTED";
}
