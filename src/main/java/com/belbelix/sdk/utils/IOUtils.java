/*
 * Copies an input stream in 8192-byte chunks, either into memory or into a file. Neither public
 * method closes the input stream, so closing it stays with the caller.
 */
package com.belbelix.sdk.utils;

import android.support.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IOUtils {

    private IOUtils() {
    }

    @NonNull
    public static byte[] toByteArray(@NonNull InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    /**
     * Writes the whole stream to the file, replacing its content.
     */
    public static void writeTo(@NonNull File file, @NonNull InputStream in) throws IOException {
        // The output stream is closed even when copying fails, which can leave a partly written
        // file behind.
        final OutputStream out = new FileOutputStream(file);
        try {
            copy(in, out);
        } finally {
            out.close();
        }
    }

    private static void copy(@NonNull InputStream in, @NonNull OutputStream out) throws IOException {
        final byte[] buffer = new byte[8192];
        int read;
        // read returns -1 only at the end of the stream. Only the bytes actually read are written,
        // so a short last chunk is not padded.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
