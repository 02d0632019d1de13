package com.telvinex.OSMPSubTitle.DataObject;

/**
 * A subtitle image: its window and its descriptor.
 */
public class JSImage {
	public JSWindow jsWindow = new JSWindow();
	public JSImageDescription jsImgDesc = new JSImageDescription();
}
