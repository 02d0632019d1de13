package com.telvinex.OSMPSubTitle.DataObject;

import java.util.ArrayList;

/**
 * A row of text: its descriptor and its segments.
 */
public class VOSubtitleTextRowInfo {
	public VOSubtitleTextRowDescriptor textRowDes = new VOSubtitleTextRowDescriptor();
	public ArrayList<VOSubtitleTextInfoEntry> segmentTextInfoList = new ArrayList<VOSubtitleTextInfoEntry>();
}
