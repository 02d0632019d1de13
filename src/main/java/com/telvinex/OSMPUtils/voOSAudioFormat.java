package com.telvinex.OSMPUtils;

import android.os.Parcel;

/**
 * Audio format contract: sample rate, channel count and bits per sample, read, set or filled from
 * a Parcel by parse.
 */
public interface voOSAudioFormat {
	public boolean parse(Parcel parcel);
	
	public int SampleRate();
	
	public int Channels();
	
	public int SampleBits();
	
	public int setSampleRate(int sampleRate);
	
	public int setChannels(int channels);
	
	public int setSampleBits(int sampleBits);
}
