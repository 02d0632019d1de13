package com.telvinex.OSMPSubTitle.DataObject;

/**
 * A segment of text with its format.
 */
public class VOSubtitleTextInfoEntry {
	public String text = "";
	public VOSubtitleStringInfo stringInfo = new VOSubtitleStringInfo();
}
