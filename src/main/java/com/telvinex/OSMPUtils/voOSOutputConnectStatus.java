package com.telvinex.OSMPUtils;

/**
 * Connection status of one output kind.
 */
public interface voOSOutputConnectStatus {

	public voOSType.VOOSMP_OUTPUT_CONTROL_TYPE getOutputConnectType();

	public boolean isConnected();
}
