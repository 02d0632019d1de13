/*
 * Converts a subtitle description in JSON into a VOSubtitleInfo tree of blocks, text rows and
 * styled segments, plus image entries. parseObj2SubtitleInfo(String) strips an optional #ID3
 * suffix, builds a JSONObject and hands it to parseObj2SubtitleInfo(JSONObject). That method walks
 * each block, then the block's images and lines, then each line's segments, turning their styles
 * into ARGB colors, edge types and alignments through getWindowData, getSegment, addAlpha and
 * mappingEdgeType. Image pixels are not in the JSON; they are looked up by img-id in mImageStores,
 * which must be filled before parsing. Segment text is unescaped by uencodeStr and, once
 * setSubtitleTrim has set patterns, trimmed of the chosen characters.
 */
package com.telvinex.OSMPSubTitle;

import android.graphics.Color;
import android.graphics.Rect;

import com.telvinex.OSMPSubTitle.DataObject.ImageStore;
import com.telvinex.OSMPSubTitle.DataObject.JSImage;
import com.telvinex.OSMPSubTitle.DataObject.JSImageDescription;
import com.telvinex.OSMPSubTitle.DataObject.JSLine;
import com.telvinex.OSMPSubTitle.DataObject.JSRect;
import com.telvinex.OSMPSubTitle.DataObject.JSSegment;
import com.telvinex.OSMPSubTitle.DataObject.JSWindow;
import com.telvinex.OSMPSubTitle.DataObject.VOSubtitleImageInfo;
import com.telvinex.OSMPSubTitle.DataObject.VOSubtitleImageInfoData;
import com.telvinex.OSMPSubTitle.DataObject.VOSubtitleImageInfoDescriptor;
import com.telvinex.OSMPSubTitle.DataObject.VOSubtitleInfo;
import com.telvinex.OSMPSubTitle.DataObject.VOSubtitleInfoEntry;
import com.telvinex.OSMPSubTitle.DataObject.VOSubtitleStringInfo;
import com.telvinex.OSMPSubTitle.DataObject.VOSubtitleTextInfoEntry;
import com.telvinex.OSMPSubTitle.DataObject.VOSubtitleTextRowInfo;
import com.telvinex.OSMPUtils.voLog;
import com.telvinex.OSMPUtils.voOSType;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-instance state, the image store map and the trim patterns, so one parser instance
 * should be configured before its parse calls run.
 */
public class VOSubTitleJsonParser {

    private static final String TAG = "VOSubTitleJsonParser";


    /**
     * Matches any character that is neither a digit nor a dot; extractValue deletes every match to
     * strip units such as px, em, % or cell.
     */
    static Pattern pNumber = Pattern.compile("[^0-9.]");

    /**
     * Integer edge styles produced by mappingEdgeType; any style name it does not recognise maps
     * to EDGE_TYPE_NONE.
     */
    final static int EDGE_TYPE_NONE = 0;
    final static int EDGE_TYPE_RAISED = 1;
    final static int EDGE_TYPE_DEPRESSED = 2;
    final static int EDGE_TYPE_UNIFORM = 3;
    final static int EDGE_TYPE_LEFT_DROP_SHADOW = 4;
    final static int EDGE_TYPE_RIGHT_DROP_SHADOW = 5;

    /**
     * Reduces a CSS-like length to a whole number by keeping only digits and dots, parsing the
     * rest as a float and truncating it, so "12.7px" gives 12 and "80%" gives 80. A minus sign is
     * stripped with the unit, so "-5px" gives 5.
     */
    public static int extractValue(String valueString, String tag) {

        Matcher m = pNumber.matcher(valueString);
        String value = m.replaceAll("");

        // Stays 0 when parsing fails, for example when nothing is left after stripping or the
        // result holds two dots such as "1.2.3".
        float ret = 0F;
        try {
            ret = Float.parseFloat(value);
        } catch (NumberFormatException e) {
            if (voLog.enablePrintLog()) {
                voLog.d(TAG, "extractValue encounter something shouldn't happen. Executing workaround.");
            }
            // The value here holds only digits and dots, so none of these suffix tests match and
            // ret keeps 0.
            if (value.indexOf("px", value.length() - 2) != -1
                    || value.indexOf("em", value.length() - 2) != -1) {
                ret = Float.parseFloat(value.substring(0, value.length() - 2));
            } else if (value.indexOf("%", value.length() - 1) != -1) {
                ret = Float.parseFloat(value.substring(0, value.length() - 1));
            } else if (value.indexOf("cell", value.length() - 4) != -1) {
                ret = Float.parseFloat(value.substring(0, value.length() - 4));
            }
        }
        return (int) ret;
    }

    /**
     * True when the string holds a percent sign anywhere; getSegment uses it to decide whether a
     * font size is a ratio or an absolute number.
     */
    private boolean isUnitPercentage(String valueString) {

        if (valueString.indexOf("%") != -1) {
            return true;
        }

        return false;
    }

    /**
     * Reads the four edges from the nested "rect" object as integers via extractValue. A missing
     * key stops reading, so the edges read before it keep their values and the rest keep the
     * JSRect defaults.
     */
    private JSRect getRectData(JSONObject obj) {

        JSRect jsRect = new JSRect();

        try {
            JSONObject rectObj = obj.getJSONObject("rect");
            jsRect.top = extractValue(rectObj.getString("top"), "top");
            jsRect.left = extractValue(rectObj.getString("left"), "left");
            jsRect.right = extractValue(rectObj.getString("right"), "right");
            jsRect.bottom = extractValue(rectObj.getString("bottom"), "bottom");

        } catch (JSONException e) {
            if (voLog.enablePrintLog()) {
                voLog.w(TAG, "There is something wrong: " + e.toString());
            }
        }

        return jsRect;
    }

    /**
     * Fills a JSWindow from the nested "window" object: its own rect, alignments, fill opacity and
     * color, and edge opacity, color and style. On a missing key the fields after it are left at
     * their defaults, yet the partly filled window is still returned.
     */
    private JSWindow getWindowData(JSONObject obj) {

        JSWindow window = new JSWindow();

        try {
            JSONObject windowObj = obj.getJSONObject("window");

            // getRectData is given the window object, so the rectangle comes from window.rect, not
            // from the outer object's rect.
            window.jsRect = getRectData(windowObj);

            window.setAlignment(JSWindow.ALIGNMENT.HORIZONTAL, windowObj.getString("ha"));
            window.setAlignment(JSWindow.ALIGNMENT.VERTICAL, windowObj.getString("va"));

            window.opacity = windowObj.getDouble("opacity");
            window.color = windowObj.getString("color");

            // The edge values live in a sub-object; if it is absent only the edge fields stay
            // unset.
            JSONObject edgeObj = windowObj.getJSONObject("edge");
            window.edgeOpacity = edgeObj.getDouble("opacity");
            window.edgeColor = edgeObj.getString("color");
            window.edgeStyle = edgeObj.getString("style");

        } catch (JSONException e) {
            if (voLog.enablePrintLog()) {
                voLog.w(TAG, "There is something wrong: " + e.toString());
            }
        }

        return window;
    }

    /**
     * Reads img-id, scaling and scaleFactor from the nested "img-descriptor" object; later fields
     * stay at their defaults if an earlier key is missing.
     */
    private JSImageDescription getImageDescription(JSONObject obj) {

        JSImageDescription imgDesc = new JSImageDescription();

        try {
            JSONObject newObj = obj.getJSONObject("img-descriptor");

            imgDesc.img_id = newObj.getString("img-id");
            imgDesc.scaling = newObj.getString("scaling");
            imgDesc.scaleFactor = newObj.getDouble("scaleFactor");

        } catch (JSONException e) {
            if (voLog.enablePrintLog()) {
                voLog.w(TAG, "Error in getImageDescription:" + e.toString());
            }
        }

        return imgDesc;
    }

    /**
     * Builds a styled text segment from its text and its "format" object.
     */
    private JSSegment getSegment(JSONObject obj) {
        JSSegment jsSegment = null;

        try {

            // Created before any key is read, so a missing key returns a partly filled segment
            // rather than null.
            jsSegment = new JSSegment();
            jsSegment.text = obj.getString("text");

            JSONObject textFormatObj = obj.getJSONObject("format");
            jsSegment.isBold = textFormatObj.getBoolean("bold");
            jsSegment.isItalic = textFormatObj.getBoolean("italic");
            jsSegment.hasTextUnderline = textFormatObj.getBoolean("underline");

            jsSegment.opacity = textFormatObj.getDouble("opacity");
            jsSegment.color = textFormatObj.getString("color");

            String fontSizeStr = textFormatObj.getString("size");
            jsSegment.fontSizeStr = fontSizeStr;

            // A percentage becomes a ratio of the whole percent: "150%" gives 150 / 100 = 1.5,
            // while "12.5%" truncates to 12 first and gives 0.12. Other units keep the bare
            // number, so "24px" gives 24.
            if (isUnitPercentage(fontSizeStr)) {
                jsSegment.fontSize = extractValue(fontSizeStr, "fontSize") / 100F;
            } else {
                jsSegment.fontSize = extractValue(fontSizeStr, "fontSize");
            }

            jsSegment.fontFamily = textFormatObj.getString("font");

            JSONObject segmentEdgeObj = textFormatObj.getJSONObject("edge");
            jsSegment.edgeOpacity = segmentEdgeObj.getDouble("opacity");
            jsSegment.edgeColor = segmentEdgeObj.getString("color");
            jsSegment.edgeStyle = segmentEdgeObj.getString("style");

        } catch (JSONException e) {
            if (voLog.enablePrintLog()) {
                voLog.w(TAG, "There is something wrong: " + e.toString());
            }
        }

        return jsSegment;
    }

    /**
     * Turns "#RRGGBB" into "#AARRGGBB" for Color.parseColor, where AA is alpha scaled to 0–255 and
     * rounded: "#FF0000" with 0.5 gives round(127.5) = 128, hex 80, so "#80FF0000".
     */
    public static String addAlpha(String originalColor, double alpha) {
        long alphaFixed = Math.round(alpha * 255);
        String alphaHex = Long.toHexString(alphaFixed);
        // Pads single-digit results so alpha 0 becomes "00" rather than "0", keeping the eight hex
        // digits parseColor needs.
        if (alphaHex.length() == 1) {
            alphaHex = "0" + alphaHex;
        }
        // Every '#' in the string gets the prefix, not only the first.
        originalColor = originalColor.replace("#", "#" + alphaHex);
        return originalColor;
    }

    /**
     * Case-insensitive map from style name to the EDGE_TYPE constants; unknown names, including
     * "none", give EDGE_TYPE_NONE.
     */
    private int mappingEdgeType(String type) {

        int edgeStyle = EDGE_TYPE_NONE;

        if (type.equalsIgnoreCase("raised")) {
            edgeStyle = EDGE_TYPE_RAISED;
        } else if (type.equalsIgnoreCase("depressed")) {
            edgeStyle = EDGE_TYPE_DEPRESSED;
        } else if (type.equalsIgnoreCase("uniform")) {
            edgeStyle = EDGE_TYPE_UNIFORM;
        } else if (type.equalsIgnoreCase("left-shadowed")) {
            edgeStyle = EDGE_TYPE_LEFT_DROP_SHADOW;
        } else if (type.equalsIgnoreCase("right-shadowed")) {
            edgeStyle = EDGE_TYPE_RIGHT_DROP_SHADOW;
        }
        return edgeStyle;
    }

    /**
     * Packs each pair of hex digits into one byte, high digit first: "0041" gives {0x00, 0x41}. An
     * odd trailing digit is ignored because the array holds len / 2 bytes.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        // The i + 1 < len bound keeps the second charAt inside the string when the length is odd.
        for (int i = 0; i + 1 < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
                    .digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Matches the two literal characters backslash and u, not a Unicode escape itself.
     */
    static private Pattern unicodePattern = Pattern.compile("\\\\u");
    /**
     * Matches control characters, the Cc category.
     */
    static private Pattern printablePattern = Pattern.compile("\\p{Cc}");

    public static String uencodeStr(String escapedString) throws UnsupportedEncodingException {
        Matcher unicodeMatcher = unicodePattern.matcher(escapedString);
        String hexString = unicodeMatcher.replaceAll("");
        if (hexString.matches("-?[0-9a-fA-F]+") && escapedString.contains("\\u")) {
            byte[] bytes = hexStringToByteArray(hexString);
            // With no byte-order mark, Java's UTF-16 decoder reads the bytes as big-endian, which
            // matches the escape digit order.
            String dirty = new String(bytes, "utf-16");
            // Only the control characters are removed; decoded non-ASCII text stays.
            Matcher printableMatcher = printablePattern.matcher(dirty);
            hexString = printableMatcher.replaceAll("");
        } else {
            return escapedString;
        }
        return hexString;
    }

    /**
     * Case-insensitive map from a font family name to an integer font type; names not listed
     * return -1 and "default" returns 0.
     */
    public static int mappingFontFamily(String fontFamily) {
        int fontType = 0;
        if (fontFamily.equalsIgnoreCase("default")) {
            fontType = 0;
        } else if (fontFamily.equalsIgnoreCase("courier")) {
            fontType = 14;
        } else if (fontFamily.equalsIgnoreCase("monospace-serif")) {
            fontType = 1;
        } else if (fontFamily.equalsIgnoreCase("times new roman")) {
            fontType = 13;
        } else if (fontFamily.equalsIgnoreCase("helvetica")) {
            fontType = 15;
        } else if (fontFamily.equalsIgnoreCase("monospace")) {
            fontType = 8;
        } else if (fontFamily.equalsIgnoreCase("arial")) {
            fontType = 16;
        } else if (fontFamily.equalsIgnoreCase("casual")) {
            fontType = 5;
        } else if (fontFamily.equalsIgnoreCase("cursive")) {
            fontType = 6;
        } else if (fontFamily.equalsIgnoreCase("sans-serif-smallcaps")) {
            fontType = 7;
        } else if (fontFamily.equalsIgnoreCase("Yu Gothic")) {
            fontType = 19;
        } else if (fontFamily.equalsIgnoreCase("sans serif")) {
            fontType = 9;
        } else if (fontFamily.equalsIgnoreCase("serif")) {
            fontType = 10;
        } else {
            fontType = -1;
        }
        return fontType;
    }

    /**
     * Image payloads keyed by img-id. retrieveImageData only reads this map, so entries must be
     * present before a parse for their images to appear.
     */
    public HashMap<String, ImageStore> mImageStores = new HashMap<String, ImageStore>();

    /**
     * Reads the optional integer "boundingbox" object. It returns null when the object is absent;
     * if a key is missing after that, it returns the Rect with only the edges read so far.
     */
    private Rect getBoundingBoxData(JSONObject obj) {

        Rect rect = null;
        JSONObject boundingBoxRectObj = null;
        try {
            boundingBoxRectObj = obj.getJSONObject("boundingbox");
            rect = new Rect();

            rect.top = boundingBoxRectObj.getInt("top");
            rect.bottom = boundingBoxRectObj.getInt("bottom");
            rect.left = boundingBoxRectObj.getInt("left");
            rect.right = boundingBoxRectObj.getInt("right");
        } catch (JSONException e) {
            if (voLog.enablePrintLog()) {
                voLog.i(TAG, "There is no boundingbox Data");
            }
        }

        return rect;
    }

    /**
     * Any JSONException here stops parsing, but the blocks added before it remain and the partly
     * filled result is still returned.
     */
    public VOSubtitleInfo parseObj2SubtitleInfo(JSONObject obj) {
        VOSubtitleInfo subtitleInfo = new VOSubtitleInfo();

        try {
            // The top-level rectangle is kept both as its raw strings, which keep their units, and
            // as integers from extractValue.
            JSONObject rectObj = obj.getJSONObject("rect");

            subtitleInfo.rectTopString = rectObj.getString("top");
            subtitleInfo.rectTop = extractValue(subtitleInfo.rectTopString, "top");
            subtitleInfo.rectLeftString = rectObj.getString("left");
            subtitleInfo.rectLeft = extractValue(subtitleInfo.rectLeftString, "left");
            subtitleInfo.rectRightString = rectObj.getString("right");
            subtitleInfo.rectRight = extractValue(subtitleInfo.rectRightString, "right");
            subtitleInfo.rectBottomString = rectObj.getString("bottom");
            subtitleInfo.rectBottom = extractValue(subtitleInfo.rectBottomString, "bottom");

            // May be null when the JSON has no bounding box.
            subtitleInfo.boundingBoxRect = getBoundingBoxData(obj);

            // Each block becomes one VOSubtitleInfoEntry holding its window style, images and text
            // rows.
            JSONArray blockArray = obj.getJSONArray("blocks");
            for (int i = 0; i < blockArray.length(); i++) {
                JSONObject blockObj = blockArray.getJSONObject(i);

                VOSubtitleInfoEntry voblock = new VOSubtitleInfoEntry();

                JSWindow jsWindow = getWindowData(blockObj);
                voblock.subtitleRectInfo.rect.top = jsWindow.jsRect.top;
                voblock.subtitleRectInfo.rect.bottom = jsWindow.jsRect.bottom;
                voblock.subtitleRectInfo.rect.left = jsWindow.jsRect.left;
                voblock.subtitleRectInfo.rect.right = jsWindow.jsRect.right;
                // Window opacity becomes the color's alpha through addAlpha. Unlike the segment
                // edge color below, these parseColor calls are not guarded, so their
                // IllegalArgumentException leaves this method.
                voblock.subtitleRectInfo.color = Color.parseColor(addAlpha(jsWindow.color,
                        jsWindow.opacity));
                voblock.subtitleRectInfo.edgeType = mappingEdgeType(jsWindow.edgeStyle);
                voblock.subtitleRectInfo.edgeColor = Color.parseColor(addAlpha(
                        jsWindow.edgeColor, jsWindow.edgeOpacity));
                voblock.verticalAlignment = jsWindow.verticalAlignment.getValue();
                voblock.horizontalAlignment = jsWindow.horizontalAlignment.getValue();

                // Fills the block's image list before its text rows are read.
                retrieveImageData(voblock, blockObj);

                // A block with no "lines" array gets null here and is added with no text rows.
                JSONArray lineArray = getLineArray(blockObj);
                if (lineArray != null) {
                    for (int j = 0; j < lineArray.length(); j++) {

                        VOSubtitleTextRowInfo lineTextRowInfo = new VOSubtitleTextRowInfo();

                        JSLine jsLineInfo = new JSLine();

                        JSONObject lineObj = lineArray.getJSONObject(j);

                        // Each line has its own window, which becomes the row's data box color,
                        // edge and alignment.
                        jsLineInfo.jsWindow = getWindowData(lineObj);

                        lineTextRowInfo.textRowDes.dataBox.rect.top = jsLineInfo.jsWindow.jsRect.top;
                        lineTextRowInfo.textRowDes.dataBox.rect.bottom = jsLineInfo.jsWindow.jsRect.bottom;
                        lineTextRowInfo.textRowDes.dataBox.rect.right = jsLineInfo.jsWindow.jsRect.right;
                        lineTextRowInfo.textRowDes.dataBox.rect.left = jsLineInfo.jsWindow.jsRect.left;
                        lineTextRowInfo.textRowDes.dataBox.color = Color.parseColor(addAlpha(
                                jsLineInfo.jsWindow.color, jsLineInfo.jsWindow.opacity));
                        lineTextRowInfo.textRowDes.dataBox.edgeType = mappingEdgeType(jsLineInfo.jsWindow.edgeStyle);
                        lineTextRowInfo.textRowDes.dataBox.edgeColor = Color.parseColor(addAlpha(
                                jsLineInfo.jsWindow.edgeColor, jsLineInfo.jsWindow.edgeOpacity));
                        lineTextRowInfo.textRowDes.horizontalAlignment = jsLineInfo.jsWindow.horizontalAlignment
                                .getValue();
                        lineTextRowInfo.textRowDes.verticalAlignment = jsLineInfo.jsWindow.verticalAlignment
                                .getValue();

                        // Segments are required; a line without them throws JSONException and ends
                        // the whole parse.
                        JSONArray segmentArray = lineObj.getJSONArray("segments");
                        for (int k = 0; k < segmentArray.length(); k++) {

                            JSONObject segmentObj = segmentArray.getJSONObject(k);

                            JSSegment jsSegment = getSegment(segmentObj);

                            VOSubtitleTextInfoEntry segmentTextInfoEntry = new VOSubtitleTextInfoEntry();
                            try {
                                // Decodes escaped text first, then trims it, so escaped trim
                                // characters are also removed.
                                String stringText = uencodeStr(jsSegment.text);
                                // Both patterns are set or cleared together by setSubtitleTrim, so
                                // trimming runs only when trim characters were given.
                                if (removeBlanksPatternStart != null
                                        && removeBlanksPatternEnd != null) {
                                    try {
                                        Matcher match;
                                        // The "Start" pattern is anchored at the end, so this
                                        // removes the trailing run first; the next pattern removes
                                        // the leading run, turning "  hi  " into "hi" for a trim
                                        // set of a space.
                                        match = removeBlanksPatternStart.matcher(stringText);
                                        stringText = match.replaceAll("");
                                        match = removeBlanksPatternEnd.matcher(stringText);
                                        stringText = match.replaceAll("");
                                    } catch (Exception e) {
                                        if (voLog.enablePrintLog()) {
                                            voLog.w(TAG, "There is something wrong: " + e.toString());
                                        }
                                    }
                                }
                                // If decoding throws, the segment keeps its raw text.
                                jsSegment.text = stringText;
                            } catch (UnsupportedEncodingException e) {
                                if (voLog.enablePrintLog()) {
                                    voLog.w(TAG, "There is something wrong: " + e.toString());
                                }
                            }
                            segmentTextInfoEntry.text = jsSegment.text;

                            segmentTextInfoEntry.stringInfo = new VOSubtitleStringInfo();

                            // fontSize holds either a ratio, for percentages, or a bare number;
                            // fontSizeStr keeps the original unit for callers that need it.
                            segmentTextInfoEntry.stringInfo.fontInfo.fontSize = jsSegment.fontSize;
                            segmentTextInfoEntry.stringInfo.fontInfo.fontSizeStr = jsSegment.fontSizeStr;
                            segmentTextInfoEntry.stringInfo.fontInfo.fontName = jsSegment.fontFamily;
                            segmentTextInfoEntry.stringInfo.fontInfo.fontColor = Color
                                    .parseColor(addAlpha(jsSegment.color, jsSegment.opacity));
                            segmentTextInfoEntry.stringInfo.charEffect.isItalic = jsSegment.isItalic;
                            segmentTextInfoEntry.stringInfo.charEffect.isBold = jsSegment.isBold;
                            segmentTextInfoEntry.stringInfo.charEffect.hasUnderline = jsSegment.hasTextUnderline;

                            segmentTextInfoEntry.stringInfo.charEffect.edgeType = mappingEdgeType(jsSegment.edgeStyle);
                            // The segment is added to its row only inside this block, so a segment
                            // whose edge color fails to parse is dropped and logged instead of
                            // aborting the line.
                            try {
                                String colorString = addAlpha(jsSegment.edgeColor,
                                        jsSegment.edgeOpacity);
                                segmentTextInfoEntry.stringInfo.charEffect.edgeColor = Color
                                        .parseColor(colorString);
                                lineTextRowInfo.segmentTextInfoList.add(segmentTextInfoEntry);
                            } catch (NumberFormatException e) {
                                if (voLog.enablePrintLog()) {
                                    voLog.e(TAG, "NumberFormatExceptiont: " + jsSegment.edgeColor + ", "
                                            + jsSegment.edgeOpacity);
                                }
                            } catch (IllegalArgumentException e) {
                                if (voLog.enablePrintLog()) {
                                    voLog.e(TAG, "IllegalArgumentException: " + jsSegment.edgeColor + ", "
                                            + jsSegment.edgeOpacity);
                                }
                            }

                        }

                        // A row is added even when every one of its segments was dropped.
                        voblock.subtitleDispInfo.lineTextRowInfoList.add(lineTextRowInfo);
                    }
                }

                subtitleInfo.subtitleEntryList.add(voblock);
            }

        } catch (JSONException e) {
            if (voLog.enablePrintLog()) {
                voLog.w(TAG, "There is something wrong: " + e.toString());
            }
        }

        // Never null from this overload, even when the JSON lacks "rect".
        return subtitleInfo;
    }

    /**
     * Returns null only when the string is not a valid JSON object, since the JSONObject overload
     * catches its own JSONException.
     */
    public VOSubtitleInfo parseObj2SubtitleInfo(String jsonString) {
        if (voLog.enablePrintLog()) {
            voLog.d(TAG, "var parseObj2SubtitleInfo = " + jsonString);
        }

        boolean isForID3 = false;

        // A trailing "#ID3" marker is cut off before parsing and recorded in isForID3; the stored
        // jsonString is the text without it.
        if (jsonString.endsWith("#ID3")) {
            jsonString = jsonString.substring(0, jsonString.length() - 4);
            isForID3 = true;
            if (voLog.enablePrintLog()) {
                voLog.i(TAG, "2var parseObj2SubtitleInfo = " + jsonString);
            }
        }

        VOSubtitleInfo subtitleInfo = null;
        JSONObject object;
        try {
            object = new JSONObject(jsonString);
            subtitleInfo = parseObj2SubtitleInfo(object);
            subtitleInfo.jsonString = jsonString;
        } catch (JSONException e) {
            if (voLog.enablePrintLog()) {
                voLog.w(TAG, "There is something wrong: " + e.toString());
            }
        }
        if (subtitleInfo != null) {
            subtitleInfo.isForID3 = isForID3;
        }
        return subtitleInfo;
    }

    /**
     * Despite the names, the "Start" pattern strips trailing characters and the "End" pattern
     * strips leading ones; see setSubtitleTrim.
     */
    private Pattern removeBlanksPatternStart = null;
    private Pattern removeBlanksPatternEnd = null;

    /**
     * An empty string turns trimming off. Other characters are placed unescaped inside a regex
     * character class, so characters such as ], ^ or a backslash are read as regex syntax, and a
     * bad class throws when compiled.
     */
    public void setSubtitleTrim(String trimChars) {

        if (trimChars.length() != 0) {
            removeBlanksPatternStart = Pattern.compile("[" + trimChars + "]+$");
            removeBlanksPatternEnd = Pattern.compile("^[" + trimChars + "]+");
        } else {
            removeBlanksPatternStart = null;
            removeBlanksPatternEnd = null;
        }

    }

    /**
     * Builds one image entry per element of the block's "images" array and pairs it with the pixel
     * data stored under its img-id.
     */
    private void retrieveImageData(VOSubtitleInfoEntry voblock, JSONObject blockObj) {
        // Cleared first so the list holds only this block's images.
        voblock.subtitleDispInfo.imageInfo.clear();

        JSONArray imageArray = null;
        try {
            imageArray = blockObj.getJSONArray("images");
            for (int j = 0; j < imageArray.length(); j++) {

                VOSubtitleImageInfo subtitleImageInfo = new VOSubtitleImageInfo();

                JSImage jsImage = new JSImage();
                JSONObject imgObj = imageArray.getJSONObject(j);

                jsImage.jsWindow = getWindowData(imgObj);
                jsImage.jsImgDesc = getImageDescription(imgObj);

                subtitleImageInfo.imageInfoDescriptor = new VOSubtitleImageInfoDescriptor();
                subtitleImageInfo.imageInfoDescriptor.img_id = jsImage.jsImgDesc.img_id;
                subtitleImageInfo.imageInfoDescriptor.scaling = jsImage.jsImgDesc.scaling;
                subtitleImageInfo.imageInfoDescriptor.scaleFactor = jsImage.jsImgDesc.scaleFactor;

                subtitleImageInfo.imageInfoDescriptor.imageRectInfo.rect.top = jsImage.jsWindow.jsRect.top;
                subtitleImageInfo.imageInfoDescriptor.imageRectInfo.rect.bottom = jsImage.jsWindow.jsRect.bottom;
                subtitleImageInfo.imageInfoDescriptor.imageRectInfo.rect.right = jsImage.jsWindow.jsRect.right;
                subtitleImageInfo.imageInfoDescriptor.imageRectInfo.rect.left = jsImage.jsWindow.jsRect.left;
                // Forcing opacity to 0 makes the image rectangle's fill fully transparent:
                // "#RRGGBB" becomes "#00RRGGBB".
                jsImage.jsWindow.opacity = 0.0f;
                subtitleImageInfo.imageInfoDescriptor.imageRectInfo.color = Color.parseColor(addAlpha(
                        jsImage.jsWindow.color, jsImage.jsWindow.opacity));
                subtitleImageInfo.imageInfoDescriptor.imageRectInfo.edgeType = mappingEdgeType(jsImage.jsWindow.edgeStyle);
                subtitleImageInfo.imageInfoDescriptor.imageRectInfo.edgeColor = Color.parseColor(
                        addAlpha(jsImage.jsWindow.edgeColor, jsImage.jsWindow.edgeOpacity));

                // An image whose img-id has no stored data is skipped after its descriptor is
                // built, so it never reaches the block.
                ImageStore imgStore = mImageStores.get(subtitleImageInfo.imageInfoDescriptor.img_id);
                if (imgStore == null) {
                    if (voLog.enablePrintLog()) {
                        voLog.w(TAG, "No image data for img-id: " + subtitleImageInfo.imageInfoDescriptor.img_id);
                    }
                    continue;
                }

                subtitleImageInfo.imageData = new VOSubtitleImageInfoData();
                subtitleImageInfo.imageData.width = imgStore.width;
                subtitleImageInfo.imageData.height = imgStore.height;
                subtitleImageInfo.imageData.size = imgStore.size;
                subtitleImageInfo.imageData.picData = imgStore.data;
                subtitleImageInfo.imageData.imageType = voOSType.VOOSMP_IMAGE_TYPE.valueOf(imgStore.type);

                if (voLog.enablePrintLog()) {
                    voLog.i(TAG, "ImageType = " + subtitleImageInfo.imageData.imageType);
                }

                // Images before a malformed one are kept, because the JSONException below ends the
                // loop but not the list.
                voblock.subtitleDispInfo.imageInfo.add(subtitleImageInfo);
            }
        } catch (JSONException e) {
            // This also covers blocks with no "images" key, which end up with an empty image list.
            if (voLog.enablePrintLog()) {
                voLog.i(TAG, "There is no image info. for subtitle");
            }
        }


    }

    /**
     * Returns null instead of throwing when the block has no "lines" array, which the caller tests
     * before looping.
     */
    private JSONArray getLineArray(JSONObject blockObj) {
        JSONArray lineArray = null;
        try {
            lineArray = blockObj.getJSONArray("lines");
        } catch (JSONException e) {
            if (voLog.enablePrintLog()) {
                voLog.w(TAG, "There is something wrong: " + e.toString());
            }
        }
        return lineArray;
    }
}
