/*
 * Exercises voVideoViewController inside a Robolectric Activity. Every view-change event is
 * appended to mEvents as an id and parameter pair. lastParam returns the latest parameter for an
 * id, or null if none came. The tests cover attaching a surface, sizing the video box, forwarding
 * params, GL rendering, a second texture view, a licence overlay, and that teardown leaves no
 * surface callbacks and no later events.
 */
package com.telvinex.OSMPUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class voVideoViewControllerTest {

	final List<Object[]> mEvents = new ArrayList<Object[]>();
	Activity mActivity;
	RelativeLayout mLayout;

	/** An Activity whose RelativeLayout holds the given video view, laid out. */
	<T extends SurfaceView> T showInActivity(T view) {
		mLayout = new RelativeLayout(mActivity);
		mLayout.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mActivity.setContentView(mLayout);
		// Idling the main looper runs the pending layout, so the views have a size before the
		// controller is attached.
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	voVideoViewController newController() {
		voVideoViewController controller = new voVideoViewController();
		controller.setViewChangeListener((id, param) -> {
			mEvents.add(new Object[] {id, param});
			return 0;
		});
		return controller;
	}

	Object lastParam(long id) {
		Object found = null;
		for (Object[] e : mEvents) {
			// Every event is scanned, so a later event with the same id replaces an earlier one.
			if ((Long) e[0] == id) {
				found = e[1];
			}
		}
		return found;
	}

	int childrenOf(Class<?> type) {
		int n = 0;
		for (int i = 0; i < mLayout.getChildCount(); i++) {
			// Counts only direct children of mLayout, not views nested deeper.
			n += type.isInstance(mLayout.getChildAt(i)) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void controlsTheVideoViewAndLeavesNoCallbacks() {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		SurfaceView view = showInActivity(new SurfaceView(mActivity));
		voVideoViewController controller = newController().withContext(mActivity).withSurfaceView(view, view.getHolder());
		// Attaching reports the surface under event 69649 and places exactly one voLayoutAdapter
		// in the layout.
		assertSame(view, lastParam(69649L));
		assertEquals(1, childrenOf(voVideoViewController.voLayoutAdapter.class));

		assertTrue(controller.setVideoDestBox(new voOSRectImpl(0, 0, 320, 180), 7));
		assertEquals(320, view.getLayoutParams().width);
		assertEquals(180, view.getLayoutParams().height);
		// Event 65571 is held back until the surface really changes size. Only after the callbacks
		// below run does it carry 7, the second argument given to setVideoDestBox.
		assertEquals(null, lastParam(65571L));
		for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceChanged(view.getHolder(), 0, 320, 180);
		}
		assertEquals(7, lastParam(65571L));
		// A box whose left equals its right has zero width and is refused.
		assertFalse(controller.setVideoDestBox(new voOSRectImpl(10, 0, 10, 180), 8));

		// SetParam forwards its id and value unchanged as a view event.
		controller.SetParam(15, 2);
		assertEquals(2, lastParam(15L));
		controller.SetParam(10498, 1);
		assertEquals(1, lastParam(10498L));

		controller.stop();
		controller.reset();
		controller.destroy();
		// After destroy no surface callbacks remain, and later SetParam calls emit no events.
		assertTrue(shadowOf(view).getFakeSurfaceHolder().getCallbacks().isEmpty());
		int before = mEvents.size();
		controller.SetParam(15, 1);
		controller.SetParam(4135, 1);
		assertEquals(before, mEvents.size());
	}

	@Test
	public void glRenderTypeAndSecondTextureView() {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		voSurfaceView view = showInActivity(new voSurfaceView(mActivity));
		voVideoViewController controller = newController().withContext(mActivity.getApplicationContext()).withSurfaceView(view, view.getHolder());

		// Render type 3 adds a GLSurfaceView as the second child and moves the video view aside by
		// translation; type 1 hides the GL view and sets the translation back to 0.
		controller.setRenderType(3);
		assertEquals(3, lastParam(22L));
		assertTrue(mLayout.getChildAt(1) instanceof GLSurfaceView);
		GLSurfaceView gl = (GLSurfaceView) mLayout.getChildAt(1);
		assertNotEquals(0f, view.getTranslationX());
		controller.setRenderType(1);
		assertEquals(View.INVISIBLE, gl.getVisibility());
		assertEquals(0f, view.getTranslationX(), 0f);
		// shown again, the attached GL view covers the video view once more
		controller.setRenderType(3);
		assertEquals(View.VISIBLE, gl.getVisibility());
		assertNotEquals(0f, view.getTranslationX());
		controller.setRenderType(1);

		controller.addSecondTextureView();
		// The idle lets any posted work finish before the children are counted; the new texture
		// view starts fully transparent.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, childrenOf(voTextureView.class));
		voTextureView second = null;
		for (int i = 0; i < mLayout.getChildCount(); i++) {
			if (mLayout.getChildAt(i) instanceof voTextureView) {
				second = (voTextureView) mLayout.getChildAt(i);
			}
		}
		assertEquals(0f, second.getAlpha(), 0f);
		// Message 42 with arg1 2 switches to the second view: it is reported under 69649 and made
		// opaque.
		controller.handleExternalMessage(Message.obtain(null, 42, 2, 0));
		assertSame(second, lastParam(69649L));
		assertEquals(1f, second.getAlpha(), 0f);

		// Hiding the video view hides the second view along with it.
		view.setVisibility(View.GONE);
		assertEquals(View.GONE, second.getVisibility());
		controller.destroy();
	}

	/** Records what the overlay draws. */
	static class RecordingCanvas extends Canvas {
		final List<String> drawn = new ArrayList<String>();

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			// The paint colour is recorded in hex as ARGB, so the tests can check both what is
			// drawn and its colour.
			drawn.add("text " + text + " " + Integer.toHexString(paint.getColor()));
		}

		@Override
		public void drawRect(float left, float top, float right, float bottom, Paint paint) {
			drawn.add("rect " + Integer.toHexString(paint.getColor()));
		}
	}

	List<String> draw(voLicenseDisplayRender render) {
		RecordingCanvas canvas = new RecordingCanvas();
		render.onDraw(canvas);
		return canvas.drawn;
	}

	voLicenseDisplayRender overlay() {
		assertEquals(1, childrenOf(voLicenseDisplayRender.class));
		// The overlay must be the only voLicenseDisplayRender and the layout's last child, so it
		// draws above the video.
		return (voLicenseDisplayRender) mLayout.getChildAt(mLayout.getChildCount() - 1);
	}

	@Test
	public void licenceTextThenIconOverTheVideo() {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		SurfaceView view = showInActivity(new SurfaceView(mActivity));
		voVideoViewController controller = newController().withContext(mActivity).withSurfaceView(view, view.getHolder());

		// Message 46 with arg1 0 shows the text in white over a translucent black box. arg1 1
		// switches to a red rectangle, and any other arg1, 9 here, leaves the overlay as it was.
		controller.handleExternalMessage(Message.obtain(null, 46, 0, 0, "Trial licence"));
		voLicenseDisplayRender render = overlay();
		assertEquals(List.of("rect b0000000", "text Trial licence ffffffff"), draw(render));

		controller.handleExternalMessage(Message.obtain(null, 46, 1, 0, null));
		assertSame(render, overlay());
		assertEquals(List.of("rect ffe53935"), draw(render));

		controller.handleExternalMessage(Message.obtain(null, 46, 9, 0, "other"));
		assertSame(render, overlay());
		assertEquals(List.of("rect ffe53935"), draw(render));

		controller.stop();
		// After stop the overlay draws nothing at all.
		assertEquals(List.of(), draw(render));
	}
}
