/*
 * Groups a segment's font settings and its character effects into two nested holders. Both are
 * created with the outer object, so neither field starts null.
 */
package com.telvinex.OSMPSubTitle.DataObject;

/**
 * The font and character effects of a segment.
 */
public class VOSubtitleStringInfo {

	public static class FontInfo {
		public float fontSize = 0;
		public String fontSizeStr = "";
		public String fontName = "";
		public int fontColor = 0;
	}

	public static class CharEffect {
		public boolean isItalic = false;
		public boolean isBold = false;
		public boolean hasUnderline = false;
		public int edgeType = 0;
		public int edgeColor = 0;
	}

	public FontInfo fontInfo = new FontInfo();
	public CharEffect charEffect = new CharEffect();
}
