/*
 * Base for image handlers that only need onSuccess; failures are ignored unless overridden.
 */
package com.sap.mdk.client.ui.fiori.common;

import android.graphics.drawable.Drawable;

public abstract class ImageResponseHandlerImpl implements ImageResponseHandler {
    @Override
    public void onFailure(Drawable cachedImageDrawable, String... args) {
        //Do nothing
    }
}
