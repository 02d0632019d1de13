/*
 * Pairs a DRM init data handle with its byte array, and reports the size from the array itself.
 */
package com.telvinex.OSMPUtils;

public class voOSDRMInit
{
	private long mDRMDataHandle;
	private byte[] mDRMData;
	
	public voOSDRMInit(long nDRMDataHandle, byte[] sDRMData)
	{
		mDRMDataHandle = nDRMDataHandle;
		mDRMData = sDRMData;
	}
	
	public long getDRMInitDataHandle()
    {
        return mDRMDataHandle;
    }
    
    public int getDRMInitSize()
    {
        // A null array reports size 0 rather than throwing.
        return mDRMData == null ? 0 : mDRMData.length;
    }
    
    public byte[] getDRMInitData()
    {
        return mDRMData;
    }

}
