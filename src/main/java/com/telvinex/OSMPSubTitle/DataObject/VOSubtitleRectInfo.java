package com.telvinex.OSMPSubTitle.DataObject;

import android.graphics.Rect;

/**
 * A rect with its fill colour, edge type and edge colour.
 */
public class VOSubtitleRectInfo {
	public Rect rect = new Rect();
	public int color = 0;
	public int edgeType = 0;
	public int edgeColor = 0;
	public VOSubtitleDisplayEffect rectDisplayEffect = new VOSubtitleDisplayEffect();
}
