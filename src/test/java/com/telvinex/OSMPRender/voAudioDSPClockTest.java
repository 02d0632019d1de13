package com.telvinex.OSMPRender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.function.LongPredicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class voAudioDSPClockTest {

	/** 7680 bytes of 16-bit stereo at 48000 Hz last 40 ms. */
	private static final int BUFFER = 7680;
	/** 96000 bytes are 24000 frames, 500 ms. */
	private static final int WRITTEN = 96000;

	private static AudioTrack track(int latencyMs) {
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 48000, AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT, BUFFER, AudioTrack.MODE_STREAM);
		shadowOf(track).setLatency(latencyMs);
		return track;
	}

	/** A clock in timer mode over the track, which plays and has 500 ms written. */
	private static voAudioDSPClock playing(AudioTrack track, boolean ac3, int bufferSize) {
		voAudioDSPClock clock = new voAudioDSPClock().setAudioTrack(track).reconfig(48000, ac3, bufferSize, 2);
		clock.playAudioTrack();
		track.write(new byte[WRITTEN], 0, WRITTEN);
		clock.startAudioDSPClockTimer();
		return clock;
	}

	/** Waits, a timer period at a time and 3 s at most, until the clock satisfies the test. */
	private static long waitFor(voAudioDSPClock clock, LongPredicate test) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 3000;
		long value = clock.getDSPTimeStamp();
		while (!test.test(value) && System.currentTimeMillis() < deadline) {
			Thread.sleep(35);
			value = clock.getDSPTimeStamp();
		}
		return value;
	}

	@Test
	public void clockFollowsThePlayedAudioLessLatency() throws Exception {
		AudioTrack track = track(100);
		long start = System.currentTimeMillis();
		voAudioDSPClock clock = playing(track, false, BUFFER);

		// 500 ms played, less 100 ms latency net of the 40 ms buffer; it then runs on with time
		long value = waitFor(clock, v -> v > 0);
		assertTrue("clock " + value, value >= 440 && value <= 440 + System.currentTimeMillis() - start);

		clock.stopAudioDSPClockTimer();
		value = clock.getDSPTimeStamp();
		Thread.sleep(150);
		assertEquals(value, clock.getDSPTimeStamp());
	}

	@Test
	public void latencyRules() {
		AudioTrack track = track(100);
		voAudioDSPClock clock = new voAudioDSPClock().setAudioTrack(track).reconfig(48000, false, BUFFER, 2);
		assertEquals(60000, clock.getLatency(0));
		shadowOf(track).setLatency(10);
		assertEquals(0, clock.getLatency(0));
		shadowOf(track).setLatency(6000);
		assertEquals(0, clock.getLatency(0));
	}

	@Test
	public void pauseFlushAndAc3() throws Exception {
		AudioTrack track = track(100);
		voAudioDSPClock clock = playing(track, false, BUFFER);
		waitFor(clock, v -> v > 0);

		// paused without its smoothing samples, the clock rests on the head position
		track.pause();
		clock.resetWhenPause();
		assertEquals(440, waitFor(clock, v -> v == 440));
		Thread.sleep(100);
		assertEquals(440, clock.getDSPTimeStamp());

		// flush: back to 0, and the timer comes back only once the track plays
		clock.flush();
		assertEquals(0, clock.getDSPTimeStamp());
		Thread.sleep(100);
		assertEquals(0, clock.getDSPTimeStamp());
		track.play();
		assertTrue(waitFor(clock, v -> v > 0) > 0);
		clock.stopAudioDSPClockTimer();

		// AC3 keeps the latency in the clock
		AudioTrack ac3Track = track(100);
		voAudioDSPClock ac3 = playing(ac3Track, true, 1792);
		ac3Track.pause();
		ac3.resetWhenPause();
		assertEquals(500, waitFor(ac3, v -> v == 500));
		ac3.stopAudioDSPClockTimer();
	}
}
