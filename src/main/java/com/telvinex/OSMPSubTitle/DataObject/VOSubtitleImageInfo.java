package com.telvinex.OSMPSubTitle.DataObject;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A subtitle image: its descriptor and its picture, decoded once on first use.
 */
public class VOSubtitleImageInfo {
	public VOSubtitleImageInfoDescriptor imageInfoDescriptor = new VOSubtitleImageInfoDescriptor();
	public VOSubtitleImageInfoData imageData = null;
	private Bitmap mBitmap = null;
	private boolean mDecoded = false;

	/**
	 * @return the decoded picture, or null when there is none or it does not decode
	 */
	public Bitmap getBitmap() {
		if (!mDecoded && imageData != null && imageData.picData != null) {
			mDecoded = true;
			mBitmap = BitmapFactory.decodeByteArray(imageData.picData, 0, imageData.picData.length);
		}
		return mBitmap;
	}
}
