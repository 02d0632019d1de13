/*
 * Reports one output connection's control type and whether it is connected; both are fixed by the
 * constructor and returned unchanged.
 */
package com.telvinex.OSMPUtils;

public class voOSOutputConnectStatusImpl implements voOSOutputConnectStatus {

	@Override
	public voOSType.VOOSMP_OUTPUT_CONTROL_TYPE getOutputConnectType() {
		return mType;
	}

	@Override
	public boolean isConnected() {
		return mConnect;
	}

	voOSType.VOOSMP_OUTPUT_CONTROL_TYPE mType;
	boolean mConnect;
	
	public voOSOutputConnectStatusImpl(voOSType.VOOSMP_OUTPUT_CONTROL_TYPE nType, boolean bConnect) {
		mType = nType;
		mConnect = bConnect;
	}
}
