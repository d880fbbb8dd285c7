/*
 * Checks that DynamicLayoutTemplateStorage writes a stored template to templates/<name>.template
 * in the cache directory as the Base64 of its JSON text, and that retrieve returns a template with
 * the same JSON. It also checks that retrieve returns null both for a name never stored and for a
 * file whose contents are not valid Base64.
 */
package com.belbelix.sdk.json2view;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DynamicLayoutTemplateStorageTest {

    @Test
    public void storedTemplateIsRetrievedAndBadContentIsNull() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final JSONObject json = new JSONObject("{\"type\":\"LinearLayout\",\"views\":[{\"id\":\"title\"}]}");

        DynamicLayoutTemplateStorage.store(context, "main", new DynamicLayoutTemplate.Builder(json).build());

        final File file = new File(context.getCacheDir(), "templates/main.template");
        final byte[] stored = Files.readAllBytes(file.toPath());
        // Decoding with Base64.DEFAULT and UTF-8 must give exactly json.toString(), which fixes
        // the file format.
        assertEquals(json.toString(), new String(Base64.decode(stored, Base64.DEFAULT), StandardCharsets.UTF_8));
        assertEquals(json.toString(), DynamicLayoutTemplateStorage.retrieve(context, "main").asJson().toString());

        assertNull(DynamicLayoutTemplateStorage.retrieve(context, "missing"));
        // The file is overwritten with % signs and spaces, which lie outside the Base64 alphabet.
        final FileOutputStream out = new FileOutputStream(file);
        out.write("%%% not base64 %%%".getBytes(StandardCharsets.UTF_8));
        out.close();
        assertNull(DynamicLayoutTemplateStorage.retrieve(context, "main"));
    }
}
