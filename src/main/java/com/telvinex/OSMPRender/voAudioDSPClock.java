/*
 * Keeps a millisecond playback clock for an AudioTrack, with one reentrant lock guarding all
 * state, taken by every public method and timer task. While the clock timer runs, setDSPTime fires
 * every 35 ms. While the track is playing, it samples the head position into a ten-slot offset
 * average, and on non-AC3 streams it reads and sanity-checks an AudioTimestamp and refreshes the
 * latency every 500 ms. It then stores the position minus latency as mDSPTime. getDSPTimeStamp
 * returns mDSPTime, or a position extrapolated from a timestamp that passed the checks. flush
 * clears all state; if the clock timer was in use, it polls every 2 ms until the track plays and
 * then restarts that timer.
 */
package com.telvinex.OSMPRender;

import android.annotation.TargetApi;
import android.media.AudioTimestamp;
import android.media.AudioTrack;
import android.os.Build;

import com.telvinex.OSMPUtils.voLog;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

public class voAudioDSPClock{
	private AudioTrack mAudioTrack = null;
	private int mSampleRate = 48000;
	private int mChannelCnt = 2;
	
	private boolean mIsAC3;
	/**
	 * Last head position read, after any AC3 offset but before wrap extension; a smaller new
	 * reading counts as a 32-bit wrap.
	 */
	private long mLastHeadPosition;
	private long mLastRawHeadPosition;
	private long mLastRawFramePosition;
	private long mLastFramePosition;   //native frame position
	private long mDeliveredDSPTime;    //API level 19 or later
	//when API level 19 or later, mDeliveredFramePosition is the audio frame position that mDeliveredDSPTime was estimated from
	private long mDeliveredFramePosition;
	/**
	 * Wrap counters: each is added to its raw position as count << 32.
	 */
	private long mFramePositionWrapCnt;
	private long mHeadWrapCnt;
	private long mLastGetHeadPositionSampleTimeUs;
	private long mLastGetTimestampSampleTimeUs;
	private long mSystemResumeTimeUs;
	private long mAC3PauseOffset;
	private int mNextHeadPositionOffsetIndex;
	private int mHeadPositionOffsetCnt;
	/**
	 * Average of (head position minus system clock) in microseconds; adding the current clock to
	 * it gives an estimated play position.
	 */
	private long mSmoothedHeadPositionOffsetUs;
	private boolean mTimeStampAvailable;
	/**
	 * Ring buffer of up to ten offsets, written at mNextHeadPositionOffsetIndex.
	 */
	private long[] mHeadPositionOffsets;
	private int mBufferSize;
	private long mLatencyTimeUs;
	private int mAC3Bitrate; // in kbps.

	private Method mGetLatencyMethod = null;
	private Method mGetPlaybackHeadPosition = null;

	//head position is sampled every 30ms and the audio timestamp every 500ms
	private static final int MIN_PLAYHEADPOS_OFFSET_SAMPLE_INTERVAL_US = 30000;
	private static final int MAX_PLAYHEADPOS_OFFSET_CNT = 10;
	private static final int MIN_AUDIO_TIMESTAMP_SAMPLE_INTERVAL_US = 500000;
	private static final long MAX_AUDIO_TIMESTAMP_SAMPLE_OFFSET_US = 5000000; // 5s
	//default max audio Latency value is 5s, if larger than 5s, we will reset it to zero.
	private static final long MAX_AUDIO_LATENCY_US = 5000000;  // 5s
	private static final int MAX_DIFF = 200;  //200ms

	/**
	 * Held as Object and created only on API 19 or later; the timestamp helpers check the API
	 * level and null before casting it.
	 */
	private Object mAudioTimestamp = (Build.VERSION.SDK_INT >= 19) ? new AudioTimestamp() : null;
	private static final String TAG = "@@@voAudioDSPClock";
	/**
	 * Reentrant, because locked methods call other locking methods, such as flush calling
	 * reScheduleAudioTimer and reconfig calling getLatency.
	 */
	private ReentrantLock mMutex = new ReentrantLock();
	/**
	 * Shared by the clock timer and the flush-wait timer; each reschedule cancels whichever one
	 * exists, so at most one runs.
	 */
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	private TimerTask mAfterFlushTask = null;
	/**
	 * Clock value in milliseconds, clamped to zero or more by setDSPTime.
	 */
	private long mDSPTime = 0;
	private int mTimerDuration = 35;
	private boolean mIsUseTimer = false;

	/**
	 * Cancels any current timer of either kind; unless kill is set, it runs setDSPTime after
	 * duration ms and then every duration ms. If scheduling throws, mTimer is left null.
	 */
	private void reScheduleAudioTimer(int duration, boolean kill)
	{
		try {
			mMutex.lock();

			if (mTimer != null) {
				mTimer.cancel();
				mTimer.purge();
				mTimer = null;
			}// end of if

			if (!kill) { //IF create a new timer
				mTimer = new Timer();
				mTimerTask = new TimerTask() {
					@Override
					public void run() {
						setDSPTime();
					}
				};
				try {
					mTimer.scheduleAtFixedRate(mTimerTask, duration, duration);
				} catch (Exception e) {
					e.getStackTrace();
					mTimer = null;
				} // end of try
			} // end of if kill
		} finally {
			mMutex.unlock();
		}// end of try
	}
	/**
	 * Same cancel step, then polls waitForPlay after 1 ms and every 2 ms until that method cancels
	 * the poll.
	 */
	private void reScheduleFlushTimer(boolean kill)
	{
		try {
			mMutex.lock();
			if (mTimer != null) {
				mTimer.cancel();
				mTimer.purge();
				mTimer = null;
			}// end of if

			if (!kill) { //IF create a new timer
				mTimer = new Timer();
				mAfterFlushTask = new TimerTask (){
					@Override
					public void run() {
						waitForPlay();
					}
				};
				try {
					mTimer.schedule(mAfterFlushTask, 1, 2);
				} catch (Exception e) {
					e.getStackTrace();
					mTimer = null;
				} // end of try
			} // end of if kill

		} finally {
			mMutex.unlock();
		} // end of try
	}

	//wait for changing the AudioTrack state to playing after calling flush; a timer stopped
	//meanwhile stays stopped
	private void waitForPlay(){
		try {
			mMutex.lock();
			// Runs on the flush timer's own thread; java.util.Timer lets a task cancel its own
			// timer, after which the audio timer replaces it.
			if(mIsUseTimer && mAudioTrack != null && mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING){
				reScheduleFlushTimer(true);
				reScheduleAudioTimer(mTimerDuration, false);
			}
			else{
				// Holds the clock at zero until the track reports playing.
				mDSPTime = 0;
			}
		} finally {
			mMutex.unlock();
		}// end of try
	}

	public voAudioDSPClock()
	{
		try {
			mMutex.lock();
			mHeadPositionOffsets = new long[MAX_PLAYHEADPOS_OFFSET_CNT];
			try {
				// If either method is missing, its field stays null; getHeadPos then reads 0 and
				// getLatency falls back to its argument.
				mGetPlaybackHeadPosition = AudioTrack.class.getMethod("getPlaybackHeadPosition", (Class<?>[])null);
			} catch (final NoSuchMethodException e) {
				if(voLog.enablePrintLog()){
					voLog.i(TAG, "Android AudioTrack getPlaybackHeadPosition method does not supported on the device.");
				}
			}
			try {
				mGetLatencyMethod = AudioTrack.class.getMethod("getLatency", (Class<?>[]) null);
			} catch (final NoSuchMethodException e) {
				if(voLog.enablePrintLog()){
					voLog.i(TAG, "Android AudioTrack getLatency method does not supported on the device.");
				}
			}
			reset();
		} finally {

			mMutex.unlock();
		}
	}

	public void startAudioDSPClockTimer()
	{
		try {
			mMutex.lock();

			// Any existing timer, including the flush-wait timer, makes this a no-op, and
			// mIsUseTimer is left unchanged then.
			if (mTimer != null) {
				return;
			}// end of if

			reScheduleAudioTimer(mTimerDuration, false);

			mIsUseTimer = true;

		} finally {
			mMutex.unlock();
		}// end of try
	}

	public void stopAudioDSPClockTimer()
	{
		try {
			mMutex.lock();

			reScheduleAudioTimer( 0, true);

			mIsUseTimer = false;

		} finally {
			mMutex.unlock();
		}// end of try
	}

	public void playAudioTrack()
	{
		try{
			mMutex.lock();
			if(null != mAudioTrack) {
				// Timestamps taken before this moment are rejected by
				// performTimestampAvailableSanityCheck.
				mSystemResumeTimeUs = System.nanoTime() / 1000;
				mAudioTrack.play();
			}
		}finally {
			mMutex.unlock();
		}
	}

	public void flush()
	{
		try {
			mMutex.lock();
			reScheduleAudioTimer(0, true);
			mDSPTime = 0;
			if (voLog.enablePrintLog()) {
				voLog.i(TAG, "XXX flush");
			}
			reset();
		} finally {
			// Runs while the lock is still held, so the polling timer starts only after reset has
			// finished.
			if(mIsUseTimer){
				reScheduleFlushTimer(false);
			}
			mMutex.unlock();
		}// end of try
	}

	@TargetApi(android.os.Build.VERSION_CODES.KITKAT)
	public long getDSPTimeStamp()
	{
		try {
			mMutex.lock();
			if(mTimeStampAvailable){
				// Recomputes only when getTimestamp has produced a new frame position since the
				// last estimate; otherwise mDeliveredDSPTime is reused.
				if(mDeliveredFramePosition != mLastFramePosition){ //need to update
					long presentationDiff;
					long systemClockUs;
					long framesDiff;
					long currentPositionUs;
					long currentFramePosition;
					systemClockUs = System.nanoTime() / 1000;
					presentationDiff = systemClockUs - getAudioTimestampNanoTime()/1000;
					//ignore to update if really big diff, the timestamp is not trusted then
					if(presentationDiff > MIN_AUDIO_TIMESTAMP_SAMPLE_INTERVAL_US){
						return mDeliveredDSPTime;
					}
					else{
						// Extrapolates from the timestamp: 10,000 us old at 48000 Hz adds 480
						// frames, and the sum is converted to us and then to ms.
						framesDiff = convertDurationUsToFrames(presentationDiff);
						currentFramePosition = getAudioTimestampFramePosition() + framesDiff;
						currentPositionUs = convertFramesToDurationUs(currentFramePosition);
					}

					mDeliveredFramePosition = mLastFramePosition;  //update
					mDeliveredDSPTime = currentPositionUs / 1000;

					// If the estimate strays more than 150 ms from the timer clock, the timer
					// clock wins and replaces the cached estimate.
					if(Math.abs(mDeliveredDSPTime - mDSPTime) > MAX_DIFF * 3 / 4){  //works abnormally
						mDeliveredDSPTime = mDSPTime; //Track to get
						return mDSPTime;
					}
				}

				// Below 100 ms, the timer clock is used instead, and values under 50 ms report 0.
				if (mDeliveredDSPTime < 100) {
					if (mDSPTime < 50) {
						return 0;
					}
					return mDSPTime; //Track to get
				} else
					return mDeliveredDSPTime; //get by interpolation or 0
			}
			else
				return mDSPTime;
		} finally {
			mMutex.unlock();
		}// end of try
	}

	private void setDSPTime()
	{
		long currentPositionUs = 0;
		try {
			mMutex.lock();
			if(null != mAudioTrack) {
				// samples are only collected while playing
				if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
					updatePlaybackPositionParams();
				}

				// Before any offset sample exists, it uses the raw head position; afterwards, it
				// uses the system clock plus the smoothed offset.
				if (mHeadPositionOffsetCnt == 0) {
					currentPositionUs = getHeadPosUs(); //get native frame position
				}
				else {
					long systemClockUs = System.nanoTime() / 1000;
					currentPositionUs = systemClockUs + mSmoothedHeadPositionOffsetUs;
				}

			}
			// Latency is removed only for non-AC3 streams.
			if(!mIsAC3){
				currentPositionUs -= mLatencyTimeUs;		//remove the audio Latency
			}
			mDSPTime = currentPositionUs / 1000;
			if(mDSPTime < 0){
				mDSPTime = 0;
			}
		} finally {
			mMutex.unlock();
		}// end of try
	}

	public long getLatency(long latencyInMillisecond)
	{
		try{
			mMutex.lock();
			long latencyTime = 0;
			if (mGetLatencyMethod != null) {
				if(mAudioTrack != null){
					try{
						// A failing reflective call disables the method for good, so later calls
						// use the fallback.
						latencyTime = (int)mGetLatencyMethod.invoke(mAudioTrack, (Object[]) null);
					}catch(Exception e){
						mGetLatencyMethod = null;
					}
				}
			}
			if (mGetLatencyMethod == null){
				// The argument is used only below API 23 and when positive; otherwise the latency
				// stays 0.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M && latencyInMillisecond > 0){
					latencyTime = latencyInMillisecond;
				}
			}
			// The buffer's own duration is subtracted: 100 ms latency with a 9600-byte stereo
			// 16-bit buffer at 48000 Hz gives 2400 frames, or 50,000 us, leaving 50,000 us.
			mLatencyTimeUs = (latencyTime * 1000) - convertFramesToDurationUs(bytesToFrames(mBufferSize));
			// Check if our audio latency is unknown or negative.  If this is the case, just leave it as 0.
			mLatencyTimeUs = Math.max(mLatencyTimeUs, 0);
			if(mLatencyTimeUs > MAX_AUDIO_LATENCY_US){
				if(voLog.enablePrintLog()) voLog.e(TAG, "Audio latency too large: " + mLatencyTimeUs);
				mLatencyTimeUs = 0;
			}
			return mLatencyTimeUs;
		} finally {
			mMutex.unlock();
		}// end of try
	}

	/**
	 * PCM assumes 2 bytes per sample, so 9600 bytes of stereo audio is 2400 frames; AC3 converts
	 * through the bitrate, and a zero bitrate gives 0 frames.
	 */
	private long bytesToFrames(long numBytes)
	{
		if (mIsAC3) {
			return mAC3Bitrate == 0 ? 0 : (numBytes * 8 * mSampleRate) / (1000 * mAC3Bitrate);
		} else {
			int bytesInSample = 2;
			return numBytes / (bytesInSample * mChannelCnt);
		}
	}

	/**
	 * Treats the buffer as one 1536-frame AC3 frame: 3072 bytes at 48000 Hz gives 768 kbps, which
	 * bytesToFrames maps back to 1536 frames.
	 */
	private static int getAC3Bitrate(int audioBufferSize, int sampleRate) {
		final int EACH_AC3_BUFFER_FRAMES = 1536;
		return (int) ((long) audioBufferSize * 8 * sampleRate / (1000 * EACH_AC3_BUFFER_FRAMES) + 0.5);
	}

	public voAudioDSPClock setAudioTrack(AudioTrack audioTrack)
	{
		try{
			mMutex.lock();
			mAudioTrack = audioTrack;
		}finally {
			mMutex.unlock();
		}
		return this;
	}

	public voAudioDSPClock reconfig(int sampleRate, boolean IsAC3, int size, int channelCount)
	{
		try {
			mMutex.lock();
			mSampleRate = sampleRate;
			mChannelCnt = channelCount;

			// just print the channel count, in case it is changed.
			if(voLog.enablePrintLog()) {
				voLog.i(TAG, "channel count is " + mChannelCnt);
			}
			mIsAC3 = IsAC3;
			mBufferSize = size;
			mAC3Bitrate = getAC3Bitrate(size, sampleRate);
			reset();
			if(voLog.enablePrintLog()) {
				voLog.i(TAG, "mIsAC3==" + mIsAC3);
			}
			// Uses an argument of 0, so only the reflective getLatency can set the latency here.
			getLatency(0);
		} finally{
			mMutex.unlock();
		}

		return this;
	}

	/**
	 * Drops the offset average and timestamp state so that sampling starts over; positions and
	 * wrap counts are kept.
	 */
	public void resetWhenPause()
	{
		try {
			mMutex.lock();
			mSmoothedHeadPositionOffsetUs = 0;
			mHeadPositionOffsetCnt = 0;
			mNextHeadPositionOffsetIndex = 0;
			mLastGetHeadPositionSampleTimeUs = 0;

			mTimeStampAvailable = false;
			mLastGetTimestampSampleTimeUs = 0;	//influence audio delay.
		} finally {
			mMutex.unlock();
		}// end of try

	}

	/**
	 * Takes no lock itself; each caller already holds mMutex.
	 */
	private void reset()
	{
		if(voLog.enablePrintLog()) {
			voLog.i(TAG, "XXX reset");
		}
		mLastHeadPosition = 0;
		mLastRawHeadPosition = 0;
		mHeadWrapCnt = 0;
		mFramePositionWrapCnt = 0;
		mLastFramePosition = 0;
		mDeliveredFramePosition = 0;
		mSystemResumeTimeUs = 0;
		mLatencyTimeUs = 0;
		mLastRawFramePosition = 0;
		mAC3PauseOffset = 0;
		mDSPTime = 0;
		mDeliveredDSPTime = 0;

		resetWhenPause();
	}

	private long getHeadPos()
	{
		long curPlaybackHeadPosition = 0;

		if (mGetPlaybackHeadPosition != null) {
			try {
				// Reads the 32-bit head position as unsigned, so a value such as -16 becomes
				// 0xFFFFFFF0.
				curPlaybackHeadPosition = 0xFFFFFFFFL & (int)mGetPlaybackHeadPosition.invoke(mAudioTrack, (Object[]) null);
			} catch (final Exception e) {
				mGetPlaybackHeadPosition = null;
			}
		}

		//for ac3
		if (mIsAC3 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
			if(mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED){
				mLastHeadPosition = curPlaybackHeadPosition;
			}
			else if(mLastRawHeadPosition > curPlaybackHeadPosition){
				mAC3PauseOffset = mLastHeadPosition;
			}

			mLastRawHeadPosition = curPlaybackHeadPosition;
			curPlaybackHeadPosition += mAC3PauseOffset;

		}

		// For example, 0xFFFFFFF0 followed by 0x10 counts one wrap and returns 0x10 + 2^32.
		if (mLastHeadPosition > curPlaybackHeadPosition) {
			mHeadWrapCnt++;
		}

		mLastHeadPosition = curPlaybackHeadPosition;

		return curPlaybackHeadPosition + (mHeadWrapCnt << 32);
	}

	private long getHeadPosUs()
	{
		// 48000 frames at 48000 Hz gives 1,000,000 us.
		return (getHeadPos() * 1000000 / mSampleRate);
	}

	private void updatePlaybackPositionParams()
	{
		long playbackPositionUs = getHeadPosUs(); //get native frame position
		// A zero position adds no sample and skips the timestamp query.
		if (playbackPositionUs == 0) {
			return;
		}

		long systemClockUs = System.nanoTime() / 1000;
		
		// Samples at most every 30 ms; the average covers slots 0 to count-1, which are the filled
		// slots because the index restarts at 0 whenever the count does.
		if (systemClockUs - mLastGetHeadPositionSampleTimeUs >= MIN_PLAYHEADPOS_OFFSET_SAMPLE_INTERVAL_US) {
			mHeadPositionOffsets[mNextHeadPositionOffsetIndex] = playbackPositionUs - systemClockUs;
			mNextHeadPositionOffsetIndex = (mNextHeadPositionOffsetIndex + 1) % MAX_PLAYHEADPOS_OFFSET_CNT;
			if (mHeadPositionOffsetCnt < MAX_PLAYHEADPOS_OFFSET_CNT) {
				mHeadPositionOffsetCnt++;
			}
			mLastGetHeadPositionSampleTimeUs = systemClockUs;
			// Calculate smoothed headPositionOffset
			mSmoothedHeadPositionOffsetUs = 0;
			for (int i = 0; i < mHeadPositionOffsetCnt; i++) {
				mSmoothedHeadPositionOffsetUs += mHeadPositionOffsets[i];
			}
			mSmoothedHeadPositionOffsetUs = mHeadPositionOffsetCnt > 0 ? mSmoothedHeadPositionOffsetUs / mHeadPositionOffsetCnt
					: mSmoothedHeadPositionOffsetUs;
		}

		// Query the timestamp subsystem if it's been a while.  Only do this if
		// we're *not* on an AC3 device, though.
		if (!mIsAC3 && (systemClockUs - mLastGetTimestampSampleTimeUs >= MIN_AUDIO_TIMESTAMP_SAMPLE_INTERVAL_US)) {

			// The timestamp flag is replaced on every query, so a rejected timestamp disables
			// extrapolation until the next successful check.
			mTimeStampAvailable = getTimestamp();

			if (mTimeStampAvailable) {
				performTimestampAvailableSanityCheck(systemClockUs, playbackPositionUs);
			}

			getLatency(0);
			mLastGetTimestampSampleTimeUs = systemClockUs;
		}
	}

	/**
	 * Rejects the timestamp if it predates the last play call, or if its time or position is more
	 * than 5 s from the clock or the head position.
	 */
	private void performTimestampAvailableSanityCheck(long systemClockUs, long playbackPositionUs)
	{
		long audioTimestampUs = getAudioTimestampNanoTime() / 1000;
		long audioTimestampFramePosition = getAudioTimestampFramePosition();

		if (audioTimestampUs < mSystemResumeTimeUs) {
			mTimeStampAvailable = false;
		} else if (Math.abs(audioTimestampUs - systemClockUs) > MAX_AUDIO_TIMESTAMP_SAMPLE_OFFSET_US) {
			mTimeStampAvailable = false;
		} else if (Math.abs(convertFramesToDurationUs(audioTimestampFramePosition) - playbackPositionUs) > MAX_AUDIO_TIMESTAMP_SAMPLE_OFFSET_US) {
			mTimeStampAvailable = false;
		}
	}

	private  long convertDurationUsToFrames(long durationUs)
	{
		// 10,000 us at 48000 Hz gives 480 frames.
		return durationUs * mSampleRate / 1000000;
	}

	private  long convertFramesToDurationUs(long numFrames)
	{
		return (numFrames * 1000000) / mSampleRate;
	}

	@TargetApi(android.os.Build.VERSION_CODES.KITKAT)
	private boolean getTimestamp()
	{
		boolean isTimeStampAvailable = false;
		// The reported frame position is also wrap-extended: a drop below the previous reading
		// adds one to a count that is applied as count << 32.
		if (Build.VERSION.SDK_INT >= 19 && mAudioTimestamp != null) {
			AudioTimestamp audioTimestamp = (AudioTimestamp) mAudioTimestamp;
			isTimeStampAvailable = mAudioTrack.getTimestamp(audioTimestamp);
			if (isTimeStampAvailable) {
				long curFramePosition = audioTimestamp.framePosition;

				if (mLastRawFramePosition > curFramePosition) {
					mFramePositionWrapCnt++;
				}

				mLastRawFramePosition = curFramePosition;
				mLastFramePosition = curFramePosition + (mFramePositionWrapCnt << 32);
			}
		}

		return isTimeStampAvailable;
	}

	@TargetApi(android.os.Build.VERSION_CODES.KITKAT)
	private long getAudioTimestampNanoTime()
	{
		long ret = 0;

		if (Build.VERSION.SDK_INT >= 19 && mAudioTimestamp != null) {
			AudioTimestamp audioTimestamp = (AudioTimestamp) mAudioTimestamp;
			ret = audioTimestamp.nanoTime;
		}
		return ret;
	}

	@TargetApi(android.os.Build.VERSION_CODES.KITKAT)
    private long getAudioTimestampFramePosition()
	{
		return mLastFramePosition;
	}

}
