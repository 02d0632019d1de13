package com.telvinex.OSMPUtils;

/**
 * I-frame playback state: whether it is on and at which speed rate.
 */
public interface voIFramePlayInfo {

	public boolean isEnable();

	public float getSpeedRate();

	public void setEnable(boolean enable);

	public void setSpeedRate(float rate);
}
