package com.telvinex.OSMPUtils;

/**
 * A timed tag as the engine hands it in.
 */
public interface voOSTimedTag {

	/**
	 * @return the time of the tag in ms
	 */
	public long TimeStamp();

	public byte[] Data();

	public int Flag();

	public int Size();
}
