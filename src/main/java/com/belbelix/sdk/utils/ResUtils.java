package com.belbelix.sdk.utils;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

public final class ResUtils {

    private ResUtils() {
    }

    /**
     * Reads the raw resource of this name as UTF-8 text.
     *
     * @throws Resources.NotFoundException if there is no such raw resource
     */
    @NonNull
    public static String readRaw(@NonNull Context context, @NonNull String name) throws IOException {
        final Resources resources = context.getResources();
        // getIdentifier returns 0 when no raw resource has this name, and openRawResource(0) then
        // throws NotFoundException.
        final int id = resources.getIdentifier(name, "raw", context.getPackageName());
        final InputStream in = resources.openRawResource(id);
        try {
            return new String(IOUtils.toByteArray(in), "UTF-8");
        } finally {
            in.close();
        }
    }
}
