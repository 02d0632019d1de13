/*
 * drawString, drawIcon and clean store what to show and then call invalidate. onDraw draws it
 * inside the video area, centred in the view. Setting the text clears the icon and setting the
 * icon clears the text, so at most one is drawn, and clean clears both.
 */
package com.telvinex.OSMPUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Full-size overlay over the video view that shows the licence text on a dark band, or a plain
 * placeholder icon (one solid square) in the top right corner of the video area.
 */
public class voLicenseDisplayRender extends View {

	private static final String TAG = "@@@voLicenseDisplayRender";
	private static final int BAND_COLOR = 0xB0000000;
	private static final int ICON_COLOR = 0xFFE53935;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String mText = null;
	private boolean mShowIcon = false;
	/**
	 * Used only while the view itself reports zero width or height.
	 */
	private int mLayoutWidth;
	private int mLayoutHeight;
	private int mVideoWidth;
	private int mVideoHeight;

	public voLicenseDisplayRender(Context context) {
		super(context);
	}

	public void drawString(String text, int videoWidth, int videoHeight) {
		mText = text;
		mShowIcon = false;
		mVideoWidth = videoWidth;
		mVideoHeight = videoHeight;
		invalidate();
	}

	public void drawIcon(int layoutWidth, int layoutHeight, int videoWidth, int videoHeight) {
		mText = null;
		mShowIcon = true;
		mLayoutWidth = layoutWidth;
		mLayoutHeight = layoutHeight;
		mVideoWidth = videoWidth;
		mVideoHeight = videoHeight;
		invalidate();
	}

	public void onScreenOrVideoSizeChanged(int screenWidth, int screenHeight, int videoWidth, int videoHeight) {
		if (voLog.enablePrintLog()) {
			voLog.i(TAG, "size changed, screen %dx%d, video %dx%d", screenWidth, screenHeight, videoWidth, videoHeight);
		}
		mLayoutWidth = screenWidth;
		mLayoutHeight = screenHeight;
		mVideoWidth = videoWidth;
		mVideoHeight = videoHeight;
		invalidate();
	}

	public void clean() {
		mText = null;
		mShowIcon = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// For example, a 1920x1080 view with a 1280x720 video gives left 320 and top 180. A video
		// size of zero or less makes the video area fill the layout, and a video larger than the
		// layout is clamped to it.
		int layoutWidth = getWidth() > 0 ? getWidth() : mLayoutWidth;
		int layoutHeight = getHeight() > 0 ? getHeight() : mLayoutHeight;
		int videoWidth = mVideoWidth > 0 ? Math.min(mVideoWidth, layoutWidth) : layoutWidth;
		int videoHeight = mVideoHeight > 0 ? Math.min(mVideoHeight, layoutHeight) : layoutHeight;
		// the video is centred in the layout
		int left = (layoutWidth - videoWidth) / 2;
		int top = (layoutHeight - videoHeight) / 2;

		if (mText != null && mText.length() > 0) {
			// For a video 720 high, 720 / 20 gives 36 by integer division. The band then runs from
			// 72 above the video's bottom edge down to that edge, with the baseline 48.6 below the
			// band top.
			float textSize = Math.max(12, videoHeight / 20);
			mPaint.setTextSize(textSize);
			mPaint.setStyle(Paint.Style.FILL);
			float bandTop = top + videoHeight - textSize * 2;
			mPaint.setColor(BAND_COLOR);
			canvas.drawRect(left, bandTop, left + videoWidth, top + videoHeight, mPaint);
			mPaint.setColor(Color.WHITE);
			mPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(mText, left + videoWidth / 2f, bandTop + textSize * 1.35f, mPaint);
		} else if (mShowIcon) {
			// For a 1280x720 video at left 320 and top 180, size is 90 and margin is 22, so the
			// square spans x 1488 to 1578 and y 202 to 292.
			int size = Math.max(8, Math.min(videoWidth, videoHeight) / 8);
			int margin = size / 4;
			mPaint.setColor(ICON_COLOR);
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawRect(left + videoWidth - margin - size, top + margin, left + videoWidth - margin, top + margin + size, mPaint);
		}
	}
}
