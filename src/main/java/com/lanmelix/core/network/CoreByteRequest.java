/*
 * Sends a Volley request with a byte body and hands the response bytes, wrapped in
 * ByteArrayWrapper, to a NetworkCallback. The constructor can add two extra request headers, whose
 * names and values come from decryptString. parseNetworkResponse gives the callback the response
 * headers first, and then picks a result. With no callback, or when responses are ignored, that
 * result is an empty success. A not-modified response becomes an error. Otherwise the body may be
 * decompressed, depending on a header value. handleResponseData then passes the wrapper to the
 * callback. The static counters sequenceState and stateSeed are updated modulo 128 in most
 * methods, and their parity picks between branches.
 */
package com.lanmelix.core.network;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.util.ByteArrayWrapper;
import com.lanmelix.core.util.CompressionLibrary;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

class CoreByteRequest extends SimpleGenericRequest {

    /**
     * A null callback makes parseNetworkResponse return an empty success and makes
     * handleResponseData do nothing.
     */
    private final NetworkCallback<ByteArrayWrapper> mCallback;
    private static final ILogger mLogger = new Logger();
    private byte[] mRequestBody = null;
    /**
     * When true, and a callback is set, parseNetworkResponse returns a success with a null result
     * and never reads the response data.
     */
    private boolean shouldIgnoreResponse;

    CoreByteRequest(int method, String url, byte[] requestBody, boolean shouldIgnoreResponse, boolean acceptGzip, NetworkCallback<ByteArrayWrapper> callback) {
        super(method, url, requestBody, callback);
        this.mCallback = callback;
        this.shouldIgnoreResponse = shouldIgnoreResponse;
        if (acceptGzip) {
            addRequestHeader(decryptString(4, 22, (char) 24053).intern(), decryptString(16, 26, (char) 0).intern());
            addRequestHeader(decryptString(4, 22, (char) 24053).intern(), decryptString(15, 42, (char) 10524).intern());
        }

    }
    /**
     * Every update takes the value modulo 128, so both counters stay in 0..127. The static block
     * below sets stateSeed to (0 + 61) % 128 = 61.
     */
    private static int sequenceState = 0;
    private static int stateSeed = 1;
    private static char[] encodedChars = {};
    private static long xorKey = 5313383987125954755L;

    static {
        int seed = sequenceState + 61;
        stateSeed = seed % 128;
    }

    // Decodes an obfuscated string constant from the encoded character table.
    private static String decryptString(int length, int offset, char xorChar) {
        char[] newData = new char[length];

        int count = 0;
        while (count < length) {
            sequenceState = (stateSeed + 99) % 128;
            newData[count] = (char) (encodedChars[offset + count] ^ (count * xorKey) ^ xorChar);
            count++;
        }
        String result = new String(newData);
        sequenceState = (stateSeed + 31) % 128;
        return result;
    }



    @Override
    public byte[] getBody() {
        // With stateSeed at its initial 61, state is 166, so sequenceState becomes 38 and the even
        // else-branch runs.
        int state = stateSeed + 105;
        sequenceState = state % 128;
        if (state % 2 != 0) {
            byte[] body = this.mRequestBody;
            ((CoreByteRequest) null).superHashCode();
            if (body != null) {
                return this.mRequestBody;
            }
        } else if (mRequestBody != null) {
            return mRequestBody;
        }
        // Reached only when mRequestBody is null, so the body given to the superclass constructor
        // is used.
        byte[] body = super.getBody();
        state = stateSeed + 39;
        sequenceState = state % 128;
        if (state % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return body;
    }

    /**
     * A Throwable thrown by the callback goes to CaughtExceptionManager instead of reaching the
     * caller.
     */
    void handleResponseData(ByteArrayWrapper data) {
        sequenceState = (stateSeed + 57) % 128;
        if (mCallback != null) {
            int state = sequenceState + 59;
            stateSeed = state % 128;
            try {
                if (state % 2 == 0) {
                    mCallback.onFinished(data);
                    int length = ((Object[]) null).length;
                } else {
                    mCallback.onFinished(data);
                }
            } catch (Throwable t) {
                CaughtExceptionManager.handleException(t);
            }
        }
    }

    @Override
    void handleResponseData(Object data) {
        int state = stateSeed + 111;
        sequenceState = state % 128;
        if (state % 2 == 0)
            handleResponseData((ByteArrayWrapper) data);
        else {
            handleResponseData((ByteArrayWrapper) data);
            ((CoreByteRequest) null).superHashCode();
        }
    }

    @Override
    public Response<ByteArrayWrapper> parseNetworkResponse(NetworkResponse response) {

        Response<ByteArrayWrapper> res;
        if (mCallback != null) {
            // Runs before any branch below, so the callback sees the headers even for ignored or
            // not-modified responses.
            mCallback.onHeaders(response.headers);
        }

        int flagCondition;
        if (mCallback == null) {
            // No result and no cache entry.
            res = Response.success(null, null);
        }
        else if (shouldIgnoreResponse) {
            flagCondition = stateSeed + 75;
            sequenceState = flagCondition % 128;
            if (flagCondition % 2 != 0)
            {
                res = Response.success(null, null);
                ((CoreByteRequest) null).superHashCode();
            }
            else
            {
                res = Response.success(null, null);
            }
        }
        else if (response.notModified) {
            // A not-modified response is reported as a ParseError, not as cached data.
            res = Response.error(new ParseError(response));
        } else {
            byte[] responseBytes = response.data;

            // The header value is matched against two decoded strings. The first runs
            // decompressGzipToByteArray, the second runs decompressToByteArray. Any other value,
            // or a missing header, leaves the bytes as received.
            if (response.headers.containsKey(decryptString(16, 26, (char) 0).intern())) {
                String encoding = response.headers.get(decryptString(16, 26, (char) 0).intern());
                if (encoding.equals(decryptString(4, 22, (char) 24053).intern())) {
                    flagCondition = sequenceState + 79;
                    stateSeed = flagCondition % 128;
                    if (flagCondition % 2 == 0) {
                        responseBytes = CompressionLibrary.decompressGzipToByteArray(responseBytes);
                        ((CoreByteRequest) null).superHashCode();
                    } else {
                        responseBytes = CompressionLibrary.decompressGzipToByteArray(responseBytes);
                    }
                    flagCondition = sequenceState + 91;
                    stateSeed = flagCondition % 128;
                } else if (encoding.equals(decryptString(7, 228, (char) 48964).intern())) {
                    flagCondition = sequenceState + 99;
                    stateSeed = flagCondition % 128;
                    if (flagCondition % 2 == 0) {
                        responseBytes = CompressionLibrary.decompressToByteArray(responseBytes);
                        ((CoreByteRequest) null).superHashCode();
                    } else {
                        responseBytes = CompressionLibrary.decompressToByteArray(responseBytes);
                    }
                }
            }

            // The cache entry is built from the response headers, so the request queue can cache
            // the wrapped bytes.
            Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
            res = Response.success(new ByteArrayWrapper(responseBytes), cacheEntry);

            flagCondition = sequenceState + 101;
            stateSeed = flagCondition % 128;
            if (flagCondition % 2 == 0) ((CoreByteRequest) null).superHashCode();
        }

        return res;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
