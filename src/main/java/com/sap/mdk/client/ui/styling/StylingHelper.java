package com.sap.mdk.client.ui.styling;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;

import com.sap.mdk.client.foundation.SharedLoggerManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A static helper class to help the use of the stylesheet
 */
public class StylingHelper {

    private static final String TAG = "StylingHelper";
    /**
     * Raw stylesheet JSON as last passed to setStyleSheet; null until a theme has been loaded, and
     * getStyles hands it out as is.
     */
    private static JSONObject _styles;
    /**
     * Pixels per dp, used by pxFromDp. It stays 1.0 until calculateDensity runs, so earlier
     * conversions return the dp value unchanged.
     */
    public static float density = 1.0f;
    public static StylingHelper sharedInstance = new StylingHelper();
    /**
     * Styles keyed by selector. Entries build up across loads: a later stylesheet replaces equal
     * selectors but never removes the others.
     */
    private static Map<String, Style> _styleSheet = new HashMap<>();

    /**
     * Density is static, so the context passed last decides conversions for every caller.
     */
    public void calculateDensity(Context contextObj) {

        density = contextObj.getResources().getDisplayMetrics().density;
    }

    public void applySDKBranding(String file) {
        File brandFile = new File(file);
        // ToDo : Brand file parse should be added here.
    }

    public void applySDKTheme(String file) {
        File themeFile = new File(file);
        // Decoded as UTF-8. Each line is joined back with "\n", so the parsed text matches the
        // file except for line endings.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(themeFile), "UTF-8"))) {
            StringBuilder result = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line).append("\n");
            }
            // Reached only when the whole file was read and parsed. On any read or parse error the
            // styles already loaded stay in place and the error is only logged.
            setStyleSheet(new JSONObject(result.toString()));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            SharedLoggerManager.mdcError("Error in %s : %s", TAG, e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            SharedLoggerManager.mdcError("Error in %s : %s", TAG, e.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
            SharedLoggerManager.mdcError("Error in %s : %s", TAG, e.getMessage());
        }
    }

    /**
     * Save the stylesheet in this SDK as a JSONObject
     */
    void setStyleSheet(JSONObject styleSheet) {
        // Replaced before the loop runs, so getStyles returns this sheet even when the loop below
        // stops early.
        _styles = styleSheet;
        try {
            Iterator<String> iter = _styles.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                // Throws when a top-level value is not an object. The loop then ends: styles added
                // before that key are kept and the remaining keys are skipped.
                JSONObject value = _styles.getJSONObject(key);
                Style style = new Style(key, value);
                // Keyed by the selector Style reports, not by the raw JSON key.
                _styleSheet.put(style.getSelector(), style);
            }
        } catch (JSONException e) {
            SharedLoggerManager.mdcError("Error in %s : %s", TAG, e.getMessage());
        }
    }

    public static JSONObject getStyles() {
        return _styles;
    }

    /**
     * Convert a DIP size prescribed by the style into pixels based on the current device's density, truncated to an integer.
     */
    public static Integer pxFromDp(Float dp) {
        // A null size stays null, so callers can tell "not set" apart from 0.
        if (dp == null) {
            return null;
        } else {
            // Truncates toward zero. 10.5 dp at density 2.0 gives 21 px; 1.3 dp at density 1.5
            // gives 1.95, which becomes 1 px.
            return (int) (dp.doubleValue() * density);
        }
    }

    /**
     * Apply a background color and inner margin defined in style to a view if they are defined in the style sheet
     * @param view The view you want to change background color and paddings
     * @param name The style you want to apply
     */
    public static Style applyStyle(View view, String name) {
        // Returns the matched style so the overloads can apply further properties from it; null
        // when nothing matched or an argument is null.
        if ((view == null) || (name == null)) {
            return null;
        }
        Style style = _styleSheet.get(name);
        if (style != null) {
            Integer backgroundColor = style.getBackgroundColor();
            Rect padding = style.getPadding();
            // A property is applied only when the style defines it; undefined properties leave the
            // view as it was.
            if (null != backgroundColor) {
                view.setBackgroundColor(backgroundColor);
            }
            if (null != padding) {
                view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
            }
        }
        return style;
    }

    /**
     * Restores a snapshot: background and padding are always overwritten. style must not be null.
     */
    public static void applyStyle(View view, ViewStyle style) {
        if (view != null) {
            view.setBackground(style.getBackgroundColor());
            view.setPadding(style.getPaddingLeft(), style.getPaddingTop(), style.getPaddingRight(), style.getPaddingBottom());
        }
    }

    /**
     * Apply a background color and inner margin defined in style to a view if they are defined in the style sheet
     * @param button The view you want to change background color and paddings
     * @param name The style you want to apply
     */
    public static Style applyStyle(AppCompatButton button, String name) {
        if ((button == null) || (name == null)) {
            return null;
        }
        Style style = _styleSheet.get(name);
        if (style != null) {
            Integer backgroundColor = style.getBackgroundColor();
            Rect padding = style.getPadding();
            if (null != backgroundColor) {
                // The background color is applied as a tint on the button's background drawable
                button.getBackground().mutate().setTint(backgroundColor);
            }
            if (null != padding) {
                button.setPadding(padding.left, padding.top, padding.right, padding.bottom);
            }
        }
        return style;
    }

    /**
     * Restores a snapshot; style must not be null and the button must already have a background
     * drawable.
     */
    public static void applyStyle(AppCompatButton button, ButtonViewStyle style) {
        if (button != null) {
            button.getBackground().mutate().setTint(style.getBackgroundColor());
            button.setPadding(style.getPaddingLeft(), style.getPaddingTop(), style.getPaddingRight(), style.getPaddingBottom());
        }
    }

    /**
     * Apply font color and font size defined in style to a button if they are defined in the style sheet
     * @param button The button you want to change font and font color
     * @param name The style you want to apply
     */
    public static Style applyStyle(Button button, String name) {
        if ((button == null) || (name == null)) {
            return null;
        }
        // Only text properties are applied here; background and padding are left alone.
        Style style = _styleSheet.get(name);
        if (style != null) {
            Integer fontColor = style.getFontColor();
            Integer placeholderColor = style.getPlaceholderColor();
            Integer fontStyle = style.getFontStyle();
            Float fontSize = style.getFontSize();
            if (null != fontColor) {
                button.setTextColor(fontColor);
            }
            if (null != placeholderColor) {
                button.setHintTextColor(placeholderColor);
            }
            if (null != fontSize) {
                // Stylesheet sizes are in dp, while the snapshot overloads restore sizes in px.
                button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            }
            if (null != fontStyle) {
                Typeface textTypeFace = button.getTypeface();
                button.setTypeface(textTypeFace, fontStyle);  // fontStyle is the sum of flags
            }
        }
        return style;
    }

    public static void applyStyle(Button button, ButtonTextViewStyle style) {
        if (button != null) {
            if (style != null) {
                button.setTextColor(style.getTextColor());
                button.setHintTextColor(style.getTextHintColor());
                // The snapshot size came from getTextSize, which is in pixels, so it is restored
                // as px and not scaled a second time.
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getTextSizeInPixels());
                Typeface textTypeFace = style.getTypeface();
                button.setTypeface(textTypeFace);
            }
        }
    }

    /**
     * Apply a background color, inner margin, font color and font size defined in style to a TextView if they are defined in the style sheet
     * @param view The view you want to change background color, inner margins, font color and font size
     * @param name The style you want to apply
     */
    public static Style applyStyle(TextView view, String name) {
        // Background, padding, the null checks and the lookup all go through the View overload
        // first.
        Style style = applyStyle((View) view, name);
        if (style != null) {
            Integer fontColor = style.getFontColor();
            Integer placeholderColor = style.getPlaceholderColor();
            Integer fontStyle = style.getFontStyle();
            Float fontSize = style.getFontSize();
            if (null != fontColor) {
                view.setTextColor(fontColor);
            }
            if (null != placeholderColor) {
                view.setHintTextColor(placeholderColor);
            }
            if (null != fontSize) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            }
            if (null != fontStyle) {
                Typeface textTypeFace = view.getTypeface();
                view.setTypeface(textTypeFace, fontStyle);  // fontStyle is the sum of flags
            }
        }
        return style;
    }

    public static void applyStyle(TextView view, TextViewStyle style) {
        if (view != null) {
            if (style != null) {
                view.setBackground(style.getTextBackground());
                view.setTextColor(style.getTextColor());
                view.setHintTextColor(style.getTextHintColor());
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getTextSizeInPixels());
                Typeface textTypeFace = style.getTypeface();
                view.setTypeface(textTypeFace);
            }
        }
    }

    public static void applyStyle(SwitchCompat switchView, String name) {
        // View-level background and padding first, then the switch tints.
        Style style = applyStyle((View) switchView, name);
        if (style != null) {
            ColorStateList trackTintList = style.getTrackTintList();
            ColorStateList thumbTintList = style.getThumbTintList();
            if (thumbTintList != null) {
                switchView.setThumbTintList(thumbTintList);
            }
            if (trackTintList != null) {
                switchView.setTrackTintList(trackTintList);
            }
        }
    }

    public static void applyStyle(SwitchCompat switchView, SwitchStyle style) {
        if (switchView != null) {
            ColorStateList old = switchView.getThumbTintList();
            ColorStateList current = style.getThumbTintList();
            // Compares references: the tint is set only when the switch holds a different list
            // object than the snapshot.
            if (old != current) {
                switchView.setThumbTintList(current);
            }
            old = switchView.getTrackTintList();
            current = style.getTrackTintList();
            if (old != current) {
                switchView.setTrackTintList(current);
            }
        }
    }

    public static void applyStyle(Button button, ButtonStyle style) {
        if (button != null) {
            ColorStateList old = button.getTextColors();
            ColorStateList current = style.getTextColors();
            if (old != current) {
                button.setTextColor(current);
            }
            // The typeface is always set, even when it has not changed.
            button.setTypeface(style.getTypeface());
        }
    }

    /**
     * Apply font color, font size and background color defined in style to a TextPaint if they are defined in the style sheet
     * @param paint The TextPaint you want to update
     * @param name The style you want to apply
     */
    public static void updateTextPaint(TextPaint paint, String name) {
        if ((paint == null) || (name == null)) {
            return;
        }
        Style style = _styleSheet.get(name);
        if (style != null) {
            Integer backgroundColor = style.getBackgroundColor();
            Integer paintColor = style.getFontColor();
            Integer fontStyle = style.getFontStyle();
            Float fontSize = style.getFontSize();
            if (null != backgroundColor) {
                paint.bgColor = backgroundColor;
            }
            if (null != paintColor) {
                paint.setColor(paintColor);
            }
            if (null != fontSize) {
                // TextPaint takes pixels, so dp are converted here with the current density.
                paint.setTextSize(pxFromDp(fontSize));
            }
            if (null != fontStyle) {
                Typeface fontFace = paint.getTypeface();
                // Builds a face with the requested style from the paint's current typeface.
                paint.setTypeface(Typeface.create(fontFace, fontStyle));
            }
        }
    }

    /**
     * The style's font color, or null when the selector is unknown or the style defines none.
     */
    public static Integer getColor(String name) {
        Style style = _styleSheet.get(name);
        return (null == style) ? null : style.getFontColor();
    }
}
