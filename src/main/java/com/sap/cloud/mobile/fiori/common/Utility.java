package com.sap.cloud.mobile.fiori.common;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;

import com.google.android.material.elevation.ElevationOverlayProvider;

/**
 * Static helpers shared by the Fiori views.
 */
public final class Utility {
    private Utility() {
    }

    /**
     * The activity a context belongs to, unwrapping context wrappers; null if there is none.
     */
    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * True when the smallest screen width is at least 600dp.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isNightMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isLandscapeOrientation(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The surface colour of the theme for a view at this elevation (lighter with height in the dark theme).
     */
    public static int getTrueSurfaceColor(Context context, float elevation) {
        ElevationOverlayProvider provider = new ElevationOverlayProvider(context);
        return provider.compositeOverlayWithThemeSurfaceColorIfNeeded(elevation);
    }

    /**
     * The extra line spacing that makes each line of text drawn with this paint {@code lineHeight} pixels tall.
     */
    public static float getSpacingAdd(Paint paint, float lineHeight) {
        return lineHeight - paint.getFontMetrics(null);
    }

    /**
     * The line spacing multiplier that makes each line of text drawn with this paint {@code lineHeight} pixels tall.
     */
    public static float getSpacingMultiplier(Paint paint, int lineHeight) {
        return lineHeight / paint.getFontMetrics(null);
    }

    /**
     * A number kept as a string resource, such as a letter spacing.
     */
    public static float getFloat(Resources resources, int stringResId) {
        return Float.parseFloat(resources.getString(stringResId));
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The resource a theme attribute points at, or {@code defaultResId} when the theme does not set it.
     */
    public static int getResourceFromTheme(Context context, int attr, int defaultResId) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true) && value.resourceId != 0) {
            return value.resourceId;
        }
        return defaultResId;
    }

    /**
     * A picture of the view as it is drawn now.
     */
    public static BitmapDrawable convertViewToDrawable(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new BitmapDrawable(view.getResources(), bitmap);
    }
}
