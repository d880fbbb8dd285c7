/*
 * A Volley request that can send a body, can add two fixed request headers, and turns the network
 * response into a JSONObject for a NetworkCallback. Volley calls parseNetworkResponse first, which
 * passes the headers to onHeaders, may decompress the body based on a response header, decodes it
 * with the header charset and parses it. A null callback or the ignore flag gives an empty success
 * instead. The parsed object then reaches handleResponseData, which casts it and hands it to
 * onFinished. Header names and values come from decodeString, which reads a static character
 * table.
 */
package com.lanmelix.core.network;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.util.CompressionLibrary;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request for JSON data
 */
class CoreJsonRequest extends SimpleGenericRequest {
    /**
     * Logger
     */
    private static final ILogger mLogger = new Logger();
    private static int stateCounterA = 0;
    private static int stateCounterB = 1;
    private static char[] encodedChars = "".toCharArray();
    private static long decodeKey = 6647016342857668962L;
    /**
     * May be null; parseNetworkResponse and handleResponseData both check it and then skip
     * delivering headers and results.
     */
    private final NetworkCallback<JSONObject> mCallback;
    private byte[] mRequestBody = null;

    /**
     * Whether the callback should ignore this response
     */
    private boolean shouldIgnoreResponse;

    static {
        int a = stateCounterA + 45;
        stateCounterB = a % 128;
        if (a % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Passes method, url, body and callback to SimpleGenericRequest and keeps the callback and
     * ignore flag for use during parsing.
     */
    CoreJsonRequest(int method, String url, byte[] requestBody, boolean shouldIgnoreResponse, boolean shouldAddHeaders, NetworkCallback<JSONObject> callback) {
        super(method, url, requestBody, callback);
        mCallback = callback;
        this.shouldIgnoreResponse = shouldIgnoreResponse;

        if (shouldAddHeaders) {
            // Both headers use the same name from decodeString(27, 4, ...) with different values;
            // whether the second replaces or joins the first depends on addRequestHeader.
            addRequestHeader(decodeString(27, 4, '\ua74f').intern(), decodeString(31, 16, '\ua746').intern());
            addRequestHeader(decodeString(27, 4, '\ua74f').intern(), decodeString(47, 15, '\ub3bb').intern());
        }
    }

    /**
     * Decodes a string from the encoded character table
     */
    private static String decodeString(int offset, int length, char key) {
        char[] chars = new char[length];
        stateCounterA = (stateCounterB + 55) % 128;
        int index = 0;
        while (index < length) {
            // Each output char is table[offset + index] XOR (index * decodeKey) XOR key, narrowed
            // to 16 bits; for index 0 the middle term is zero, so the char is just table[offset] ^
            // key. If offset + length exceeds the table size, an ArrayIndexOutOfBoundsException is
            // thrown.
            chars[index] = (char) (encodedChars[offset + index] ^ ((long) index) * decodeKey ^ key);
            index++;
            stateCounterB = (stateCounterA + 29) % 128;
        }
        return new String(chars);
    }

    /**
     * Get body
     */
    @Override
    public byte[] getBody() {
        stateCounterB = (stateCounterA + 63) % 128;
        byte[] returnValue;
        // Falls back to the superclass body when no local body is held.
        if (mRequestBody == null) {
            returnValue = super.getBody();
        } else {
            int a = stateCounterB + 101;
            stateCounterA = a % 128;
            returnValue = mRequestBody;
            if (a % 2 != 0) {
                int i = 44 / 0;
            }
            stateCounterB = (stateCounterA + 25) % 128;
        }

        return returnValue;
    }

    /**
     * Handle response data
     *
     * @param data the data to handle
     */
    @Override
    void handleResponseData(Object data) {
        int a = stateCounterB + 37;
        stateCounterA = a % 128;
        switch (a % 2 != 0 ? 1 : 0) {
            case 0:
                // The Object overload casts to JSONObject and forwards to the typed overload; any
                // other type throws ClassCastException.
                handleResponseData((JSONObject) data);
                return;
            default:
                handleResponseData((JSONObject) data);
                int length = ((Object[]) null).length;
                return;
        }
    }

    /**
     * Handle response data
     *
     * @param data the data to handle
     */
    void handleResponseData(JSONObject data) {
        stateCounterA = (stateCounterB + 67) % 128;

        // With no callback the parsed data is dropped.
        if (mCallback != null) {
            int a = stateCounterA + 121;
            stateCounterB = a % 128;
            try {
                mCallback.onFinished(data);
                if (a % 2 == 0) {
                    int length = ((Object[]) null).length;
                }
                return;
            } catch (Throwable th) {
                // A throwable from onFinished is reported to CaughtExceptionManager and not
                // rethrown to the caller.
                CaughtExceptionManager.handleException(th);
            }
        }
        stateCounterA = (stateCounterB + 43) % 128;
    }

    /**
     * Parse response bytes
     *
     * @param response The network response to be parsed
     * @return The parsed response as a JSON object
     */
    @Override
    public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> result;

        if (mCallback != null) {
            int a = stateCounterB + 105;
            stateCounterA = a % 128;
            // Headers are reported before any body checks, so onHeaders runs even for ignored or
            // not-modified responses.
            mCallback.onHeaders(response.headers);
            if (a % 2 != 0) {
                int length = ((Object[]) null).length;
            }
        }
        String charset = null;
        String parsed = null;

        try {
            if (mCallback == null) {
                int a = stateCounterA + 35;
                stateCounterB = a % 128;
                // With no callback nothing consumes the result, so a success with a null value and
                // no cache entry is returned.
                result = Response.success(null, null);
                if (a % 2 == 0) {
                    ((CoreJsonRequest) null).superHashCode();
                }
            } else if (shouldIgnoreResponse) {
                stateCounterB = (stateCounterA + 125) % 128;
                result = Response.success(null, null);
            } else if (response.notModified) {
                // A notModified response is turned into a ParseError rather than served from
                // cached data.
                result = Response.error(new ParseError(response));
                stateCounterB = (stateCounterA + 87) % 128;
            } else {
                byte[] data = response.data;
                // The body is decompressed only when the response carries the header named by
                // decodeString(31, 16, ...). Its value selects decompressGzipToByteArray or
                // decompressToByteArray, and any other value leaves the bytes as received.
                if (response.headers.containsKey(decodeString(31, 16, '\ua746').intern())) {
                    String encoding = response.headers.get(decodeString(31, 16, '\ua746').intern());
                    if (encoding.equals(decodeString(27, 4, '\ua74f').intern())) {
                        int a = stateCounterB + 119;
                        stateCounterA = a % 128;
                        data = CompressionLibrary.decompressGzipToByteArray(data);
                        if (a % 2 != 0) {
                            ((CoreJsonRequest) null).superHashCode();
                        }
                    } else if (encoding.equals(decodeString(233, 7, '\u0e30').intern())) {
                        int a = stateCounterB + 25;
                        stateCounterA = a % 128;
                        data = CompressionLibrary.decompressToByteArray(data);
                        if (a % 2 != 0) {
                            int i = 54 / 0;
                        }
                    }
                }
                // parseCharset reads the charset from the content type header; Volley uses
                // ISO-8859-1 when none is given.
                charset = HttpHeaderParser.parseCharset(response.headers);
                parsed = new String(data, charset);
                // An empty body gives a null success with no cache entry. Otherwise the cache
                // entry built from the response headers is attached so Volley can cache the parsed
                // object.
                if (!parsed.equals("")) {
                    Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);

                    result = Response.success(new JSONObject(parsed), cacheEntry);
                } else {
                    result = Response.success(null, null);
                }
            }
        } catch (UnsupportedEncodingException e) {
            // An unknown charset or malformed JSON is reported and turned into a ParseError;
            // exceptions of other types are not caught here.
            CaughtExceptionManager.handleException(e);
            result = Response.error(new ParseError(response));
        } catch (JSONException e) {
            CaughtExceptionManager.handleException(e);
            result = Response.error(new ParseError(response));
        }
        return result;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
