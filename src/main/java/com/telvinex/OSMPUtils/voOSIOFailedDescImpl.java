/*
 * Describes a failed download: a reason code, response text, URL and optional payload, given
 * either to the constructor or read from a Parcel by parse.
 */
package com.telvinex.OSMPUtils;

import android.os.Parcel;

public class voOSIOFailedDescImpl implements voOSIOFailedDesc {
	
	
	public voOSIOFailedDescImpl()
	{
		// -1 marks a reason that was never set.
		mReason = -1;
        mResponse = null;
        mUrl =null;
        mResponsePayload = null;
	}
	
	public voOSIOFailedDescImpl(int reason, String response, String url, byte[] responsePayload)
	{
		mReason = reason;
        mResponse = response;
        mUrl =url;
        mResponsePayload = responsePayload;
	}
	
	public boolean parse (Parcel parc)
	{	
		if (parc == null)
		    return false;
		
		// Reading restarts at position 0, so the parcel must hold reason, response, URL, payload
		// size, then payload, in that order.
		parc.setDataPosition(0);	
		
		mReason = parc.readInt();       
		mResponse = parc.readString();		
		mUrl = parc.readString();		
		int responsePayloadSize = parc.readInt();		
		// A size of zero or less leaves the payload null; otherwise createByteArray supplies the
		// bytes.
		if (responsePayloadSize > 0)
		  mResponsePayload = parc.createByteArray();
		else
		  mResponsePayload = null;
		
		// The parcel is recycled here, so callers must not touch it after parse returns.
		parc.recycle();
		
		return true;
	}
	@Override
	public String getURL()
	{
		return mUrl;		
	}

	@Override
	public VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON getReason()
	{
		return VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON.valueOf(mReason);
	}

	@Override
	public String getResponse()
	{
		return mResponse;
	}
    @Override
    public byte[] getResponsePayload()
    {
        return mResponsePayload;
    }
     

	private int mReason;
    private String mUrl;
	private String mResponse;
	private byte[]  mResponsePayload;
}
