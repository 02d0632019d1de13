/*
 * Builds Parcels by hand and feeds them to the engine data parsers, so each write sequence below
 * fixes the field order and types a parser expects. A change in a parser's read order must be
 * mirrored here. Each test also checks that a null Parcel is rejected, with null from the static
 * parsers and false from the instance ones.
 */
package com.telvinex.OSMPUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Engine data read from Parcels written in the order each parser reads.
 */
@RunWith(RobolectricTestRunner.class)
public class voOSRectImplTest {

	@Test
	public void rectIsReadFromParcel() {
		Parcel p = Parcel.obtain();
		// Written as left, top, right, bottom, matching the getters checked below.
		p.writeInt(1);
		p.writeInt(2);
		p.writeInt(641);
		p.writeInt(362);
		voOSRectImpl r = voOSRectImpl.parse(p);
		assertEquals(1, r.Left());
		assertEquals(2, r.Top());
		assertEquals(641, r.Right());
		assertEquals(362, r.Bottom());
		assertNull(voOSRectImpl.parse(null));
	}

	@Test
	public void ioFailedDescIsReadWithAndWithoutPayload() {
		Parcel p = Parcel.obtain();
		p.writeInt(1);
		p.writeString("404 Not Found");
		p.writeString("http://127.0.0.1/a.ts");
		// The payload length comes before the bytes; the three bytes written after it come back
		// unchanged as the response payload.
		p.writeInt(3);
		p.writeByteArray(new byte[] {7, 8, 9});
		voOSIOFailedDescImpl d = new voOSIOFailedDescImpl();
		assertTrue(d.parse(p));
		assertEquals(voOSIOFailedDesc.VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON.valueOf(1), d.getReason());
		assertEquals("404 Not Found", d.getResponse());
		assertEquals("http://127.0.0.1/a.ts", d.getURL());
		assertArrayEquals(new byte[] {7, 8, 9}, d.getResponsePayload());

		// Second case: a null response string and a zero length give null for both response and
		// payload, so a zero length means no payload rather than an empty array.
		p = Parcel.obtain();
		p.writeInt(2);
		p.writeString(null);
		p.writeString("u");
		p.writeInt(0);
		assertTrue(d.parse(p));
		assertNull(d.getResponsePayload());
		assertNull(d.getResponse());
		assertFalse(d.parse(null));
	}

	@Test
	public void playlistDataIsReadFromParcel() {
		Parcel p = Parcel.obtain();
		p.writeString("http://h/");
		p.writeString("http://h/a.m3u8");
		p.writeString("http://h/b.m3u8");
		// Data size precedes the data array, and getDataSize reports this written value, 2.
		p.writeInt(2);
		p.writeByteArray(new byte[] {'#', 'E'});
		p.writeInt(voOSType.VOOSMP_SRC_PLAYLIST_TYPE.VOOSMP_SRC_PLAYLIST_TYPE_MEDIA.getValue());
		// 99 matches no streaming error code, so getErrorType falls back to
		// VOOSMP_STREAMING_ERROR_MAX, while the raw code -7 is kept as written.
		p.writeInt(99);
		p.writeInt(-7);
		voOSPlaylistDataImpl d = new voOSPlaylistDataImpl();
		assertTrue(d.parse(p));
		assertEquals("http://h/", d.getSZRootUrl());
		assertEquals("http://h/a.m3u8", d.getSZUrl());
		assertEquals("http://h/b.m3u8", d.getSZNewUrl());
		assertArrayEquals(new byte[] {'#', 'E'}, d.getData());
		assertEquals(2, d.getDataSize());
		assertEquals(voOSType.VOOSMP_SRC_PLAYLIST_TYPE.VOOSMP_SRC_PLAYLIST_TYPE_MEDIA, d.getPlaylistType());
		assertEquals(voOSType.VOOSMP_STREAMING_ERROR_TYPE.VOOSMP_STREAMING_ERROR_MAX, d.getErrorType());
		assertEquals(-7, d.getErrorCode());
		assertFalse(d.parse(null));
	}

	@Test
	public void sessionDataDropsPartialTrailingEntry() {
		Parcel p = Parcel.obtain();
		// Six strings make one full entry of four (id, value, URI, language) plus two leftovers;
		// the parser drops the incomplete tail, so the count is 1.
		for (String s : new String[] {"id1", "v1", "uri1", "en", "id2", "v2"}) {
			p.writeString(s);
		}
		voOSSessionDataImpl d = voOSSessionDataImpl.parse(p);
		assertEquals(1, d.getCount());
		assertEquals("id1", d.getDataID(0));
		assertEquals("v1", d.getValue(0));
		assertEquals("uri1", d.getURI(0));
		assertEquals("en", d.getLanguage(0));
		assertNull(voOSSessionDataImpl.parse(null));
	}
}
