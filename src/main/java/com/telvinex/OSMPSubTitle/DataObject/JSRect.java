package com.telvinex.OSMPSubTitle.DataObject;

/**
 * A rect as the subtitle JSON gives it.
 */
public class JSRect {
	public int top = 0;
	public int left = 0;
	public int right = 0;
	public int bottom = 0;
}
