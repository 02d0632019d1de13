/*
 * Plain JUnit checks, run without Robolectric, on the public enum types. valueOf round-trips every
 * image type through its value and maps unknown codes such as -5, 1234 or -1 to the type's MAX.
 * Decoder type codes must be distinct and fit in 16 bits.
 */
package com.telvinex.OSMPUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class voOSTypeTest {

	@Test
	public void valueOfFindsKnownCodesAndFallsBackToMax() {
		for (voOSType.VOOSMP_IMAGE_TYPE t : voOSType.VOOSMP_IMAGE_TYPE.values()) {
			assertEquals(t, voOSType.VOOSMP_IMAGE_TYPE.valueOf(t.getValue()));
		}
		assertEquals(voOSType.VOOSMP_IMAGE_TYPE.VOOSMP_IMAGE_MAX, voOSType.VOOSMP_IMAGE_TYPE.valueOf(-5));
		assertEquals(voOSType.VOOSMP_SRC_PLAYLIST_TYPE.VOOSMP_SRC_PLAYLIST_TYPE_MEDIA,
				voOSType.VOOSMP_SRC_PLAYLIST_TYPE.valueOf(voOSType.VOOSMP_SRC_PLAYLIST_TYPE.VOOSMP_SRC_PLAYLIST_TYPE_MEDIA.getValue()));
		assertEquals(voOSType.VOOSMP_STREAMING_ERROR_TYPE.VOOSMP_STREAMING_ERROR_MAX, voOSType.VOOSMP_STREAMING_ERROR_TYPE.valueOf(1234));
		assertEquals(voOSIOFailedDesc.VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON.VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON_MAX,
				voOSIOFailedDesc.VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON.valueOf(-1));
	}

	@Test
	public void decoderTypesKeepVideoAndAudioApartInSixteenBits() {
		java.util.Set<Integer> seen = new java.util.HashSet<Integer>();
		for (voOSType.VOOSMP_AV_DECODER_TYPE t : voOSType.VOOSMP_AV_DECODER_TYPE.values()) {
			// MAX is left out of the uniqueness and range checks.
			if (t != voOSType.VOOSMP_AV_DECODER_TYPE.VOOSMP_DEC_MAX) {
				assertEquals(true, seen.add(t.getValue()));
				// Shifting left 16 and then unsigned right 16 keeps only the low 16 bits, so
				// equality holds only for 0..65535. For example, 0x12345 becomes 0x2345 and fails,
				// and any negative value fails too.
				assertEquals(t.getValue(), (t.getValue() << 16) >>> 16);
			}
		}
		assertNotEquals(voOSType.VOOSMP_AV_DECODER_TYPE.VOOSMP_DEC_VIDEO_SW.getValue(),
				voOSType.VOOSMP_AV_DECODER_TYPE.VOOSMP_DEC_AUDIO_SW.getValue());
	}
}
