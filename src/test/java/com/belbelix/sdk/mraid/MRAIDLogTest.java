/*
 * Checks where MRAIDLog sends its output. With no logger set, warnings and errors go to the
 * Android log under one tag and carry an "[MRAID]" prefix. With a logger set, debug messages reach
 * it only while debug mode is on.
 */
package com.belbelix.sdk.mraid;

import android.app.Application;
import android.util.Log;

import com.belbelix.sdk.mraid.internal.MRAIDLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MRAIDLogTest {

    @Test
    public void mraidLogGoesThroughTheSdkLoggerOrTheSetLogger() throws Exception {
        // other tests of this sandbox may have set a logger; go back to the default one
        final Field logger = MRAIDLog.class.getDeclaredField("logger");
        logger.setAccessible(true);
        // A null logger field makes MRAIDLog write through android.util.Log, which ShadowLog
        // records. Clearing ShadowLog right after leaves only this test's two entries to count.
        logger.set(null, null);
        ShadowLog.clear();

        final Exception failure = new Exception("boom");
        // A tagged warning is formatted as "[MRAID] [tag] careful". An error with a throwable
        // keeps the message prefixed and passes on the very same Throwable object, which the
        // assertSame below checks.
        MRAIDLog.w("tag", "careful");
        MRAIDLog.e("failed", failure);
        final List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Belbelix_SDK");
        assertEquals(2, logs.size());
        assertEquals("[MRAID] [tag] careful", logs.get(0).msg);
        assertEquals(Log.WARN, logs.get(0).type);
        assertEquals("[MRAID] failed", logs.get(1).msg);
        assertSame(failure, logs.get(1).throwable);

        final StringBuilder debug = new StringBuilder();
        // Only debug is overridden, so the buffer receives the whole debug message, prefix
        // included, instead of Recorder's injectJavaScript filtering.
        MRAIDLog.setLogger(new MRAIDViewTest.Recorder() {
            @Override
            public void debug(String message) {
                debug.append(message);
            }
        });
        MRAIDLog.setDebugMode(false);
        // With debug mode off, "hidden" never reaches the logger. The buffer therefore ends up
        // holding only the single prefixed "shown" message.
        MRAIDLog.d("hidden");
        MRAIDLog.setDebugMode(true);
        MRAIDLog.d("shown");
        // Debug mode is static in MRAIDLog, so it is switched off again before later tests run in
        // the same sandbox.
        MRAIDLog.setDebugMode(false);
        assertEquals("[MRAID] shown", debug.toString());
    }
}
