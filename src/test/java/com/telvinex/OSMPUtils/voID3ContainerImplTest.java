/*
 * Tests voID3ContainerImpl with a listener whose onGetPos returns mPos and whose onSendID3Event
 * records the event id in hex with the tag's data. Timed tags queued through onRequest are
 * delivered once the main looper has advanced and the reported position has reached their time
 * stamp. Other ids go straight to the listener. A local HTTP server serves the thumbnail playlists
 * that getThumbnailByTime resolves by time.
 */
package com.telvinex.OSMPUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class voID3ContainerImplTest {

	/**
	 * The request id under which these tests queue timed tags.
	 */
	private static final int TIMED_TEXT = 0x02000020;

	private long mPos = 0;
	private final List<String> mDelivered = new ArrayList<String>();

	/**
	 * Size is the string's char count, which equals its UTF-8 byte count only for the ASCII data
	 * used here.
	 */
	private static voOSTimedTag tag(long time, String data) {
		return new voOSTimedTag() {
			public long TimeStamp() {
				return time;
			}

			public byte[] Data() {
				return data.getBytes(StandardCharsets.UTF_8);
			}

			public int Flag() {
				return 0;
			}

			public int Size() {
				return data.length();
			}
		};
	}

	private voID3ContainerImpl newContainer() {
		voID3ContainerImpl container = new voID3ContainerImpl();
		container.setID3Listener(new voCustomerTagWrap.onID3Listener() {
			public long onGetPos() {
				return mPos;
			}

			public int onSendID3Event(int id, int param1, int param2, Object obj) {
				mDelivered.add(Integer.toHexString(id) + " " + (obj instanceof voOSTimedTag ? new String(((voOSTimedTag) obj).Data()) : obj));
				// 42 is returned so the test can see onRequest pass the listener's result through
				// for ids it does not queue.
				return 42;
			}
		});
		return container;
	}

	private void playTo(long pos, long waitMs) {
		mPos = pos;
		// Sets the position the listener reports, then advances the main looper's clock by waitMs,
		// running any checks posted in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(waitMs));
	}

	@Test
	public void timedTagsArriveWhenPlaybackReachesThem() {
		voID3ContainerImpl container = newContainer();
		assertEquals(0, container.onRequest(TIMED_TEXT, 0x01, 0, tag(1000, "first")));
		assertEquals(0, container.onRequest(TIMED_TEXT, 0x01, 0, tag(3000, "second")));
		playTo(0, 0);
		// At position 0 neither tag is due.
		assertEquals(List.of(), mDelivered);
		playTo(1500, 100);
		assertEquals(List.of("2000020 first"), mDelivered);
		playTo(2000, 1500);
		// Position 2000 is still before the tag at 3000, so nothing new arrives.
		assertEquals(1, mDelivered.size());
		playTo(3100, 1000);
		assertEquals(List.of("2000020 first", "2000020 second"), mDelivered);

		assertEquals(42, container.onRequest(7, 1, 2, "other"));
		assertEquals("7 other", mDelivered.get(2));
		// A null tag is accepted and returns 0.
		assertEquals(0, container.onRequest(TIMED_TEXT, 0x01, 0, null));
	}

	@Test
	public void thumbnailPlaylistAnswersByTime() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// short.m3u8 uses LF line endings. The other playlist uses CRLF and holds both a
			// relative and an absolute URI, so both line endings and both URI forms are parsed.
			String body = exchange.getRequestURI().getPath().endsWith("short.m3u8")
					? "#EXTM3U\n#EXTINF:2.5,\na.jpg\n"
					: "#EXTM3U\r\n#EXTINF:4.000,\r\nimg/t0.jpg\r\n#EXTINF:10,Title\r\nhttp://cdn.invalid/t1.jpg\r\n";
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/vod/";
			voID3ContainerImpl container = newContainer();
			container.setSourceUrl(base + "main.m3u8");
			// Flag 0x63 carries an #EXT-X-THUMBS tag naming a playlist relative to the source URL.
			// Its relative entries then resolve against the playlist's own directory, giving base
			// + "thumbs/img/t0.jpg".
			container.onRequest(TIMED_TEXT, 0x63, 0, tag(0, "#EXT-X-THUMBS\nthumbs/list.m3u8\n"));
			long deadline = System.currentTimeMillis() + 10000;
			// The test polls for up to 10 s until the playlist has been fetched.
			while (container.getThumbnailByTime(0).length() == 0 && System.currentTimeMillis() < deadline) {
				Thread.sleep(20);
			}
			assertEquals(base + "thumbs/img/t0.jpg", container.getThumbnailByTime(0));
			// The entries cover 0 to 4000 ms and 4000 to 14000 ms. 2000 falls in the first, 4000
			// starts the second, and 14000 is past the end, giving "".
			assertEquals(base + "thumbs/img/t0.jpg", container.getThumbnailByTime(2000));
			assertEquals("http://cdn.invalid/t1.jpg", container.getThumbnailByTime(4000));
			assertEquals("", container.getThumbnailByTime(14000));

			// a second playlist replaces the first
			container.setThumbnailURL(base + "short.m3u8");
			// The new list is queried without waiting. "a.jpg" resolves against /vod/, and it
			// lasts 2.5 s, so 5000 is past its end.
			assertEquals(base + "a.jpg", container.getThumbnailByTime(2000));
			assertEquals("", container.getThumbnailByTime(5000));
		} finally {
			server.stop(0);
		}
	}
}
