/*
 * Parses one selector's style properties from a JSON object into nullable fields, where null means
 * the property was not given or not reached. Keys are matched case-insensitively. Colors go
 * through Color.parseColor, padding is converted from dp to pixels, and the tint colors become
 * ColorStateLists. Unknown keys and font-name are only logged. A parse failure ends the loop, is
 * logged, and leaves the fields already set in place.
 */
package com.sap.mdk.client.ui.styling;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import com.sap.mdk.client.foundation.SharedLoggerManager;

import java.util.Iterator;

import org.json.JSONObject;

public class Style {

    private String _selector = null;

    private Integer _placeholderColor = null;
    private Integer _backgroundColor = null;
    private Integer _borderColor = null;
    private Integer _borderWidth = null;
    private Integer _fontColor = null;
    private Float _fontSize = null;
    private Integer _fontStyle = null;
    /**
     * Padding is held in pixels after dp conversion, while height, width and border width are
     * stored as given, with no unit conversion.
     */
    private Rect _padding = null;
    private Integer _height = null;
    private Integer _width = null;
    private ColorStateList _trackTintList = null;
    private ColorStateList _thumbTintList = null;

    public Style(String selector, JSONObject pair){
        try {
            _selector = selector;
            Iterator<String> iterator = pair.keys();
            String trackTintColorString = null;
            String onTintColorString = null;
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Each value is read as a string and split on single spaces for multi-part
                // properties such as padding and font-typeface.
                String value = pair.optString(key, "");
                String[] valueArray = value.split(" ");
                switch (key.toLowerCase()) {
                    case "background-color":
                        _backgroundColor = Color.parseColor(value);
                        break;
                    case "font-color":
                        _fontColor = Color.parseColor(value);
                        break;
                    case "font-size":
                        _fontSize = Float.parseFloat(value);
                        break;
                    case "font-typeface":
                        // Typeface flags accumulate from NORMAL: "bold italic" ORs BOLD (1) and
                        // ITALIC (2) into 3, and unrecognized words are ignored.
                        if (_fontStyle == null) {
                            _fontStyle = Typeface.NORMAL;
                        }
                        for (String val : valueArray){
                            switch (val.toLowerCase()) {
                                case "bold":
                                    _fontStyle = _fontStyle | Typeface.BOLD;
                                    break;
                                case "italic":
                                    _fontStyle = _fontStyle | Typeface.ITALIC;
                                    break;
                            }
                        }
                        break;
                    case "placeholder-color":
                        _placeholderColor = Color.parseColor(value);
                        break;
                    case "font-name":
                        Log.i("JS", String.format("style property <%s> is not supported on Android. Please use font-typeface instead.", key));
                        break;
                    case "padding":
                        // CSS order: top, right, bottom, left
                        int tpx = StylingHelper.pxFromDp(Float.parseFloat(valueArray[0]));
                        int rpx = valueArray.length >= 2 ? StylingHelper.pxFromDp(Float.parseFloat(valueArray[1])) : tpx;
                        int bpx = valueArray.length >= 3 ? StylingHelper.pxFromDp(Float.parseFloat(valueArray[2])) : tpx;
                        int lpx = valueArray.length >= 4 ? StylingHelper.pxFromDp(Float.parseFloat(valueArray[3])) : rpx;
                        _padding = new Rect(lpx, tpx, rpx, bpx);
                        break;
                    case "height":
                        // These must parse as integers: "10.5" throws, and the remaining keys are
                        // skipped.
                        _height = Integer.parseInt(value);
                        break;
                    case "border-color":
                        _borderColor = Color.parseColor(value);
                        break;
                    case "border-width":
                        _borderWidth = Integer.parseInt(value);
                        break;
                    case "width":
                        _width = Integer.parseInt(value);
                        break;
                    case "tint-color":
                        trackTintColorString = value;
                        // without a preceding on-tint-color, the tint color is used for the checked state too
                        if (onTintColorString == null) {
                            onTintColorString = value;
                        }
                        break;
                    // Overrides any value that tint-color filled in, and tint-color never
                    // overwrites it, so on-tint-color wins whatever the key order.
                    case "on-tint-color":
                        onTintColorString = value;
                        break;
                    case "thumb-tint-color":
                        setThumbTintList(value);
                        break;
                    default:
                        Log.i("JS", String.format("style property <%s> is not supported yet.", key));
                        break;
                }
            }
            // The track list is built only after every key has been read, so both colors are
            // final; on-tint-color without tint-color produces no track list.
            if (trackTintColorString != null) {
                setTrackTintList(trackTintColorString, onTintColorString);
            }
        }catch (Exception e){
            SharedLoggerManager.mdcError("Error in parsing style: " + selector,  e);
        }
    }

    public Integer getBackgroundColor() {
        return _backgroundColor;
    }

    public Integer getFontColor() {
        return _fontColor;
    }

    public ColorStateList getTrackTintList() {
        return _trackTintList;
    }
    /**
     * The state lists are matched in order, so the checked entry must come before the empty
     * catch-all. For example, tint "#CCCCCC" with on-tint "#0000FF" gives blue when checked and
     * grey otherwise.
     */
    private void setTrackTintList(String trackTintColorString, String onTintColorString) {
        _trackTintList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[]{},
                },
                new int[]{
                        Color.parseColor(onTintColorString),
                        Color.parseColor(trackTintColorString)
                }
        );
    }

    public ColorStateList getThumbTintList() {
        return _thumbTintList;
    }
    /**
     * A single empty state set matches every state, so the thumb uses one color throughout.
     */
    private void setThumbTintList(String thumbTintColorString) {
        _thumbTintList = new ColorStateList(
                new int[][]{
                        new int[]{},
                },
                new int[]{
                        Color.parseColor(thumbTintColorString)
                }
        );
    }

    public String getSelector() {
        return _selector;
    }

    public Float getFontSize() {
        return _fontSize;
    }

    public Integer getPlaceholderColor() {
        return _placeholderColor;
    }

    public Integer getFontStyle() {
        return _fontStyle;
    }

    public Integer getBorderColor() {
        return _borderColor;
    }

    public Integer getBorderWidth() {
        return _borderWidth;
    }

    public Integer getHeight() {
        return _height;
    }

    public Integer getWidth() {
        return _width;
    }

    public Rect getPadding() {
        return _padding;
    }
}
