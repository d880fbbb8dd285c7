package com.belbelix.sdk.json2view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.utils.Base64;
import com.belbelix.sdk.utils.Base64Exception;
import com.belbelix.sdk.utils.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides functionality of persisting and loading of
 * {@link DynamicLayoutTemplate}s from the cache directory.
 */
public final class DynamicLayoutTemplateStorage {

    @NonNull
    private static final String DIR_NAME = "templates";

    private DynamicLayoutTemplateStorage() {
        // no instance allowed
    }

    /**
     * @param context      a context instance
     * @param templateName the template name
     * @return a reference for file storage implementation
     */
    @Nullable
    private static File getFile(@NonNull Context context, @NonNull String templateName) {
        final File path = getPath(context);
        // Example: template "main" maps to <cacheDir>/templates/main.template.
        return (null != path) ? new File(path.getAbsolutePath() + "/" + templateName + ".template") : null;
    }

    /**
     * @param context a context instance
     * @return a reference for directory path
     */
    @Nullable
    private static File getPath(@NonNull Context context) {
        File path = new File(context.getCacheDir().getAbsolutePath() + "/" + DIR_NAME);

        // Returns null when the directory is missing and cannot be created; callers then skip
        // reading or writing.
        if (!path.exists() && !path.mkdir()) {
            path = null;
            Logger.error("Failed to create template cache dir");
        }

        return path;
    }

    /**
     * Attempts to load and parse a persisted {@link DynamicLayoutTemplate}
     *
     * @param context      a context instance
     * @param templateName the template name
     * @return a {@link DynamicLayoutTemplate} if it was previously saved, null otherwise
     */
    @Nullable
    public static DynamicLayoutTemplate retrieve(@NonNull Context context, @NonNull String templateName) {
        DynamicLayoutTemplate template = null;

        final File file = getFile(context, templateName);
        // An empty file is treated like a missing one rather than being parsed.
        if (null != file && file.exists() && file.length() != 0) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                // The file holds Base64 text of UTF-8 JSON, the reverse of what store writes.
                final byte[] decoded = Base64.decode(IOUtils.toByteArray(in));
                final JSONObject json = new JSONObject(new String(decoded, Charset.forName("UTF-8")));
                template = new DynamicLayoutTemplate.Builder(json).build();
            } catch (IOException | Base64Exception | JSONException ex) {
                // Unreadable or corrupt content is reported as "not stored", never as an
                // exception.
                template = null;
            } finally {
                try {
                    if (null != in) {
                        in.close();
                    }
                } catch (IOException ignore) {
                    // ignore
                }
            }
        }

        return template;
    }

    /**
     * Persist provided {@link DynamicLayoutTemplate} to internal storage,
     * using a given name under an internal directory.
     *
     * @param context      a context instance
     * @param templateName the template name
     * @param template     the template instance
     */
    public static void store(@NonNull Context context, @NonNull String templateName, @NonNull DynamicLayoutTemplate template) {
        final File file = getFile(context, templateName);
        if (null != file) {
            try {
                final byte[] json = template.asJson().toString().getBytes(Charset.forName("UTF-8"));
                // Base64 output is ASCII, so the charset used here does not change the stored
                // bytes.
                final byte[] encoded = Base64.encode(json).getBytes("UTF8");
                // Write failures are swallowed; callers cannot tell whether the template was
                // saved.
                IOUtils.writeTo(file, new ByteArrayInputStream(encoded));
            } catch (IOException | Base64Exception | JSONException ignore) {
                // ignore
            }
        }
    }
}
