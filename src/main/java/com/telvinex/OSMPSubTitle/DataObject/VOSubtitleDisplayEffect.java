package com.telvinex.OSMPSubTitle.DataObject;

/**
 * How a rect appears: effectType 1 fades in, 2 wipes in from effectDirection (0 to 3), over
 * effectSpeed seconds; 0 shows it at once.
 */
public class VOSubtitleDisplayEffect {
	public int effectType = 0;
	public int effectDirection = 0;
	public int effectSpeed = 0;
}
