package com.telvinex.OSMPSubTitle.DataObject;

import android.graphics.Rect;

import java.util.ArrayList;

/**
 * One parsed subtitle: its area, its bounding box (null when not given) and its blocks.
 */
public class VOSubtitleInfo {
	public int rectTop = 0;
	public int rectLeft = 0;
	public int rectRight = 0;
	public int rectBottom = 0;
	public String rectTopString = "";
	public String rectLeftString = "";
	public String rectRightString = "";
	public String rectBottomString = "";
	public Rect boundingBoxRect = null;
	public ArrayList<VOSubtitleInfoEntry> subtitleEntryList = new ArrayList<VOSubtitleInfoEntry>();
	public String jsonString = "";
	public boolean isForID3 = false;
}
