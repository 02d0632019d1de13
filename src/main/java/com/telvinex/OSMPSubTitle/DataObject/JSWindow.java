package com.telvinex.OSMPSubTitle.DataObject;

/**
 * A window as the subtitle JSON gives it. Colours default to transparent black.
 */
public class JSWindow {

	public enum ALIGNMENT {
		HORIZONTAL,
		VERTICAL
	}

	public JSRect jsRect = new JSRect();
	public double opacity = 0;
	public String color = "#000000";
	public double edgeOpacity = 0;
	public String edgeColor = "#000000";
	public String edgeStyle = "";
	public JSSubTitleObject.HAlignmentType horizontalAlignment = JSSubTitleObject.HAlignmentType.NOT_SPECIFIED;
	public JSSubTitleObject.VAlignmentType verticalAlignment = JSSubTitleObject.VAlignmentType.NOT_SPECIFIED;

	/**
	 * "left", "center", "right" or "top", "center", "bottom", in any case; anything else leaves the
	 * alignment as it was.
	 */
	public void setAlignment(ALIGNMENT type, String value) {
		if (value == null) {
			return;
		}
		if (type == ALIGNMENT.HORIZONTAL) {
			if (value.equalsIgnoreCase("left")) {
				horizontalAlignment = JSSubTitleObject.HAlignmentType.LEFT;
			} else if (value.equalsIgnoreCase("center")) {
				horizontalAlignment = JSSubTitleObject.HAlignmentType.CENTER;
			} else if (value.equalsIgnoreCase("right")) {
				horizontalAlignment = JSSubTitleObject.HAlignmentType.RIGHT;
			}
		} else {
			if (value.equalsIgnoreCase("top")) {
				verticalAlignment = JSSubTitleObject.VAlignmentType.TOP;
			} else if (value.equalsIgnoreCase("center")) {
				verticalAlignment = JSSubTitleObject.VAlignmentType.CENTER;
			} else if (value.equalsIgnoreCase("bottom")) {
				verticalAlignment = JSSubTitleObject.VAlignmentType.BOTTOM;
			}
		}
	}
}
