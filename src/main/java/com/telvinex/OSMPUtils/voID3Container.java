package com.telvinex.OSMPUtils;

/**
 * Queues timed ID3 tags for delivery to the application and answers thumbnail lookups.
 */
public interface voID3Container {

	public void reset();

	public void setFrameScrubbingUrl(Object obj);

	public void setThumbnailURL(String PlayListURL);

	public String getThumbnailByTime(int time);

	public void setID3Listener(voCustomerTagWrap.onID3Listener listener);

	public void addID3(voOSTimedTag tag);

	public boolean isEmpty();

	public int onRequest(int id, int param1, int param2, Object obj);
}
