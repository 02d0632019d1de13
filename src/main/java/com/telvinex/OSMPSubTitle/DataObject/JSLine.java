package com.telvinex.OSMPSubTitle.DataObject;

/**
 * A subtitle line: its window.
 */
public class JSLine {
	public JSWindow jsWindow = new JSWindow();
}
