/*
 * Downloads a remote config payload over HTTP for an upload task, then decrypts and gunzips it and
 * hands it to a subclass. execute reads the source URL from storage, adds an If-None-Match header
 * when an ETag was saved, queues a GET request and blocks on a one-count latch for up to five
 * minutes. DownloadCallback receives the headers, the body or an error, and records any new ETag.
 * After a processed body or a 304 reply it saves the protocol version, broadcasts a local intent
 * and sets status to SUCCESS, then releases the latch.
 */
package com.lanmelix;

import android.content.Intent;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.messaging.LocalMessagesManager;
import com.lanmelix.core.network.BaseNetworkError;
import com.lanmelix.core.network.GetRequestWithByteArrayResponse;
import com.lanmelix.core.network.INetworkManager;
import com.lanmelix.core.network.NetworkCallback;
import com.lanmelix.core.network.NetworkManager;
import com.lanmelix.core.storage.SecuredFilePersistence;
import com.lanmelix.core.util.ByteArrayWrapper;
import com.lanmelix.core.util.CompressionLibrary;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Base for fetch tasks that differ only in their storage keys, broadcast actions, network name and
 * how the unpacked bytes are processed; the abstract hooks below supply these.
 */
abstract class ConfigFetcher extends UploadTask {
    // Rolling counters; only their parity is used to pick branches.
    static int phaseA = 0;
    static int phaseB = 1;
    protected static ILogger logger;
    private static char[] encodedChars = {};
    private static long xorKey = 3151427444580222993L;
    /**
     * Result that execute returns; only the callback raises it to SUCCESS, and it is written
     * before the latch is released.
     */
    int status = TaskState.FAILURE;
    /**
     * Passed with versionMinor to PayloadDecryptor.decryptPayload for every downloaded body.
     */
    int versionMajor = 1;
    int versionMinor = 1;

    /**
     * Handles the downloaded config payload and releases the waiting latch.
     */
    static final class DownloadCallback implements NetworkCallback {
        private static int phaseA = 0;
        private static int phaseB = 1;
        /**
         * Subtracted from every character in decodeMessage after the call's own offset is added,
         * so offset 293 gives a net shift of +94.
         */
        private static int charShift = 199;
        private ConfigFetcher fetcher;
        /**
         * Shared with execute, which waits on it; each callback path that ends a request counts it
         * down once.
         */
        private CountDownLatch latch;

        DownloadCallback(ConfigFetcher fetcher, CountDownLatch latch) {
            this.fetcher = fetcher;
            this.latch = latch;
        }

        /**
         * Decodes an obfuscated message by shifting, rotating and optionally reversing its characters.
         */
        private static String decodeMessage(String encoded, int rotation, boolean reverse, int length, int offset) {
            int phaseOffsetA = phaseA + 91;
            phaseB = phaseOffsetA % 128;
            if (phaseOffsetA % 2 == 0) {
            }
            // Only the first length characters of the source are read, so length must not exceed
            // the source's length.
            char[] source = encoded.toCharArray();
            char[] chars = new char[length];
            for (int i = 0; i < length; i++) {
                phaseOffsetA = phaseA + 119;
                phaseB = phaseOffsetA % 128;
                if (phaseOffsetA % 2 == 0) {
                }
                chars[i] = (char) (source[i] + offset);
                chars[i] -= charShift;
            }
            // The second branch rotates left by rotation places: for "abcde" with rotation 2,
            // copy[0..2) goes to chars[3..5) and copy[2..5) to chars[0..3), giving "cdeab".
            if (rotation > 0) {
                phaseOffsetA = phaseA + 59;
                phaseB = phaseOffsetA % 128;
                if (phaseOffsetA % 2 == 0) {
                    char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 1, length);
                    System.arraycopy(copy, 0, chars, length >>> rotation, rotation);
                    System.arraycopy(copy, rotation, chars, 1, length >> rotation);
                } else {
                    char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 0, length);
                    System.arraycopy(copy, 0, chars, length - rotation, rotation);
                    System.arraycopy(copy, rotation, chars, 0, length - rotation);
                }
            }
            char[] result;
            // Reversal is applied after rotation, so "cdeab" would come out as "baedc".
            if (reverse) {
                result = new char[length];
                for (int i = 0; i < length; i++) {
                    result[i] = chars[length - i - 1];
                }
            } else {
                result = chars;
            }
            return new String(result);
        }

        /**
         * Runs on a successful response; the chain is decrypt, gunzip, processData, and a null at
         * either of the first two steps ends the call with status still FAILURE.
         */
        @Override
        public final void onFinished(Object subject) {
            int phaseOffsetA;
            ByteArrayWrapper wrapper = (ByteArrayWrapper) subject;
            try {
                new PayloadDecryptor();
                byte[] decrypted = PayloadDecryptor.decryptPayload(wrapper.getBytes(), this.fetcher.versionMajor, this.fetcher.versionMinor);
                // Counts down before returning, because this early exit skips the countDown at the
                // end of the method.
                if (decrypted == null) {
                    phaseOffsetA = phaseA + 81;
                    phaseB = phaseOffsetA % 128;
                    if (phaseOffsetA % 2 == 0) {
                        ((DownloadCallback) null).superHashCode();
                    }
                    this.latch.countDown();
                    return;
                }
                byte[] uncompressed = CompressionLibrary.decompressGzipToByteArray(decrypted);
                if (uncompressed == null) {
                    phaseOffsetA = phaseA + 91;
                    phaseB = phaseOffsetA % 128;
                    this.latch.countDown();
                    if (phaseOffsetA % 2 == 0) {
                        return;
                    }
                    return;
                } else if (this.fetcher.processData(uncompressed)) {
                    this.fetcher.saveProtocolVersion();
                    Intent intent = new Intent(this.fetcher.getUpdatedAction());
                    LocalMessagesManager.getInstance(this.fetcher.getContext()).sendBroadcast(intent);
                    this.fetcher.status = TaskState.SUCCESS;
                }
            } catch (Throwable th) {
                CaughtExceptionManager.handleException(th);
                ILogger log = ConfigFetcher.logger;
                decodeMessage("", 21, true, 25, 293).intern();
                Object[] objArr = new Object[]{this.fetcher.getTag()};
            }
            // CountDownLatch makes the status write above visible to the thread that returns from
            // await in execute.
            this.latch.countDown();
            ILogger log = ConfigFetcher.logger;
            decodeMessage("", 32, false, 39, 289).intern();
            Object[] objArr = new Object[]{this.fetcher.getTag()};
        }

        /**
         * An error response ends the request; only HTTP 304 counts as success, since the server
         * confirmed that the ETag sent in execute is still current.
         */
        @Override
        public final void onError(Object subject) {
            int phaseOffsetA = phaseB + 115;
            phaseA = phaseOffsetA % 128;
            if (phaseOffsetA % 2 != 0) {
            }
            if (((BaseNetworkError) subject).getStatusCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                ILogger log = ConfigFetcher.logger;
                decodeMessage("", 2, true, 46, 284).intern();
                Object[] objArr = new Object[]{this.fetcher.getTag()};
                // Saves the version on 304 just as on a processed body, so both success paths
                // leave the same stored version.
                this.fetcher.saveProtocolVersion();
                Intent intent = new Intent(this.fetcher.getNotModifiedAction());
                LocalMessagesManager.getInstance(this.fetcher.getContext()).sendBroadcast(intent);
                this.fetcher.status = TaskState.SUCCESS;
                phaseOffsetA = phaseA + 39;
                phaseB = phaseOffsetA % 128;
                if (phaseOffsetA % 2 == 0) {
                }
            } else {
                ILogger log = ConfigFetcher.logger;
                decodeMessage("", 6, false, 54, 290).intern();
                Object[] objArr = new Object[]{this.fetcher.getTag()};
            }
            // Runs for both branches so execute never waits out the full timeout after an error.
            this.latch.countDown();
        }

        @Override
        public final void onHeaders(Map map) {
            int phaseOffsetA;
            // The value of getETagKey is used both as the response header name looked up here and
            // as the preference key execute reads back for If-None-Match.
            if (map.containsKey(this.fetcher.getETagKey())) {
                phaseOffsetA = phaseA + 109;
                phaseB = phaseOffsetA % 128;
                if (phaseOffsetA % 2 == 0) {
                    this.fetcher.getStorage().getPreferences().putString(this.fetcher.getETagKey(), (String) map.get(this.fetcher.getETagKey()));
                    int i = 75 / 0;
                } else {
                    this.fetcher.getStorage().getPreferences().putString(this.fetcher.getETagKey(), (String) map.get(this.fetcher.getETagKey()));
                }
                phaseOffsetA = phaseB + 27;
                phaseA = phaseOffsetA % 128;
                int i2 = phaseOffsetA % 2 == 0 ? 1 : 0;
            }
        }

        private int superHashCode() {
            return super.hashCode();
        }
    }

    /**
     * Fetches the payload from the URL the config holds under {@link #getSourceKey()}, sending the
     * stored ETag, and waits for {@link DownloadCallback}.
     */
    @Override
    protected int execute() {
        // Reset on every run, so a SUCCESS left from an earlier run is never returned by this one.
        this.status = TaskState.FAILURE;
        try {
            CountDownLatch latch = new CountDownLatch(1);
            // The URL comes from the stored config, so a missing or empty entry surfaces as a
            // request failure, not as an exception here.
            String url = getStorage().config.getString(getSourceKey());
            GetRequestWithByteArrayResponse request = new GetRequestWithByteArrayResponse(url, new DownloadCallback(this, latch), true);
            // Null when no ETag has been saved yet, in which case an unconditional GET is sent.
            String eTag = getStorage().getPreferences().getString(getETagKey(), null);
            if (eTag != null) {
                request.setRequestHeaders(Collections.singletonMap("If-None-Match", eTag));
            }
            // A manager is created for the subclass's network name and must be started with the
            // context before the request is queued.
            INetworkManager networkManager = NetworkManager.createInstance(getNetworkName());
            networkManager.start(getContext());
            networkManager.addToRequestQueue(request);
            // If five minutes pass first, execute returns status as it stands, which is FAILURE
            // unless a callback has already finished.
            latch.await(5, TimeUnit.MINUTES);
        } catch (Exception e) {
            // Interruption of the wait and setup failures land here; the method still returns
            // status instead of throwing.
            CaughtExceptionManager.handleException(e);
        }
        return this.status;
    }

    final void saveProtocolVersion() {
        // Called only on the two success paths, after a processed body or after a 304.
        getStorage().getPreferences().putString(getVersionKey(), getProtocolVersion());
    }

    abstract String getETagKey();

    abstract String getNetworkName();

    abstract String getNotModifiedAction();

    abstract String getProtocolVersion();

    abstract String getSourceKey();

    abstract String getUpdatedAction();

    abstract String getVersionKey();

    /**
     * Returns true once the decompressed bytes are accepted; only then are the version, the
     * broadcast and SUCCESS applied.
     */
    abstract boolean processData(byte[] bArr);

    /**
     * Decodes an obfuscated string constant from the encoded character table.
     */
    private static String decode(int length, int offset, char key) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            int phaseOffsetA = phaseA + 9;
            phaseB = phaseOffsetA % 128;
            if (phaseOffsetA % 2 == 0) {
            }
            // Each output character is the table entry at offset plus i, XORed with i times xorKey
            // and with key, then cut down to a char.
            chars[i] = (char) (int) (encodedChars[offset + i] ^ i * xorKey ^ key);
            phaseOffsetA = phaseA + 27;
            phaseB = phaseOffsetA % 128;
        }
        return new String(chars);
    }

    static {
        // Runs once, when the class is first initialized.
        f();
    }

    private static void f() {
    }
}
