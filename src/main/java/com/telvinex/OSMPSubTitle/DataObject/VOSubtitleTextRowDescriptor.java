package com.telvinex.OSMPSubTitle.DataObject;

/**
 * Where a row of text sits and how it is aligned and printed.
 */
public class VOSubtitleTextRowDescriptor {
	public VOSubtitleRectInfo dataBox = new VOSubtitleRectInfo();
	public int horizontalAlignment = JSSubTitleObject.HAlignmentType.NOT_SPECIFIED.getValue();
	public int verticalAlignment = JSSubTitleObject.VAlignmentType.NOT_SPECIFIED.getValue();
	public int printDirection = 0;
}
