package com.telvinex.OSMPSubTitle.DataObject;

/**
 * Which deposited picture an image shows, how it scales and where it sits.
 */
public class VOSubtitleImageInfoDescriptor {
	public String img_id = "";
	public String scaling = "";
	public double scaleFactor = 0;
	public VOSubtitleRectInfo imageRectInfo = new VOSubtitleRectInfo();
}
