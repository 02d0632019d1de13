/*
 * Holds an encoded picture with its size. picData stays null and imageType stays VOOSMP_IMAGE_MAX
 * until they are filled.
 */
package com.telvinex.OSMPSubTitle.DataObject;

import com.telvinex.OSMPUtils.voOSType;

/**
 * The encoded picture of a subtitle image.
 */
public class VOSubtitleImageInfoData {
	public int width = 0;
	public int height = 0;
	public int size = 0;
	public byte[] picData = null;
	public voOSType.VOOSMP_IMAGE_TYPE imageType = voOSType.VOOSMP_IMAGE_TYPE.VOOSMP_IMAGE_MAX;

	public byte[] getPicData() {
		return picData;
	}
}
