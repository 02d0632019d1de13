/*
 * Pairs an audio coding type with a flag saying whether that codec should be enabled; both are
 * fixed at construction.
 */
package com.telvinex.OSMPUtils;

public class voOSLoadAudioCodec {

	voOSType.VOOSMP_AUDIO_CODINGTYPE mCodec;
	boolean mEnable;
	
	public voOSLoadAudioCodec(voOSType.VOOSMP_AUDIO_CODINGTYPE codec, boolean bEnable){
		mCodec = codec;
		mEnable = bEnable;
	}
	
	public voOSType.VOOSMP_AUDIO_CODINGTYPE getCodec() {
	    return mCodec;
	}


	public boolean isEnable() { 
		return mEnable;
	}

	
	
}
