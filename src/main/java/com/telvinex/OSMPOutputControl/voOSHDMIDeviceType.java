package com.telvinex.OSMPOutputControl;

/**
 * Kinds of HDMI device handling.
 */
public enum voOSHDMIDeviceType {
	/**
	 * No HDMI Device.
	 */
	NoHDMI,
	/**
	 * Motorola HDMI device.
	 */
	Motorola_V2_3,
	/**
	 * SE LTs device.
	 */
	SE_LTs,
	/**
	 * HTC PC36100 device.
	 */
	HTC_PC36100,
	/**
	 * LG P920 device.
	 */
	LG_P920,
	/**
	 * Sharp SHs devices.
	 */
	SHARP_SHs,
	/**
	 * Standard system device, version 3.
	 */
	StandardVersion3,
	/**
	 * Standard system device, version 4.
	 */
	StandardVersion4,
}
