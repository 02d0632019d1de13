package com.telvinex.OSMPOutputControl;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.telvinex.OSMPUtils.voLog;
import com.telvinex.OSMPUtils.voOSType.VOOSMP_OUTPUT_CONTROL_TYPE;

/**
 * Used to manage hdmi or wireless display status
 */
public class voOSOutputControlServer {
    private static final String TAG = "@@@voOSOutputControlServer";
    private voOSDisplayManager mDisplay;
    private Handler mEventHandler;

    /**
     * used to send hdmi out connection status
     */
    public interface onOutputControlListener {
        /**
         * callback used to get message of out put control event
         * @param eventType A int indicate the out put control event type needs to be deal with
         * @return A int that returned from caller of this method
         */
        int onSetParam(long eventType, Object param);

        void onHdmiDisconnect();
    }
    private final Context mContext;
    private onOutputControlListener mListener = null;
    /**
     * hdmi state check module
     */
    private voOSHDMIStateCheck m_HDMIStateCheck = null;

    /**
     * Create output control using context and handler provided.
     * @param ctx The context used to create this object
     * @param handler The handler used to deal with display events passed by system
     */
    public voOSOutputControlServer(Context ctx, Handler handler) {
        mContext = ctx;
        mEventHandler = handler;
    }

    public void setOutputControlListener(onOutputControlListener listener) {
        mListener = listener;
    }


    /**
	 * Callback to monitor HDMI state changes and report the connection status to the listener.
	 */
	private voOSHDMIStateCheck.onHDMIStateChangeListener mHDMICheckState = new voOSHDMIStateCheck.onHDMIStateChangeListener() {
		@Override
		public void onHDMIStateChangeEvent(int nID, Object nObj) {
			// Events that arrive after the checker has been released are ignored.
			if(m_HDMIStateCheck == null){
				if (voLog.enablePrintLog()) {
					voLog.e(TAG,"m_HDMIStateCheck is null, do not use onHDMIStateChangeEvent ");
				}
				return;
			}

			boolean bConnected = false;
			int[] HDMIState;

			// 0 means disconnected and 1 means connected. 2048 carries the state in nObj. Any
			// other id counts as disconnected, but only 0 also calls onHdmiDisconnect.
			switch (nID) {
			case 0:
				if(null != mListener) {
					// onHdmiDisconnect is called before the status update is sent.
					mListener.onHdmiDisconnect();
				}
				bConnected = false;
				break;
			case 1:
				bConnected = true;
				break;
			case 2048:
				// the connection status is passed as an Integer, 1 means connected
				if(nObj!=null && nObj instanceof Integer)
				{
					if(((Integer) nObj).intValue() == 1){
						bConnected = true;
					}
				}
				break;
			default:
				bConnected = false;
				break;
			}

			// Layout: [0] is the output type value and [1] is 1 if connected, 0 if not. For
			// example, {HDCP value, 1} reports HDMI as connected.
			HDMIState = new int[2];
			HDMIState[0] = VOOSMP_OUTPUT_CONTROL_TYPE.VOOSMP_OUTPUT_CONTROL_TYPE_HDCP.getValue();
			HDMIState[1] = bConnected?1:0;

			// 99 is the parameter id of VOOSMP_PID_OUTPUT_CONTROL_UPDATE_CONNECT_STATUS
			if(null != mListener) {
                mListener.onSetParam(99L, HDMIState);
            }

			if (voLog.enablePrintLog()) {
				voLog.i(TAG,
                        "VOOSMP_PID_OUTPUT_CONTROL_UPDATE_CONNECT_STATUS, HDMIState param is %d",
                        HDMIState[1]);
			}
		}
	};

	/**
	 * a listener used to respond to wireless display's connection status.
	 * when a wireless display is connected,{HDMIState[1] =1 }
	 * when there is no wireless display, {HDMIState[1] = 0}
	 */
	private voOSDisplayManager.voOSExternalDisplayListener mMiracastListener = new voOSDisplayManager.voOSExternalDisplayListener() {
        @Override
        public void onMiracastOpened() {
            int[] HDMIState = new int[2];
            // Wireless displays are reported under the anti-mirroring type, not HDCP.
            HDMIState[0] = VOOSMP_OUTPUT_CONTROL_TYPE.VOOSMP_OUTPUT_CONTROL_TYPE_ANTI_MIRRORING.getValue();
            HDMIState[1] = 1;
            
            if(null != mListener) {
                mListener.onSetParam(99L, HDMIState);
            }
            
            if (voLog.enablePrintLog()) {
                voLog.i(TAG,
                    "VOOSMP_PID_OUTPUT_CONTROL_UPDATE_CONNECT_STATUS, type is %s, value is %d",
                    VOOSMP_OUTPUT_CONTROL_TYPE.VOOSMP_OUTPUT_CONTROL_TYPE_ANTI_MIRRORING.name(),
                    HDMIState[1]);
            }
        }

        @Override
        public void onMiracastClosed() {
            int[] HDMIState = new int[2];
            HDMIState[0] = VOOSMP_OUTPUT_CONTROL_TYPE.VOOSMP_OUTPUT_CONTROL_TYPE_ANTI_MIRRORING.getValue();
            HDMIState[1] = 0;
            
            if(null != mListener) {
                mListener.onSetParam(99L, HDMIState);
            }
            
            if (voLog.enablePrintLog()) {
                voLog.i(TAG,
                    "VOOSMP_PID_OUTPUT_CONTROL_UPDATE_CONNECT_STATUS, type is %s, value is %d",
                    VOOSMP_OUTPUT_CONTROL_TYPE.VOOSMP_OUTPUT_CONTROL_TYPE_ANTI_MIRRORING.name(),
                    HDMIState[1]);
            }
        }

        @Override
        public void onExternalDisplayConnected(VOOSMP_OUTPUT_CONTROL_TYPE type) {
            // Types other than HDMI are ignored.
            if (type == VOOSMP_OUTPUT_CONTROL_TYPE.VOOSMP_OUTPUT_CONTROL_TYPE_HDMI) {
                int[] HDMIState = new int[2];
                HDMIState[0] = VOOSMP_OUTPUT_CONTROL_TYPE.VOOSMP_OUTPUT_CONTROL_TYPE_HDCP.getValue();
                HDMIState[1] = 1;

                if(null != mListener) {
                    mListener.onSetParam(99L, HDMIState);
                }
                
                if (voLog.enablePrintLog()) {
                    voLog.i(TAG,
                        "VOOSMP_PID_OUTPUT_CONTROL_UPDATE_CONNECT_STATUS, HDMIState param is %d",
                        HDMIState[1]);
                }

            }
        }

        @Override
        public void onExternalDisplayDisconnected(VOOSMP_OUTPUT_CONTROL_TYPE type) {
            if (type == VOOSMP_OUTPUT_CONTROL_TYPE.VOOSMP_OUTPUT_CONTROL_TYPE_HDMI) {
                int[] HDMIState = new int[2];
                HDMIState[0] = VOOSMP_OUTPUT_CONTROL_TYPE.VOOSMP_OUTPUT_CONTROL_TYPE_HDCP.getValue();
                HDMIState[1] = 0;

                if(null != mListener) {
                    // Same order as the broadcast path: first the disconnect callback, then the
                    // status update.
                    mListener.onHdmiDisconnect();
                    mListener.onSetParam(99L, HDMIState);
                }

                if (voLog.enablePrintLog()) {
                    voLog.i(TAG,
                        "VOOSMP_PID_OUTPUT_CONTROL_UPDATE_CONNECT_STATUS, HDMIState param is %d",
                        HDMIState[1]);
                }
            }

        }
    };

    /**
     * start monitoring the state of hdmi or wireless display.
     */
    public void startDisplayListener() {
        // Below API 17 there is no DisplayManager, so HDMI is tracked by the broadcast-based
        // checker. Any earlier checker is released first so that only one stays registered.
        if (Build.VERSION.SDK_INT < 17) {
            if (voLog.enablePrintLog()) {
                voLog.i(TAG, "Initial HDMI Check module");
            }
            if (m_HDMIStateCheck != null) {
                m_HDMIStateCheck.Release();
                m_HDMIStateCheck = null;
            }
            m_HDMIStateCheck = new voOSHDMIStateCheck(mContext);
            m_HDMIStateCheck.setOnHDMIStateChangeListener(mHDMICheckState);

            if (voLog.enablePrintLog()) {
                voLog.i(TAG,
                        "Init HDMI Check module successful, Is support HDMI check is %b,  current connect state is %b",
                        m_HDMIStateCheck.isSupported(), m_HDMIStateCheck.isHDMIConnected());
            }
        }

        if (Build.VERSION.SDK_INT >= 17) {
            // Repeated calls keep the existing manager and do not report current displays again.
            if (null == mDisplay) {
                mDisplay = new voOSDisplayManager(mContext);

                // Handler and listener are set before start, because start registers the callback
                // and reports attached displays at once.
                mDisplay.setHandler(mEventHandler);
                mDisplay.setOnExternalDisplayListener(mMiracastListener);

                mDisplay.start();
            }
        }

    }

    /**
     * used to close the connection of wireless display.
     */
    public void closeMiracast() {
        // Does nothing before startDisplayListener or below API 17.
        if (null != mDisplay) {
            mDisplay.closeMiracast();
        }

    }

    /**
     * stop monitoring the state of hdmi or wireless display.
     */
    public void stopDisplayListener() {

        // cancel monitoring of the current connection status of hdmi
        if (m_HDMIStateCheck != null) {
            // Released whatever the API level, since the checker is only created below 17.
            m_HDMIStateCheck.Release();
            m_HDMIStateCheck = null;
        }

        if (Build.VERSION.SDK_INT >= 17) {
            if (null != mDisplay) {
                mDisplay.stop();
                // Cleared so that a later start creates and starts a new manager.
                mDisplay = null;
            }
        }
    }
}
