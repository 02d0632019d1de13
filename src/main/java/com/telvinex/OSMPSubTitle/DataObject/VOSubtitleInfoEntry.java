package com.telvinex.OSMPSubTitle.DataObject;

/**
 * One block of a subtitle: its window and what it displays.
 */
public class VOSubtitleInfoEntry {
	public VOSubtitleRectInfo subtitleRectInfo = new VOSubtitleRectInfo();
	public VOSubtitleDisplayInfo subtitleDispInfo = new VOSubtitleDisplayInfo();
	public int horizontalAlignment = JSSubTitleObject.HAlignmentType.NOT_SPECIFIED.getValue();
	public int verticalAlignment = JSSubTitleObject.VAlignmentType.NOT_SPECIFIED.getValue();

	public VOSubtitleRectInfo getSubtitleRectInfo() {
		return subtitleRectInfo;
	}
}
