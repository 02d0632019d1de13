package com.telvinex.OSMPUtils;

/**
 * A timestamped buffer of bytes.
 */
public interface voOSBuffer {

	public long getTimestamp();

	public int getBufferSize();

	public byte[] getBuffer();
}
