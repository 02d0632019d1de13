/*
 * Delivers timed tags to a registered ID3 listener once playback reaches each tag's timestamp, and
 * builds a time-to-URL thumbnail index from a downloaded playlist. onRequest is the entry point.
 * One kind of timed-text callback is queued in customerTagList and starts a Handler polling loop:
 * handleMessage reads the playback position from the listener, and check hands over every due tag
 * and schedules the next poll. Another kind starts a thread that resolves and downloads a playlist
 * into treeMap, which getThumbnailByTime then searches. Three locks split the state: the list's
 * own monitor guards the queue, mLock guards the listener, and mMutex guards treeMap and urlPath.
 */
package com.telvinex.OSMPUtils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * voID3Container Implementation. Queues the VO timed tags and sends them to the application
 * as customer defined id3 tags once playback reaches their timestamps.
 */
public class voID3ContainerImpl implements voID3Container{
	
	
	/**
	 * the url of the video.
	 */
	private String mSourceUrl = null;
	/**
	 * guards the ID3 listener
	 */
	private ReentrantLock mLock=null;
//	message id used to check pending tags
	private static final int messageCustomTag = 0xf0f00004;
	
//	Set Operation and method Mutex
	private final ReentrantLock mMutex = new ReentrantLock();
	
//	Set listener
	private voCustomerTagWrap.onID3Listener mID3listener;
	
	private static final String TAG="@@@voID3ContainerImpl";

	/**
	 * Runs the polling loop on the looper picked by the constructor; it is null only when neither
	 * a current nor a main looper exists.
	 */
	private EventHandler mEventHandler;
	/**
	 * Pending tags in arrival order; every access synchronizes on this list.
	 */
	private LinkedList<voOSTimedTag> customerTagList = new LinkedList<voOSTimedTag>();
	/**
	 * Bounds in milliseconds on the delay before the next poll: never below 100 and never above
	 * 2000.
	 */
	private final static long MIN_DELAY_TIME = 100, MAX_CHECK_TIME = 2000;
	
	 /**
	  * Directory part of the last thumbnail playlist URL, without a trailing slash;
	  * getThumbnailByTime prefixes relative thumbnail names with it.
	  */
	 private String urlPath = "";

	
	
	/**
	 * Handles only the poll message: each one asks the listener for the playback position and runs
	 * check with it, which in turn queues the next poll while tags remain.
	 */
	private class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }
        
        @Override
        public void handleMessage(Message msg) {
            if (mEventHandler == null) {
                if(voLog.enablePrintLog())
				    voLog.e(TAG, "voID3ContainerImpl went away with unhandled events");
                return;
            }
            if(msg.what == messageCustomTag){
            	
            	// Holding mLock keeps the listener from being swapped between reading the position
            	// and running check; check takes mLock again for each tag, which the reentrant
            	// lock allows. With no listener, no check runs and so no further poll is queued.
            	mLock.lock();
            	if(mID3listener!=null){
	            	int nCurr = (int) mID3listener.onGetPos();
		            check(nCurr);
            	}
            	mLock.unlock();
            }
        }
    }
	
	
	/**
	 * Binds the handler to the creating thread's looper when it has one, otherwise to the main
	 * looper, so polls and the listener calls made from them run on that thread.
	 */
	public voID3ContainerImpl( ) {
		
			Looper looper;
	        if ((looper = Looper.myLooper()) != null) {
	            mEventHandler = new EventHandler(looper);
	            if(voLog.enablePrintLog())
				    voLog.i(TAG,"Looper.myLooper()");
	        } else if ((looper = Looper.getMainLooper()) != null) {
	            mEventHandler = new EventHandler(looper);
	            if(voLog.enablePrintLog())
				    voLog.i(TAG,"getMainLooper()");
	        } else {
	            mEventHandler = null;
	        }
	        
	        mLock = new ReentrantLock();
	}

	public void setSourceUrl(String url) {
		mSourceUrl = url;
	}

	/**
	 * Delivers and removes every tag at the head of the queue whose timestamp is at or before
	 * timePos, then schedules the next poll from the first tag still waiting. The scan stops at
	 * the first tag later than timePos, so a tag queued behind a later-stamped one waits until
	 * that one is due.
	 */
	public void check(long timePos) {

        synchronized (customerTagList) {
			Iterator<voOSTimedTag> iter = customerTagList.iterator();
	        while (iter.hasNext()) {
	        	voOSTimedTag tInfo = iter.next();
	            if (tInfo.TimeStamp() > timePos) {
	                break;
	            }
	            // A due tag is removed after this block whether or not a listener is set, so tags
	            // that fall due with no listener are not delivered later.
	            mLock.lock();
	            if(mID3listener!=null){
		            Long time = tInfo.TimeStamp();
		            final String s = new String(tInfo.Data());
		            if(voLog.enablePrintLog())
	                	voLog.v(TAG, "Call onSendID3Event, tag flag is %d, size is %d, timestamp is %d, %s",
	                        tInfo.Flag(), tInfo.Size(), time.intValue(), s);
		            // send customer tag
	
		            mID3listener.onSendID3Event(VO_OSMP_CB_Timed_Text, VO_OSMP_FLAG_SRC_OPEN_SUCCESS, 0, tInfo);
	            }
	            mLock.unlock();
	            iter.remove();
	        }
	
	        // The next poll delay is the time until the first waiting tag, clamped to 100..2000
	        // ms. At position 5000, a tag at 5800 gives 800, one at 9000 gives 2000 and one at
	        // 5050 gives 100.
	        if (!customerTagList.isEmpty()) {
	        	voOSTimedTag tInfo = customerTagList.getFirst();
	            long period = tInfo.TimeStamp() - timePos;
	            // A position of 0 polls again after the minimum delay, however far away the next
	            // tag is.
	            if (timePos == 0) {
	                mEventHandler.sendEmptyMessageDelayed(messageCustomTag, MIN_DELAY_TIME);
	            } else {
	                mEventHandler.sendEmptyMessageDelayed(messageCustomTag, Math.max(Math.min(MAX_CHECK_TIME, period), MIN_DELAY_TIME));
	            }
	        }
        }
	}

	@Override
	public void reset( ) {
		// A poll already scheduled still runs, finds nothing due and, with the queue empty,
		// schedules no further poll.
		synchronized (customerTagList) {
	        customerTagList.clear();
		}
	}

	@Override
    public void setFrameScrubbingUrl(Object obj) {
        // Picks the first line of obj's text that ends in .m3u8, ignoring case and surrounding
        // whitespace, and loads it as the thumbnail playlist. Text with no such line changes
        // nothing.
        mMutex.lock();
        try {
            String str = obj.toString();
            String[] strArray = str.split("\n");

            str = "";
            if(strArray != null) {
                for(int i=0;i < strArray.length;i++) {
                    strArray[i] = strArray[i].trim();
                    strArray[i] = strArray[i].replace('\r', (char) 0);

                    String str2 = strArray[i].toLowerCase();
                    if (str2.endsWith(".m3u8")) {
                        str = strArray[i];
                        break;
                    }
                }
            }

            if(str.length() > 0) {
                String sLow = str.toLowerCase();
                // A line not starting with http is taken as relative to the source URL, so
                // everything up to and including its last '/' is prefixed: source a/b/main.m3u8
                // and line t.m3u8 give a/b/t.m3u8. With no source URL, or none containing a '/',
                // the line is used unchanged.
                if(!sLow.startsWith("http") && null != mSourceUrl) {
                    int nDiv = mSourceUrl.lastIndexOf('/');
                    if(nDiv >= 0) {
                        str = mSourceUrl.substring(0, nDiv+1) + str;

                        if(voLog.enablePrintLog())
                        	voLog.v(TAG, "VOOSMP_SRC_CB_Customer_Tag url = %s", str);

                    }
                }
                // mMutex is still held here and setThumbnailURL locks it again, which the
                // reentrant lock permits, so resolving and loading form one step for other users
                // of mMutex.
                setThumbnailURL(str);
            }
        } finally {
            mMutex.unlock();
        }
    }

	@Override
    public void setThumbnailURL(String PlayListURL) {
        // Downloads the whole playlist into memory, then rebuilds treeMap from its #EXTINF
        // entries. Any failure, from a malformed URL to a duration that doesn't parse, is caught
        // and logged. A duration that fails midway leaves the entries added before it in place,
        // with no closing entry.
        InputStream in = null;
        mMutex.lock();
        try{
            URL urlLink = new URL(PlayListURL);

            if(voLog.enablePrintLog())
            	voLog.i(TAG, "Thumbnail PlayList download begin");

            // urlPath is updated before the download starts, so it changes even when the download
            // then fails.
            if(PlayListURL.lastIndexOf("/") >=0)
            {
                urlPath = PlayListURL.substring(0,PlayListURL.lastIndexOf("/"));
            }

            in = urlLink.openStream();
            ByteArrayOutputStream ba = new ByteArrayOutputStream();

            if(in != null) {
                byte[] buffer = new byte[1024];
                int nRead;

                // Reads in 1 KB chunks until read returns 0 or -1.
                while ((nRead = in.read(buffer)) > 0) {
                    ba.write(buffer, 0, nRead);
                }
            }

            in.close();

            byte[] buff = ba.toByteArray();
            ba.close();

            String s = "";
            int beginTime = 0;
            if(buff != null)
            {
                s = new String(buff);
                // Allowing an optional carriage return before each newline handles both LF and
                // CRLF playlists.
                String[] strArray = s.split("\r?\n");

                if(strArray != null)
                {
                    String tmp = "";
                    treeMap.clear();
                    for(int i=0;i < strArray.length;i++)
                    {
                        // Each "#EXTINF:" line needs a following line, which is taken as the
                        // thumbnail URI and then skipped. Keys are cumulative start times in ms,
                        // so durations 10 and 10 give keys 0 and 10000 and an end key of 20000.
                        // A new playlist replaces the entries of the one before.
                        if(strArray[i].length() > 8 && strArray[i].substring(0,8).compareToIgnoreCase("#EXTINF:") == 0
                                && i < strArray.length-1)
                        {
                            tmp = strArray[i].substring(8);
                            tmp = tmp.replace("\r","");
                            tmp = tmp.split(",")[0];
                            tmp = tmp.trim();
                            // The duration is in seconds, possibly with a fraction, before the
                            // comma and the optional title.
                            int duration=(int)Math.round(Double.parseDouble(tmp)*1000);

                            treeMap.put(beginTime, strArray[i+1]);
                            if(voLog.enablePrintLog())
                            	voLog.i(TAG, "Thumbnail PlayList item begin time = %d, url = %s", beginTime, strArray[i+1]);

                            beginTime += duration;
                            i++;
                        }
                    }

                    if(!treeMap.isEmpty())
                    {
                        // Adds a closing entry with an empty URL at the total duration, so times
                        // at or past the end of the last segment map to no thumbnail; a playlist
                        // without entries gets none.
                        treeMap.put(beginTime, "");
                    }
                }
            }
        } catch (Exception e) {
        	if(voLog.enablePrintLog())
        		voLog.e(TAG, "Thumbnail PlayList download Exception");
            e.printStackTrace();
        }finally{
            // A read that failed partway still releases the connection's stream.
            try {
                if(in != null)
                    in.close();
            } catch (IOException e) {
            }
            mMutex.unlock();
        }
    }

	@Override
	public String getThumbnailByTime(int time){
	    String url = "";
	    mMutex.lock();
	    try{
	        Iterator<Map.Entry<Integer, String>> tit = treeMap.entrySet().iterator();  

	        // keys are in descending order, take the first one at or before the requested time
	        while (tit.hasNext()) {  
	            Map.Entry<Integer, String> e = tit.next();  

	            // The map is descending, so this finds the greatest start at or below time.
	            // With keys 0/10000/20000, time 0 gives the 0 entry and time 10000 the 10000 entry.
	            if(e.getKey() <= time)
	            {
	                url = e.getValue();
	                break;
	            }
	        }
	        String pictureURL = url.toLowerCase();
	        if(pictureURL.length()>0 && !pictureURL.startsWith("http://") && !pictureURL.startsWith("https://")) {
	        	url = urlPath + "/" + url;
	        }

	        	}
	    finally{
	        mMutex.unlock();
	    }

	    return url;
	}
	
	/**
	 * 
	 * @param listener in ID3 listener
	 */
	@Override
	public void setID3Listener(voCustomerTagWrap.onID3Listener listener) {
		// Taking mLock means the listener is never replaced while check or onRequest is calling
		// it.
		mLock.lock();
		mID3listener = listener;
		mLock.unlock();
	}
	
	@Override
    public void addID3(voOSTimedTag tag) {
    	// Appends at the tail, so check sees tags in the order they were added.
    	synchronized (customerTagList) {
    		customerTagList.add(tag);
    	}
    }
	/**
	 * 
	 * @return if ID3 list is empty, return true
	 */
	@Override
    public boolean isEmpty() {
        synchronized (customerTagList) {
        	return customerTagList.isEmpty();
        }
    }
	
	/**
	 * Descending order makes iteration begin at the latest start time, which the scan in
	 * getThumbnailByTime relies on to stop at the greatest key not above the requested time.
	 */
	TreeMap<Integer,String> treeMap = new TreeMap<Integer, String>( new Comparator<Integer>( )  
	{

		@Override
		public int compare(Integer obj1, Integer obj2) {
			// sort descending order
			return obj2.compareTo(obj1);

		}

	});
	
	    private static final int VO_OSMP_CB_Timed_Text = 0x02000020;
	    private static final int VO_OSMP_FLAG_SRC_OPEN_SUCCESS = 0x01;

	@Override
	public int onRequest(int id, int param1, int param2, Object obj) {
        if(id == VO_OSMP_CB_Timed_Text) {
        	voOSTimedTag tag = (voOSTimedTag)obj;
            if(tag == null) {
            	if(voLog.enablePrintLog())
            		voLog.e(TAG, "VOOSMP_SRC_CB_Customer_Tag = null");
                return 0;
            }

            // The playlist text is handled on a new thread because setFrameScrubbingUrl downloads
            // over the network; after starting that thread, this case falls through to the
            // listener call below.
            if(param1 == 0x63) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            String s = new String(tag.Data());
                            if(voLog.enablePrintLog())
                            	voLog.v(TAG, "VOOSMP_SRC_CB_Customer_Tag = %s", s);
                            setFrameScrubbingUrl(s);
                        } catch(Exception e) {
                            e.printStackTrace();
                            if(voLog.enablePrintLog())
                            	voLog.e(TAG,"download error");
                        }
                    }
                }
                ).start();
            } else if (param1 == 0x01) {

                Long time = tag.TimeStamp();
                final String s = new String(tag.Data());
                if(voLog.enablePrintLog())
                	voLog.i(TAG, "mTimedTagList customerTagWrap saving, Flag is %d, size is %d, timestamp is %d, %s",
                        tag.Flag(), tag.Size(), time.intValue(), s);

                synchronized (customerTagList) {

                	// Only the add that makes the queue non-empty sends a poll message; later adds
                	// rely on the polls that check schedules while tags remain. isEmpty and addID3
                	// lock the list again, and the outer block makes test and add one step.
                	if (isEmpty()) {
                		addID3(tag);
                        Message m = mEventHandler.obtainMessage(messageCustomTag);
                        mEventHandler.sendMessage(m);
                    } else {
                    	addID3(tag);
                    }
                }
                return 0;
            }
        }
        // mLock is held across the listener call so the listener can't be replaced midway; both
        // exits release it.
        mLock.lock();
        if(mID3listener!=null){
        	int ret = mID3listener.onSendID3Event(id, param1, param2, obj);
	        mLock.unlock();
	        return ret;
        }
        mLock.unlock();

		return 0;
	}
	
}
