package com.sap.mdk.client.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.sap.mdk.client.foundation.SharedLoggerManager;
import com.sap.mdk.client.ui.fiori.common.ImageResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Future;

/**
 * Bitmap/Drawable creation utilities.
 */
public final class ImageUtil {

    private static String PDF_PREFIX = "data:application/pdf";

    /**
     * Create a BitmapDrawable.
     * @param imageUrl The imageUrl string, either base64-encoded data graph string,
     *                 or an unique image name, or a file path.
     * @param context The context.
     * @return A new BitmapDrawable.
     */
    @SuppressLint("CheckResult")
    public static BitmapDrawable stringToBitmapDrawable(String imageUrl, Context context) {
        Bitmap bitmap = null;
        try {
            if (imageUrl.startsWith("res://")) {
                int indexFileName = imageUrl.indexOf("/");
                int indexExtension = imageUrl.indexOf(".");
                String filename = imageUrl.substring(indexFileName + 2, indexExtension);

                int imageResId;
                imageResId = context.getResources().getIdentifier(filename, "drawable", context.getPackageName());
                bitmap = BitmapFactory.decodeResource(context.getResources(), imageResId);
            } else if (new File(imageUrl).exists()) {
                bitmap = BitmapFactory.decodeFile(imageUrl);
            } else if (imageUrl.startsWith("https")) {
                Future<Bitmap> future = Glide.with(context).asBitmap().load(imageUrl).submit();
                try {
                    // Blocks until the download finishes. Glide refuses this call on the main
                    // thread.
                    bitmap = future.get();
                    SharedLoggerManager.mdcInfo("Image is being loaded from URL : %s", imageUrl);
                } catch (Exception e1) {
                    // A failed download leaves the bitmap empty
                    SharedLoggerManager.mdcError("stringToBitmapDrawable: %s", e1.getMessage());
                }
            } else if (imageUrl.startsWith("http")) {
                // Plain http URLs are not loaded
            } else {
                String base64String = imageUrl;

                // Only the text after the first comma is decoded. Without a comma, indexOf gives
                // -1, so the whole string is decoded.
                byte[] imageBytes = Base64.decode(base64String.substring(base64String.indexOf(",") + 1), Base64.DEFAULT);
                if (imageUrl.indexOf(PDF_PREFIX) >= 0) {
                    // Create tempFile for the base64String, once bitmap is stored delete this file
                    File tempFile = File.createTempFile("PDF", null,null);
                    try (FileOutputStream fos = new FileOutputStream(tempFile)) {
                        fos.write(imageBytes);
                    } catch (IOException ex) {
                        SharedLoggerManager.mdcError("stringToBitmapDrawable: %s", ex.getMessage());
                    }

                    // Used the tempFile and create bitmap of first page, of the PDF
                    try (ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(tempFile, ParcelFileDescriptor.MODE_READ_ONLY);
                         PdfRenderer renderer = new PdfRenderer(fileDescriptor)) {
                        // Only the first page is rendered, at the page's own size. A PDF with no
                        // pages leaves the bitmap null.
                        if (renderer.getPageCount() > 0) {
                            PdfRenderer.Page page = renderer.openPage(0);
                            bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                            page.close();
                        }
                    } catch (IOException ex) {
                        SharedLoggerManager.mdcError("stringToBitmapDrawable: %s", ex.getMessage());
                    }

                    // delete tempFile, created for byte[]
                    if (!tempFile.delete()) {
                        SharedLoggerManager.mdcWarn("delete tempFile failed");
                    }
                } else {
                    bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                }
            }
        } catch (Exception ex) {
            // Any failure leaves the bitmap as it is
            SharedLoggerManager.mdcError("stringToBitmapDrawable: %s", ex.getMessage());
        }

        // A drawable is always returned, even when the bitmap is null, so a failed load yields an
        // empty drawable.
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Create BitmapDrawable asynchronously, using handler to handle the result.
     * @param imageUrl The imageUrl string, either base64-encoded data graph string,
     *                 or an unique image name, or a file path.
     * @param context The context.
     * @param isTemplate If the image is template.
     * @param overlayColor Overlay color if the image is template.
     * @param handler ImageResponseHandler instance for returning the image.
     * @param cbParams Parameters to pass to the handler.
     */
    @SuppressLint("CheckResult")
    public static void getImageDrawableAsynch(String imageUrl, Context context, Boolean isTemplate, Integer overlayColor, final ImageResponseHandler handler, final String... cbParams) {
        // https URLs load asynchronously and the handler is called from the Glide callbacks. Any
        // other input is decoded on the calling thread, and the handler is called before this
        // method returns.
        if (imageUrl.startsWith("https")) {
            CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                    handler.onSuccess(new BitmapDrawable(context.getResources(), resource), cbParams);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    handler.onFailure(errorDrawable, cbParams);
                }
            };
            Glide.with(context).asBitmap().load(imageUrl).into(target);
        } else {
            BitmapDrawable drawable = stringToBitmapDrawable(imageUrl, context);
            if (drawable.getBitmap() == null) {
                handler.onFailure(drawable, cbParams);
                return;
            }
            // isTemplate must not be null when this condition is reached, because it is unboxed.
            // The tint applies only to data:image strings that contain "alwaystemplate".
            if (drawable != null && isTemplate && imageUrl.startsWith("data:image") && imageUrl.indexOf("alwaystemplate") != -1 && overlayColor != null) {
                // SRC_ATOP keeps the image's alpha and replaces its colors with the overlay color.
                drawable.setColorFilter(overlayColor, PorterDuff.Mode.SRC_ATOP);
            }
            handler.onSuccess(drawable, cbParams);
        }
    }
}
