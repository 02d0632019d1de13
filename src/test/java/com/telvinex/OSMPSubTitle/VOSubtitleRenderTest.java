/*
 * Tests VOSubtitleRender on a SurfaceView inside an Activity's RelativeLayout. Subtitles built by
 * VOSubTitleJsonParserTest.subtitle are rendered. The test then finds the RelativeLayout window
 * the render added next to the surface, lays out its TextView at 640x360 and draws it into a
 * RecordingCanvas. It checks the drawn text, typefaces, bitmaps and window visibility, then covers
 * deposited and withdrawn images, a move of the surface to another layout, reset and preview.
 */
package com.telvinex.OSMPSubTitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvinex.OSMPSubTitle.DataObject.ImageStore;
import com.telvinex.OSMPSubTitle.DataObject.VOSubtitleInfo;
import com.telvinex.OSMPUtils.voOSType;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VOSubtitleRenderTest {

	/**
	 * A subtitle with no blocks; rendering it hides the window unless a preview is showing.
	 */
	private static final String EMPTY = "{\"rect\":{\"top\":\"0\",\"left\":\"0\",\"right\":\"640\",\"bottom\":\"360\"},\"blocks\":[]}";

	/** Records the text, its typeface, the pictures drawn and the text drawn at size 0 or off the view. */
	static class RecordingCanvas extends Canvas {
		final List<String> texts = new ArrayList<String>();
		final List<Typeface> faces = new ArrayList<Typeface>();
		int bitmaps = 0;
		int unseen = 0;

		RecordingCanvas() {
			super(Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
			// A text is counted unseen when its size is zero or its baseline point falls outside
			// the 640x360 canvas. y is exclusive at 0 and inclusive at the height because it is
			// the baseline.
			if (paint.getTextSize() <= 0 || x < 0 || x >= getWidth() || y <= 0 || y > getHeight()) {
				unseen++;
			}
			// One typeface is recorded per drawText call, so faces.get(0) belongs to the first
			// segment drawn.
			faces.add(paint.getTypeface());
		}

		@Override
		public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
			bitmaps++;
		}
	}

	/** A 640x360 SurfaceView in the RelativeLayout of an Activity. */
	private static SurfaceView surfaceInActivity() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RelativeLayout layout = new RelativeLayout(activity);
		SurfaceView surface = new SurfaceView(activity);
		layout.addView(surface, new RelativeLayout.LayoutParams(640, 360));
		activity.setContentView(layout);
		// Idling runs the pending main-looper work so the layout is attached before the render
		// looks for the surface's parent.
		shadowOf(Looper.getMainLooper()).idle();
		return surface;
	}

	/** The subtitle window the render added to the layout. */
	private static RelativeLayout window(ViewGroup layout) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			// The first RelativeLayout child is taken as the window; the surface is a SurfaceView
			// and is never matched.
			if (layout.getChildAt(i) instanceof RelativeLayout) {
				return (RelativeLayout) layout.getChildAt(i);
			}
		}
		return null;
	}

	private static RecordingCanvas draw(ViewGroup layout) {
		RelativeLayout window = window(layout);
		TextView text = null;
		for (int i = 0; i < window.getChildCount(); i++) {
			if (window.getChildAt(i) instanceof TextView) {
				// If there are several TextView children, the last one is drawn.
				text = (TextView) window.getChildAt(i);
			}
		}
		// Gives the TextView the same 640x360 bounds as the canvas before it draws.
		text.layout(0, 0, 640, 360);
		RecordingCanvas canvas = new RecordingCanvas();
		text.draw(canvas);
		return canvas;
	}

	private static String joined(RecordingCanvas canvas) {
		return String.join("", canvas.texts);
	}

	@Test
	public void rendersSubtitlesOverTheSurface() {
		SurfaceView surface = surfaceInActivity();
		RelativeLayout layout = (RelativeLayout) surface.getParent();
		Activity activity = (Activity) surface.getContext();

		VOSubtitleRender render = new VOSubtitleRender();
		render.setSurfaceView(surface);
		// With a space trim, "  Hello " is drawn as "Hello".
		render.setSubtitleTrim(" ");
		render.render(VOSubTitleJsonParserTest.subtitle("  Hello ", "world", "5"));
		RelativeLayout window = window(layout);
		assertNotNull(window);
		assertEquals(View.VISIBLE, window.getVisibility());
		RecordingCanvas canvas = draw(layout);
		assertTrue(joined(canvas), joined(canvas).contains("Hello"));
		assertTrue(joined(canvas).contains("world"));
		assertTrue(joined(canvas).contains("second block"));
		assertEquals(0, canvas.unseen);
		// Image id 5 has not been deposited yet, so no bitmap is drawn.
		assertEquals(0, canvas.bitmaps);

		Typeface monospaceBold = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD);
		// Before setTypeface, the first face is not bold monospace. After MONOSPACE is set, the
		// bold first segment is drawn in its bold variant.
		assertNotEquals(monospaceBold, canvas.faces.get(0));
		render.setTypeface(Typeface.MONOSPACE);
		assertEquals(monospaceBold, draw(layout).faces.get(0));

		render.render(EMPTY);
		// The window stays in the layout but is hidden.
		assertEquals(View.INVISIBLE, window.getVisibility());

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Stores the 8x8 PNG under id 5, the id the subtitle's image refers to.
		render.deposit(5, voOSType.VOOSMP_IMAGE_TYPE.VOOSMP_IMAGE_PNG.getValue(), 8, 8, png.size(), png.toByteArray());
		render.render(VOSubTitleJsonParserTest.subtitle("Hello", "world", "5"));
		assertEquals(View.VISIBLE, window.getVisibility());
		assertEquals(1, draw(layout).bitmaps);
		// an image with no descriptor is drawn centred at its own size
		VOSubTitleJsonParser parser = new VOSubTitleJsonParser();
		parser.mImageStores.put("5", new ImageStore(5, 8, 8, png.size(), voOSType.VOOSMP_IMAGE_TYPE.VOOSMP_IMAGE_PNG.getValue(), png.toByteArray()));
		VOSubtitleInfo info = parser.parseObj2SubtitleInfo(VOSubTitleJsonParserTest.subtitle("Hello", "world", "5"));
		// Clearing the descriptor after parsing and passing the info to handleRawData tests an
		// image that has no rectangle.
		info.subtitleEntryList.get(0).subtitleDispInfo.imageInfo.get(0).imageInfoDescriptor = null;
		render.handleRawData(info);
		assertEquals(1, draw(layout).bitmaps);
		// After withdraw(5) the image is no longer found, so the next render draws no bitmap.
		render.withdraw(5);
		render.render(VOSubTitleJsonParserTest.subtitle("Hello", "world", "5"));
		assertEquals(0, draw(layout).bitmaps);

		// the surface moves to another layout: the window follows it
		LinearLayout other = new LinearLayout(activity);
		layout.removeView(surface);
		other.addView(surface);
		layout.addView(other);
		// The surface now sits in a LinearLayout nested in the old layout; after
		// checkLayoutChanged the next render puts the window in that new parent.
		render.checkLayoutChanged();
		render.render(VOSubTitleJsonParserTest.subtitle("Moved", "on", "5"));
		assertNotNull(window(other));
		assertTrue(joined(draw(other)).contains("Moved"));

		render.reset();
		// reset hides the window in its new parent.
		assertEquals(View.INVISIBLE, window(other).getVisibility());
		// a redraw that comes before the window is hidden draws nothing
		assertEquals(0, draw(other).texts.size());
	}

	@Test
	public void previewShowsASample() {
		SurfaceView surface = surfaceInActivity();
		RelativeLayout layout = (RelativeLayout) surface.getParent();

		VOSubtitleRender render = new VOSubtitleRender();
		// previewSubtitle returns 0 and shows the sample straight away, with no render call.
		assertEquals(0, render.previewSubtitle(VOSubTitleJsonParserTest.subtitle("Sample", "text", "5"), surface));
		assertEquals(View.VISIBLE, window(layout).getVisibility());
		assertTrue(joined(draw(layout)).contains("Sample"));
		// preview stays up when an empty subtitle arrives
		render.render(EMPTY);
		assertFalse(window(layout).getVisibility() == View.INVISIBLE);
	}
}
