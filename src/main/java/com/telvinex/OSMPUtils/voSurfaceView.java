package com.telvinex.OSMPUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

/**
 * A video SurfaceView that an app may name in its layout. A texture view tied to it with
 * addRelevanceTextureView follows its visibility.
 */
public class voSurfaceView extends SurfaceView {

	private static final String TAG = "@@@voSurfaceView";
	private View mRelevanceView = null;

	public voSurfaceView(Context context) {
		super(context);
	}

	public voSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addRelevanceTextureView(View view) {
		mRelevanceView = view;
		if (mRelevanceView != null) {
			mRelevanceView.setVisibility(getVisibility());
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (mRelevanceView != null) {
			if (voLog.enablePrintLog()) {
				voLog.i(TAG, "Relevance view visibility %d", visibility);
			}
			mRelevanceView.setVisibility(visibility);
		}
	}
}
