package com.telvinex.OSMPUtils;

/**
 * voIFramePlayInfoImpl it is Implement for voIFramePlayInfo
 * 
 */
public class voIFramePlayInfoImpl implements voIFramePlayInfo{
	/**
	 * The values are stored exactly as given. The speed rate has no range check and access is not
	 * synchronized.
	 */
	private boolean mEnable;
	private float mSpeedRate;
	private static final String TAG = "@@@voIFramePlayInfoImpl";
	
	/**
	 * voIFramePlayInfoImpl it is constructed by inputted params
	 * @param enable it means enable or disable IFrame playing
	 * @param speedRate it will be frame speed currently
	 */
	public voIFramePlayInfoImpl(boolean enable, float speedRate){
	mEnable = enable;
	mSpeedRate = speedRate;
	}
	/**
	 * @return it will return true if IFrame play on
	 */
	public boolean isEnable(){
		return mEnable;
	}
	/**
	 * @return it will return current IFrame speed rate
	 */
	public float getSpeedRate(){
		return mSpeedRate;
	}
	/**
	 * enable = true means you want to start IFrame play, otherwise you want to stop
	 * @param enable
	 */
	public void setEnable(boolean enable){
		mEnable = enable;
	}
	/**
	 * This will be flag for IFrame play speed.
	 * @param rate this is the speed rate for IFrame players
	 */
	public void setSpeedRate(float rate){
		mSpeedRate = rate;
	}

}
