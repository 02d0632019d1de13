/*
 * Drives voUnifyDecoderManager with a device white-list file and a view controller, and records
 * what it asks of its listener. Each decoder parameter is logged as id and value in hex, and each
 * event by its number. Only view events with id 22 are kept, as render types. An automatic
 * hardware video request becomes a MediaCodec choice with render type 6 when this device's
 * white-list entry says mediacodec; when the entry says none, it becomes one event instead.
 */
package com.telvinex.OSMPUtils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class voUnifyDecoderManagerTest {

	/**
	 * Track codes passed to setCodeType; in the logs the video one leads to ids with the 24ffff
	 * prefix and the audio one to 23ffff.
	 */
	private static final int VIDEO = 2359296;
	private static final int AUDIO = 2293760;

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private final List<String> mDecoder = new ArrayList<String>();
	private final List<Object> mRenderTypes = new ArrayList<Object>();

	/**
	 * Writes a white list with a non-matching first entry and a second entry for this runtime's
	 * Build.MODEL and Build.VERSION.RELEASE, so the second entry's codec solution is the one for
	 * this device.
	 */
	private String whiteList(String codecSolution) throws Exception {
		File f = mFolder.newFile();
		try (FileWriter w = new FileWriter(f)) {
			w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<devices>\n"
					+ "<item><model>other</model><release>1</release><platform></platform><codecsolution>none</codecsolution></item>\n"
					+ "<item><model>" + Build.MODEL + "</model><release>" + Build.VERSION.RELEASE
					+ "</release><platform></platform><codecsolution>" + codecSolution + "</codecsolution></item>\n</devices>\n");
		}
		return f.getPath();
	}

	private voUnifyDecoderManager newManager() {
		voVideoViewController controller = new voVideoViewController();
		// Only view event 22 is recorded; the tests read its parameter as the chosen render type.
		controller.setViewChangeListener((id, param) -> {
			if (id == 22L) {
				mRenderTypes.add(param);
			}
			return 0;
		});
		voUnifyDecoderManager manager = new voUnifyDecoderManager();
		manager.setListener(new voUnifyDecoderManager.onUnifyDecoderListener() {
			@Override
			public int onUnifyDecoderSetParam(long lPID, Object pParam) {
				// The cast assumes every decoder parameter value is an Integer; any other type
				// would throw here.
				mDecoder.add(Long.toHexString(lPID) + ":" + Integer.toHexString((Integer) pParam));
				return 0;
			}

			@Override
			public void onUnifyDecoderEvent(int nEventID, int nParam1, int nParam2, Object pObj) {
				mDecoder.add("event " + nEventID);
			}
		});
		Context ctx = RuntimeEnvironment.getApplication();
		manager.setParam(voUnifyDecoderManager.VARSKEY.VARSKEY_CONTEXT, ctx);
		manager.setParam(voUnifyDecoderManager.VARSKEY.VARSKEY_VIEW_CONTROL, controller);
		return manager;
	}

	private static String video(voOSType.VOOSMP_AV_DECODER_TYPE type) {
		// Expected log entry for a video decoder choice: the type code is shifted into the upper
		// 16 bits, so a code of 3 is logged as 30000.
		return "24ffff:" + Integer.toHexString(type.getValue() << 16);
	}

	@Test
	public void hardwareRequestFollowsTheWhiteList() throws Exception {
		voUnifyDecoderManager manager = newManager();
		assertEquals(0, manager.setSmoothBAWhiteListFile(whiteList("mediacodec")));
		manager.setCodeType(VIDEO, voOSType.VOOSMP_AV_DECODER_TYPE.VOOSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED.getValue());
		assertEquals(List.of(video(voOSType.VOOSMP_AV_DECODER_TYPE.VOOSMP_DEC_VIDEO_MEDIACODEC)), mDecoder);
		assertEquals(List.of(6), mRenderTypes);

		mDecoder.clear();
		mRenderTypes.clear();
		manager = newManager();
		manager.setSmoothBAWhiteListFile(whiteList("none"));
		manager.setCodeType(VIDEO, voOSType.VOOSMP_AV_DECODER_TYPE.VOOSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED.getValue());
		// With none, no decoder parameter and no render type are sent; the manager raises this
		// single event instead.
		assertEquals(List.of("event -2147483632"), mDecoder);
		assertEquals(List.of(), mRenderTypes);

		// A missing white-list file returns this error code rather than throwing.
		assertEquals(-2147483640, manager.setSmoothBAWhiteListFile(mFolder.getRoot() + "/missing.xml"));
	}

	@Test
	public void softwareAndAudioRequests() {
		voUnifyDecoderManager manager = newManager();
		manager.setCodeType(VIDEO, voOSType.VOOSMP_AV_DECODER_TYPE.VOOSMP_DEC_VIDEO_SW.getValue());
		manager.setCodeType(AUDIO, voOSType.VOOSMP_AV_DECODER_TYPE.VOOSMP_DEC_AUDIO_IOMX.getValue());
		// The audio request asked for IOMX, yet MediaCodec is what gets set, and its code is not
		// shifted as the video one is; only the video choice yields a render type, 3.
		assertEquals(List.of(video(voOSType.VOOSMP_AV_DECODER_TYPE.VOOSMP_DEC_VIDEO_SW),
				"23ffff:" + Integer.toHexString(voOSType.VOOSMP_AV_DECODER_TYPE.VOOSMP_DEC_AUDIO_MEDIACODEC.getValue())), mDecoder);
		assertEquals(List.of(3), mRenderTypes);
	}
}
