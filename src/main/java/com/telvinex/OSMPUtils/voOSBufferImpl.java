/*
 * Holds a timestamp, a byte array and a separately given size, and returns each unchanged through
 * the voOSBuffer getters; nothing checks the size against the array length.
 */
package com.telvinex.OSMPUtils;

public class voOSBufferImpl implements voOSBuffer {
	
	long mTimestamp;
	int mBufferSize;
	byte[] mBuffer;
	
	public voOSBufferImpl(){};
	
	public voOSBufferImpl(long timestamp, int buffersize, byte[] buffer) {
		mBuffer = buffer;
		mBufferSize = buffersize;
		mTimestamp = timestamp;
	}

	@Override
	public long getTimestamp() {
		return mTimestamp;
	}

	@Override
	public int getBufferSize() {
		return mBufferSize;
	}

	@Override
	public byte[] getBuffer() {
		return mBuffer;
	}
	
}
