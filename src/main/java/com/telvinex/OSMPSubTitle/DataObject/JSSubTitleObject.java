package com.telvinex.OSMPSubTitle.DataObject;

/**
 * Alignments of subtitle windows. NOT_SPECIFIED (-1) stands for an alignment the JSON does not
 * give.
 */
public class JSSubTitleObject {

	public enum HAlignmentType {
		NOT_SPECIFIED(-1),
		LEFT(0),
		CENTER(1),
		RIGHT(2);

		private int value;

		HAlignmentType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public enum VAlignmentType {
		NOT_SPECIFIED(-1),
		TOP(0),
		CENTER(1),
		BOTTOM(2);

		private int value;

		VAlignmentType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
