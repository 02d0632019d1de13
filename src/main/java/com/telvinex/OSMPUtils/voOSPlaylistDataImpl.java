/*
 * Fills playlist fields from a Parcel through parse and exposes them through the voOSPlaylistData
 * getters. Until parse runs, the getters return null or zero. Each later parse overwrites all
 * seven fields, and toString prints them for logging.
 */
package com.telvinex.OSMPUtils;

import android.os.Parcel;

import java.util.Arrays;

public class voOSPlaylistDataImpl implements voOSPlaylistData {

	private static final String TAG = "@@@voOSPlaylistDataImpl.java";
 
		@Override
		public String getSZRootUrl() {
			return mRootUrl;
		}
	
		@Override
		public String getSZUrl() {
			return mUrl;
		}
	
		@Override
		public String getSZNewUrl() {
			return mNewUrl;
		}
	
		@Override
		public byte[] getData() {
			return mData;
		}
	
		@Override
		public int getDataSize() {
			// The size comes from the array, so a null mData, which parse leaves when the stored
			// size is 0 or less, gives 0.
			return mData == null? 0:mData.length;
		}
	
		@Override
		public voOSType.VOOSMP_SRC_PLAYLIST_TYPE getPlaylistType() {
			return mPlaylistType;
		}
	
		@Override
		public voOSType.VOOSMP_STREAMING_ERROR_TYPE getErrorType() {
			return mErrorType;
		}
	
		@Override
		public int getErrorCode() {
			return mErrorCode;
		}
		
	
		public boolean parse(Parcel parc)
		{			
			if(parc == null)
				return false;
			
			// Fields are read from the start in a fixed order: three URL strings, byte count,
			// bytes, playlist type, error type, error code.
			parc.setDataPosition(0);
			
			mRootUrl = parc.readString();
	        mUrl = parc.readString();
	        mNewUrl = parc.readString();
	        int size = parc.readInt();
	        
	        // When the size is 0 or less, mData is null.
	        mData = null;
	        if (size > 0)
	        {
	        	mData = new byte[size];
	        	// readByteArray fills the array that was preallocated with size bytes; for a size
	        	// of 3, getDataSize later returns 3.
	        	parc.readByteArray(mData);
	        }
	        
	        // The two enum values are stored as ints and converted through each enum's valueOf.
	        mPlaylistType = voOSType.VOOSMP_SRC_PLAYLIST_TYPE.valueOf(parc.readInt());
	        mErrorType = voOSType.VOOSMP_STREAMING_ERROR_TYPE.valueOf(parc.readInt());
	        mErrorCode = parc.readInt();
	        
	        // The parcel is recycled, so the caller must not reuse it after parse.
	        parc.recycle();
	        
			return true;
		}
	
		private String mRootUrl;
		private String mUrl;
        private String mNewUrl;
        private byte[] mData;
        private voOSType.VOOSMP_SRC_PLAYLIST_TYPE mPlaylistType;
        private voOSType.VOOSMP_STREAMING_ERROR_TYPE mErrorType;
        private int mErrorCode;
        
        @Override
        public String toString() {
                // Arrays.toString prints null when mData is null, so an empty playlist does not
                // throw here.
                return "voOSPlaylistDataImpl [mRootUrl=" + mRootUrl + ", mUrl="
                                + mUrl + ", mNewUrl=" + mNewUrl + ", mData="
                                + Arrays.toString(mData) + ", mErrorType=" + mErrorType
                                + ", mErrorCode=" + mErrorCode + ", mPlaylistType="
                                + mPlaylistType + "]";
        }

}
