/*
 * Read-only view of a downloaded playlist: its root, original and new URLs, its raw bytes with
 * their size, the playlist type and error details.
 */
package com.telvinex.OSMPUtils;

public interface voOSPlaylistData {
	
	public String getSZRootUrl();
	
	public String getSZUrl();
	
	public String getSZNewUrl();
	
	public byte[] getData();
	
	public int getDataSize();
	
	public voOSType.VOOSMP_SRC_PLAYLIST_TYPE getPlaylistType();
	
	public voOSType.VOOSMP_STREAMING_ERROR_TYPE getErrorType();
	
	public int getErrorCode();
}
