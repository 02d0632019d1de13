package com.telvinex.OSMPUtils;

/**
 * Holds the listener through which the player receives customer ID3 tags.
 */
public class voCustomerTagWrap {

	/**
	 * Handed in by the player: it tells the playback position and takes the tags that came due.
	 */
	public interface onID3Listener {
		/**
		 * @return the playback position in ms
		 */
		long onGetPos();

		int onSendID3Event(int id, int param1, int param2, Object obj);
	}
}
