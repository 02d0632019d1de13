package com.telvinex.OSMPSubTitle.DataObject;

/**
 * A run of text with one format, as the subtitle JSON gives it.
 */
public class JSSegment {
	public String text = "";
	public boolean isBold = false;
	public boolean isItalic = false;
	public boolean hasTextUnderline = false;
	public double opacity = 0;
	public String color = "#000000";
	public String fontSizeStr = "";
	public float fontSize = 0;
	public String fontFamily = "";
	public double edgeOpacity = 0;
	public String edgeColor = "#000000";
	public String edgeStyle = "";
}
