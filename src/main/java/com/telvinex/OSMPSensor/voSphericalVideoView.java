package com.telvinex.OSMPSensor;

/**
 * Gives access to the video view's rotation and field of view.
 */
public interface voSphericalVideoView {
	/**
	 * Gets the current render rotation matrix.
	 * @return float array of the current view's render rotation matrix.
	 */
    public float[] getRotation();

    /**
     * Gets the field of view angle being used by the view object.
     * @return the current field of view angle of the video view class.
     */
    public float getFOV();
}
