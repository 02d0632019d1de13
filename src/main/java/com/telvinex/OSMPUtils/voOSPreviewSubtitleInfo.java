/*
 * Mutable pair of subtitle sample text and an Android View, set and read through plain setters and
 * getters.
 */
package com.telvinex.OSMPUtils;

import android.view.View;

public class voOSPreviewSubtitleInfo {
	private String mSampleText;
	private View mView;

	public String getSampleText() {
		return mSampleText;
	}

	public void setSampleText(String sampleText) {
		this.mSampleText = sampleText;
	}

	public View getView() {
		return mView;
	}

	public void setView(View view) {
		this.mView = view;
	}

}
