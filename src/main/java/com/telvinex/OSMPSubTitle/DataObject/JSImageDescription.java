package com.telvinex.OSMPSubTitle.DataObject;

/**
 * The "img-descriptor" of a subtitle image.
 */
public class JSImageDescription {
	public String img_id = "";
	public String scaling = "";
	public double scaleFactor = 0;
}
