/*
 * Checks that BitmapDecoder shrinks a large PNG to fit the device screen and returns null for
 * bytes that are not an image. A 2000 by 1000 PNG is written with ImageIO and decoded through
 * Robolectric's native graphics.
 */
package com.belbelix.sdk.network;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapDecoderTest {

    @Test
    public void decodeScalesDownToTheScreenAndRejectsGarbage() throws Exception {
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Twice as wide as it is high, so the 2:1 ratio can be checked after scaling.
        ImageIO.write(new BufferedImage(2000, 1000, BufferedImage.TYPE_INT_RGB), "png", png);

        final Bitmap bitmap = BitmapDecoder.decode(new ByteArrayInputStream(png.toByteArray()));

        final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        assertNotNull(bitmap);
        // the sample size is the whole-number ratio to the short screen side, rounded up
        final int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        // For a short side of 480, (2000 + 479) / 480 = 5, so the width must be 2000 / 5 = 400.
        assertEquals(2000 / ((2000 + shortSide - 1) / shortSide), bitmap.getWidth());
        assertTrue(bitmap.getWidth() <= shortSide);
        // Integer division; the sampled bitmap keeps the 2:1 shape.
        assertEquals(2, bitmap.getWidth() / bitmap.getHeight());
        // Four arbitrary bytes decode to null rather than throwing.
        assertNull(BitmapDecoder.decode(new ByteArrayInputStream(new byte[]{1, 2, 3, 4})));
    }
}
