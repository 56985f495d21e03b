/*
 * Reports an image load: the processed bitmap on success, the given drawable on failure, each with
 * caller-supplied strings.
 */
package com.sap.mdk.client.ui.fiori.common;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public interface ImageResponseHandler {

    void onSuccess(BitmapDrawable processedDrawable, String... args);

    void onFailure(Drawable cachedImageDrawable, String... args);
}
