/*
 * Holds two Base64-encoded PNG images for the close button and turns such a string into a
 * Drawable. The text is decoded to bytes, the bytes to a bitmap, and the bitmap is wrapped with
 * the given Resources so their display density applies.
 */
package com.belbelix.sdk.mraid;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.Base64;

/**
 * The close button's art: placeholder 16x16 PNGs, a dark grey square and, pressed, a light grey one.
 */
final class MRAIDAssets {

    static final String NEW_CLOSE_IN_BASE_64 =
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFElEQVR42mNwIBEwjGoY1TB8NQAAFErAAQRBbFUAAAAASUVORK5CYII=";

    static final String NEW_CLOSE_PRESSED_IN_BASE_64 =
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFElEQVR42mNYQCJgGNUwqmH4agAALiHgEKU0fNUAAAAASUVORK5CYII=";

    /**
     * Private constructor: only static members are used, and no instances are made.
     */
    private MRAIDAssets() {
    }

    @NonNull
    static Drawable getDrawableFromBase64(@NonNull Resources resources, @NonNull String base64) {
        final byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        // If the bytes are not an image, BitmapFactory returns null and the drawable wraps no
        // bitmap.
        return new BitmapDrawable(resources, BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }
}
