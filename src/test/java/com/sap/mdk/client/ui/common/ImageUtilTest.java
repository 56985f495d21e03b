package com.sap.mdk.client.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.sap.mdk.client.ui.fiori.common.ImageResponseHandlerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {
    private final Application context = RuntimeEnvironment.getApplication();

    private static byte[] png(int color) {
        // A solid 3 × 2 image saved losslessly, so every decoded pixel equals the colour.
        Bitmap image = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        image.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private BitmapDrawable load(String url, Integer overlay) {
        BitmapDrawable[] result = new BitmapDrawable[1];
        ImageUtil.getImageDrawableAsynch(url, context, true, overlay, new ImageResponseHandlerImpl() {
            @Override
            public void onSuccess(BitmapDrawable drawable, String... params) {
                result[0] = drawable;
            }
        });
        // Still null if the handler was not called before the call returned.
        return result[0];
    }

    @Test
    public void base64DataAndFilesDecodeAndTemplatesTakeTheOverlayColour() throws Exception {
        // "https" before the data's comma is part of its name, not an address.
        String data = "data:image/png;name=https-logo.png;base64," + Base64.encodeToString(png(Color.RED), Base64.NO_WRAP);
        BitmapDrawable plain = load(data, Color.GREEN);
        assertEquals(Color.RED, plain.getBitmap().getPixel(0, 0));
        // Without the template marker, the overlay colour is not applied.
        assertNull(plain.getColorFilter());

        // Adding "alwaystemplate;" to the data URL's parameters makes the image a template, tinted
        // with the overlay colour.
        BitmapDrawable template = load(data.replace("name=", "alwaystemplate;name="), Color.GREEN);
        assertNotNull(template.getColorFilter());

        File file = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(Color.BLUE));
        }
        assertEquals(Color.BLUE, ImageUtil.stringToBitmapDrawable(file.getPath(), context).getBitmap().getPixel(1, 1));
    }

    @Test
    public void plainHttpAndUnknownResourcesGiveAnEmptyDrawable() {
        Drawable http = ImageUtil.stringToBitmapDrawable("http://127.0.0.1:1/logo.png", context);
        // The http URL is not loaded: the cast holds, but the bitmap is null.
        assertNull(((BitmapDrawable) http).getBitmap());
        // An unknown resource name gives the same empty drawable.
        assertNull(ImageUtil.stringToBitmapDrawable("res://no_such_image.png", context).getBitmap());
    }
}
