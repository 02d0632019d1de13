package com.telvinex.OSMPUtils;

import android.content.Context;
import android.view.TextureView;

/**
 * The second video view that carries the video while the first one is exchanged.
 */
public class voTextureView extends TextureView {

	public voTextureView(Context context) {
		super(context);
	}
}
