package com.telvinex.OSMPSubTitle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.telvinex.OSMPSubTitle.DataObject.ImageStore;
import com.telvinex.OSMPSubTitle.DataObject.VOSubtitleImageInfo;
import com.telvinex.OSMPSubTitle.DataObject.VOSubtitleInfo;
import com.telvinex.OSMPSubTitle.DataObject.VOSubtitleInfoEntry;
import com.telvinex.OSMPSubTitle.DataObject.VOSubtitleTextInfoEntry;
import com.telvinex.OSMPSubTitle.DataObject.VOSubtitleTextRowInfo;
import com.telvinex.OSMPUtils.voOSType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VOSubTitleJsonParserTest {

	static String window(String rect, String ha, String va, double opacity, String color, String edgeStyle) {
		return "\"window\":{\"rect\":{" + rect + "},\"ha\":\"" + ha + "\",\"va\":\"" + va + "\",\"opacity\":" + opacity
				+ ",\"color\":\"" + color + "\",\"edge\":{\"opacity\":1,\"color\":\"#FFFFFF\",\"style\":\"" + edgeStyle + "\"}}";
	}

	static String segment(String text, boolean bold, String size, String edgeStyle) {
		return "{\"text\":\"" + text + "\",\"format\":{\"bold\":" + bold + ",\"italic\":" + !bold
				+ ",\"underline\":false,\"opacity\":1,\"color\":\"#FFFF00\",\"size\":\"" + size
				+ "\",\"font\":\"courier\",\"edge\":{\"opacity\":0.5,\"color\":\"#000000\",\"style\":\"" + edgeStyle + "\"}}}";
	}

	static final String RECT = "\"top\":\"70%\",\"left\":\"10%\",\"right\":\"90%\",\"bottom\":\"95%\"";

	/** Two blocks: a text line of two segments with an image, then a second line of text. */
	static String subtitle(String first, String second, String imageId) {
		return "{\"rect\":{\"top\":\"0\",\"left\":\"0\",\"right\":\"640\",\"bottom\":\"360\"},"
				+ "\"boundingbox\":{\"top\":5,\"left\":10,\"right\":90,\"bottom\":95},\"blocks\":["
				+ "{" + window(RECT, "center", "bottom", 0.5, "#102030", "raised") + ",\"lines\":[{"
				+ window(RECT, "Left", "TOP", 1, "#000000", "depressed") + ",\"segments\":["
				+ segment(first, true, "150%", "uniform") + "," + segment(second, false, "24px", "left-shadowed") + "]}],"
				+ "\"images\":[{" + window("\"top\":\"10%\",\"left\":\"10%\",\"right\":\"30%\",\"bottom\":\"30%\"", "left", "top", 1, "#FF0000", "none")
				+ ",\"img-descriptor\":{\"img-id\":\"" + imageId + "\",\"scaling\":\"none\",\"scaleFactor\":100}}]},"
				+ "{" + window(RECT, "right", "center", 1, "#000000", "") + ",\"lines\":[{"
				+ window(RECT, "right", "center", 1, "#000000", "") + ",\"segments\":[" + segment("second block", false, "24px", "") + "]}]}"
				+ "]}";
	}

	@Test
	public void parsesBlocksLinesSegmentsAndImages() {
		VOSubTitleJsonParser parser = new VOSubTitleJsonParser();
		byte[] png = {1, 2, 3};
		parser.mImageStores.put("5", new ImageStore(5, 2, 2, 3, voOSType.VOOSMP_IMAGE_TYPE.VOOSMP_IMAGE_PNG.getValue(), png));
		VOSubtitleInfo info = parser.parseObj2SubtitleInfo(subtitle("Hello", " world", "5"));

		assertFalse(info.isForID3);
		assertEquals(640, info.rectRight);
		assertEquals("640", info.rectRightString);
		assertEquals(new Rect(10, 5, 90, 95), info.boundingBoxRect);
		assertEquals(2, info.subtitleEntryList.size());

		VOSubtitleInfoEntry block = info.subtitleEntryList.get(0);
		assertEquals(new Rect(10, 70, 90, 95), block.subtitleRectInfo.rect);
		assertEquals(0x80102030, block.subtitleRectInfo.color);
		assertEquals(VOSubTitleJsonParser.EDGE_TYPE_RAISED, block.subtitleRectInfo.edgeType);
		assertEquals(0xFFFFFFFF, block.subtitleRectInfo.edgeColor);
		assertEquals(1, block.horizontalAlignment);
		assertEquals(2, block.verticalAlignment);

		VOSubtitleTextRowInfo row = block.subtitleDispInfo.lineTextRowInfoList.get(0);
		assertEquals(0, row.textRowDes.horizontalAlignment);
		assertEquals(0, row.textRowDes.verticalAlignment);
		assertEquals(VOSubTitleJsonParser.EDGE_TYPE_DEPRESSED, row.textRowDes.dataBox.edgeType);
		VOSubtitleTextInfoEntry hello = row.segmentTextInfoList.get(0);
		VOSubtitleTextInfoEntry world = row.segmentTextInfoList.get(1);
		assertEquals("Hello", hello.text);
		assertEquals(1.5f, hello.stringInfo.fontInfo.fontSize, 0f);
		assertEquals("courier", hello.stringInfo.fontInfo.fontName);
		assertEquals(0xFFFFFF00, hello.stringInfo.fontInfo.fontColor);
		assertTrue(hello.stringInfo.charEffect.isBold);
		assertEquals(VOSubTitleJsonParser.EDGE_TYPE_UNIFORM, hello.stringInfo.charEffect.edgeType);
		assertEquals(0x80000000, hello.stringInfo.charEffect.edgeColor);
		assertEquals(24f, world.stringInfo.fontInfo.fontSize, 0f);
		assertEquals("24px", world.stringInfo.fontInfo.fontSizeStr);
		assertTrue(world.stringInfo.charEffect.isItalic);
		assertEquals(VOSubTitleJsonParser.EDGE_TYPE_LEFT_DROP_SHADOW, world.stringInfo.charEffect.edgeType);

		VOSubtitleImageInfo image = block.subtitleDispInfo.imageInfo.get(0);
		assertEquals("5", image.imageInfoDescriptor.img_id);
		assertEquals(new Rect(10, 10, 30, 30), image.imageInfoDescriptor.imageRectInfo.rect);
		assertEquals(0x00FF0000, image.imageInfoDescriptor.imageRectInfo.color);
		assertArrayEquals(png, image.imageData.getPicData());
		assertEquals(voOSType.VOOSMP_IMAGE_TYPE.VOOSMP_IMAGE_PNG, image.imageData.imageType);

		assertEquals(2, info.subtitleEntryList.get(1).horizontalAlignment);
		assertEquals(1, info.subtitleEntryList.get(1).verticalAlignment);
	}

	@Test
	public void markersTrimAndFaultyInput() {
		VOSubTitleJsonParser parser = new VOSubTitleJsonParser();
		// an image whose picture was not deposited is left out
		VOSubtitleInfo info = parser.parseObj2SubtitleInfo(subtitle("  Hi  ", "x", "9") + "#ID3");
		assertTrue(info.isForID3);
		assertTrue(info.subtitleEntryList.get(0).subtitleDispInfo.imageInfo.isEmpty());
		assertEquals("  Hi  ", info.subtitleEntryList.get(0).subtitleDispInfo.lineTextRowInfoList.get(0).segmentTextInfoList.get(0).text);

		parser.setSubtitleTrim(" ");
		info = parser.parseObj2SubtitleInfo(subtitle("  Hi  ", "x", "9"));
		assertEquals("Hi", info.subtitleEntryList.get(0).subtitleDispInfo.lineTextRowInfoList.get(0).segmentTextInfoList.get(0).text);

		assertNull(parser.parseObj2SubtitleInfo("{not json"));

		// a line without segments drops its block and the ones after it
		String noSegments = subtitle("a", "b", "9").replace(",\"segments\":[" + segment("second block", false, "24px", "") + "]", "");
		assertEquals(1, parser.parseObj2SubtitleInfo(noSegments).subtitleEntryList.size());
	}

	@Test
	public void staticHelpers() throws Exception {
		assertEquals(12, VOSubTitleJsonParser.extractValue("12.9px", "x"));
		assertEquals(0, VOSubTitleJsonParser.extractValue("1.2.3", "x"));
		assertEquals("#05FF0000", VOSubTitleJsonParser.addAlpha("#FF0000", 0.02));
		assertArrayEquals(new byte[] {0x0A, (byte) 0xFF}, VOSubTitleJsonParser.hexStringToByteArray("0aFF1"));
		assertEquals("AB", VOSubTitleJsonParser.uencodeStr("\\u0041\\u0042"));
		assertEquals("caf\u00e9 \u4e2d", VOSubTitleJsonParser.uencodeStr("\\u0063\\u0061\\u0066\\u00e9\\u0020\\u4e2d\\u000a"));
		assertEquals("plain", VOSubTitleJsonParser.uencodeStr("plain"));
		assertEquals(14, VOSubTitleJsonParser.mappingFontFamily("Courier"));
		assertEquals(-1, VOSubTitleJsonParser.mappingFontFamily("nonesuch"));
	}
}
