package com.telvinex.OSMPSubTitle.DataObject;

import java.util.ArrayList;

/**
 * What a block displays: its images and its rows of text.
 */
public class VOSubtitleDisplayInfo {
	public ArrayList<VOSubtitleImageInfo> imageInfo = new ArrayList<VOSubtitleImageInfo>();
	public ArrayList<VOSubtitleTextRowInfo> lineTextRowInfoList = new ArrayList<VOSubtitleTextRowInfo>();
}
