package com.telvinex.OSMPSensor;

/**
 * Spherical parameters.
 */
public class voSphericalParameter {

	private boolean m_bPortrait = false;
	private float[] m_fRotateMatrix = null;
	private float m_fFov = 0.0f;
	
    /**
     * Sets the portrait flag, rotation matrix and field of view.
     * @param bPortrait Set the Boolean field to this value.
     * @param rotationMatrix Set the rotation matrix field to this value.
     * @param fFov Set the float field to this value.
     */
	public voSphericalParameter (boolean bPortrait, float[] rotationMatrix, float fFov) {
		m_bPortrait = bPortrait;
		// The array is stored by reference, so later changes by the caller show here too.
		m_fRotateMatrix = rotationMatrix;
		m_fFov = fFov;
	}
}
