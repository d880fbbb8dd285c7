/*
 * Decodes an image stream into a Bitmap scaled to fit the screen's shorter side and a 2 MB memory
 * estimate. It buffers the whole stream, decodes only the bounds, shrinks the target size, then
 * decodes again with a sample size derived from the original width. Every decode goes through one
 * lock, so decodes run one at a time, and a read failure or out-of-memory error returns null.
 */
package com.belbelix.sdk.network;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import com.belbelix.sdk.utils.IOUtils;

import java.io.IOException;
import java.io.InputStream;

final class BitmapDecoder {

    /**
     * The limit is compared against the 4-bytes-per-pixel estimate from getMemBytes.
     */
    private static final int MAX_BITMAP_SIZE = 2 * 1024 * 1024; /* 2 MB */

    /**
     * Shared by all callers of decode, so only one image buffer and bitmap are being built at a
     * time.
     */
    private static final Object DECODE_LOCK = new Object();

    private BitmapDecoder() {
    }

    /**
     * Whole-number ratio rounded up, e.g. 1000 px shown at 300 gives 4, so the result is never
     * wider than the target; never less than 1, and 1 when the target width is 0.
     */
    private static int calculateInSampleSize(final int originalWidth, final int newWidth) {
        if (newWidth == 0 || originalWidth <= newWidth) {
            return 1;
        }
        return (originalWidth + newWidth - 1) / newWidth;
    }

    @Nullable
    private static Bitmap convertBitmapUsingSampleTechnique(
            @NonNull final InputStream inputStream) throws IOException {

        // The bytes are buffered because they are decoded twice, once for bounds and once for
        // pixels.
        final byte[] bitmapData = IOUtils.toByteArray(inputStream);

        // get device screen width
        final DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // The shorter side is used so the fit holds in either orientation.
        final int screenWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);

        // check image dimensions
        final BitmapFactory.Options dimensions = new BitmapFactory.Options();
        dimensions.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, dimensions);

        // The ratio and original width are taken before outWidth is overwritten below.
        final float aspectRatio = (float) dimensions.outHeight / (float) dimensions.outWidth;
        final int originalWidth = dimensions.outWidth;

        // resize the image to be entirely displayed on the screen
        if (dimensions.outWidth > screenWidth) {
            // For example, a 2160x1440 image on a 1080-wide screen becomes 1080x720.
            dimensions.outWidth = screenWidth;
            dimensions.outHeight = (int) (screenWidth * aspectRatio);
        }

        // resize until it can fit into memory
        while (getMemBytes(dimensions) > MAX_BITMAP_SIZE) {
            dimensions.outWidth *= 0.9f;
            dimensions.outHeight *= 0.9f;
        }

        dimensions.inJustDecodeBounds = false;
        // In the example above, 2160 wide shrunk to 874 gives a sample size of ceil(2160/874) = 3.
        // The outWidth and outHeight values serve only to compute this and are overwritten by the
        // decode.
        dimensions.inSampleSize = calculateInSampleSize(originalWidth, dimensions.outWidth);

        return BitmapFactory.decodeByteArray(bitmapData,
                                             0,
                                             bitmapData.length,
                                             dimensions);
    }

    @Nullable
    static Bitmap decode(@NonNull final InputStream inputStream) {
        synchronized (DECODE_LOCK) {
            try {
                return convertBitmapUsingSampleTechnique(inputStream);
            } catch (IOException | OutOfMemoryError e) {
                return null;
            }
        }
    }

    private static long getMemBytes(@NonNull final BitmapFactory.Options dimensions) {
        // Assumes 4 bytes per pixel. The long multiplier keeps large dimensions from overflowing
        // int.
        return 4L * dimensions.outWidth * dimensions.outHeight;
    }
}
