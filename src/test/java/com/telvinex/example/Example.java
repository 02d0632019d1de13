/*
 * Runs the player-side pieces together in one Robolectric Activity and prints what each one
 * reports. Nothing is asserted; the printed lines are the outcome. The view controller is created
 * first because the decoder manager is given it as its view control, and both the subtitle
 * renderer and the video box act on the same surface.
 */
package com.telvinex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvinex.OSMPOutputControl.voOSOutputControlServer;
import com.telvinex.OSMPSubTitle.VOSubtitleRender;
import com.telvinex.OSMPUtils.voLoadJNI;
import com.telvinex.OSMPUtils.voOSRectImpl;
import com.telvinex.OSMPUtils.voOSType;
import com.telvinex.OSMPUtils.voUnifyDecoderManager;
import com.telvinex.OSMPUtils.voVideoViewController;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplayManager;

/**
 * Does a player's part under the host: an Activity with a video surface, the native engine's
 * stand-in, decoder selection, the video box, a subtitle and a wireless display. Run it with
 * mvn -B -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	/**
	 * Formats event parameters: int arrays by content, views by class name, and anything else
	 * through String.valueOf, so null prints as "null".
	 */
	private static String show(Object o) {
		if (o instanceof int[]) {
			return Arrays.toString((int[]) o);
		}
		return o instanceof View ? o.getClass().getSimpleName() : String.valueOf(o);
	}

	@Test
	public void run() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RelativeLayout layout = new RelativeLayout(activity);
		SurfaceView surface = new SurfaceView(activity);
		layout.addView(surface, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		activity.setContentView(layout);
		// The idle lays out the surface; its width and height are read below to size the subtitle
		// rect.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("engine stand-in loaded: " + voLoadJNI.loadOneLibInPath(System.getProperty("stub.lib.dir") + "/"));

		voVideoViewController view = new voVideoViewController();
		view.setViewChangeListener((id, param) -> {
			System.out.println("view event " + id + ": " + show(param));
			return 0;
		});
		view.withContext(activity).withSurfaceView(surface, surface.getHolder());

		voUnifyDecoderManager decoders = new voUnifyDecoderManager();
		decoders.setListener(new voUnifyDecoderManager.onUnifyDecoderListener() {
			public int onUnifyDecoderSetParam(long id, Object param) {
				// %x needs integral arguments, so a parameter that is not an integer type would
				// throw here.
				System.out.printf("decoder param 0x%x: 0x%x%n", id, param);
				return 0;
			}

			public void onUnifyDecoderEvent(int id, int param1, int param2, Object obj) {
				System.out.println("decoder event " + id);
			}
		});
		decoders.setParam(voUnifyDecoderManager.VARSKEY.VARSKEY_CONTEXT, activity);
		decoders.setParam(voUnifyDecoderManager.VARSKEY.VARSKEY_VIEW_CONTROL, view);
		// The same video track code as in the manager test, with the automatic hardware decoder
		// requested.
		decoders.setCodeType(2359296, voOSType.VOOSMP_AV_DECODER_TYPE.VOOSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED.getValue());
		System.out.println("video box set: " + view.setVideoDestBox(new voOSRectImpl(0, 0, 320, 180), 1));

		VOSubtitleRender subtitles = new VOSubtitleRender();
		subtitles.setSurfaceView(surface);
		// One window description, reused for the block and for its line: its rect is in percent of
		// the surface, centred at the bottom with a half-opaque black background.
		String window = "\"window\":{\"rect\":{\"top\":\"80%\",\"left\":\"10%\",\"right\":\"90%\",\"bottom\":\"95%\"},\"ha\":\"center\","
				+ "\"va\":\"bottom\",\"opacity\":0.5,\"color\":\"#000000\",\"edge\":{\"opacity\":0,\"color\":\"#000000\",\"style\":\"none\"}}";
		// the top-level rect is in pixels of the video surface, the windows in percent of it
		int width = surface.getWidth(), height = surface.getHeight();
		// One block holding one line with one white segment; the outer rect is the surface size
		// read above.
		subtitles.render("{\"rect\":{\"top\":\"0\",\"left\":\"0\",\"right\":\"" + width + "\",\"bottom\":\"" + height + "\"},\"blocks\":[{"
				+ window + ",\"lines\":[{" + window + ",\"segments\":[{\"text\":\"Hello from the subtitle\",\"format\":{\"bold\":false,\"italic\":false,"
				+ "\"underline\":false,\"opacity\":1,\"color\":\"#FFFFFF\",\"size\":\"100%\",\"font\":\"default\","
				+ "\"edge\":{\"opacity\":1,\"color\":\"#000000\",\"style\":\"uniform\"}}}]}]}]}");
		// Children that are RelativeLayouts are expected to hold a TextView first. That view is
		// laid out to the surface size and drawn onto a bitmap Canvas whose drawText prints each
		// call instead of drawing.
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			System.out.println("layout holds " + child.getClass().getSimpleName());
			if (child instanceof RelativeLayout) {
				TextView text = (TextView) ((RelativeLayout) child).getChildAt(0);
				text.layout(0, 0, width, height);
				text.draw(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)) {
					@Override
					public void drawText(String s, float x, float y, Paint paint) {
						System.out.printf("subtitle draws \"%s\" at %.0f px, x %.0f, y %.0f in %dx%d%n", s, paint.getTextSize(), x, y, width, height);
					}
				});
			}
		}

		// Display callbacks go through a Handler on the main looper; each idle below runs what was
		// posted there, so the listener sees the add and then the remove.
		voOSOutputControlServer output = new voOSOutputControlServer(activity, new Handler(Looper.getMainLooper()));
		output.setOutputControlListener(new voOSOutputControlServer.onOutputControlListener() {
			public int onSetParam(long id, Object param) {
				System.out.println("output control " + id + ": " + show(param));
				return 0;
			}

			public void onHdmiDisconnect() {
				System.out.println("HDMI disconnected");
			}
		});
		output.startDisplayListener();
		// Adds a display from a Robolectric qualifier string and a name, then removes it;
		// stopDisplayListener ends the listening after both.
		int display = ShadowDisplayManager.addDisplay("w640dp-h360dp", "Cast, type WIFI, screen");
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDisplayManager.removeDisplay(display);
		shadowOf(Looper.getMainLooper()).idle();
		output.stopDisplayListener();
	}
}
