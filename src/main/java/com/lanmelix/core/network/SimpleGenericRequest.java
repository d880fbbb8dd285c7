/*
 * Builds a Volley request whose body is a fixed byte array and whose headers live in a lazily
 * created mutable map, seeded from the base request's headers the first time they are read or
 * changed. Every header change passes through ensureContentType, which pulls one header out of the
 * map and uses it as the body content type. Successful responses go to the subclass's
 * handleResponseData. Failures first reach an optional error callback during parsing, then the
 * NetworkCallback, wrapped in BaseNetworkError.
 */
package com.lanmelix.core.network;

import com.lanmelix.core.async.ICallback;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class SimpleGenericRequest<T> extends Request<T> {

    /**
     * Source characters that decode slices by offset and length.
     */
    private static char[] encodedChars = {};

    private final byte[] mRequestBody;

    /**
     * Null until getHeaders first runs; after that, both header setters return and change this
     * same map.
     */
    private Map<String, String> headers;
    /**
     * When non-null, getBodyContentType returns it instead of the base request's content type.
     */
    private String contentType;
    private ICallback<Exception> networkErrorCallback;



    SimpleGenericRequest(int method, String url, String requestBody, NetworkCallback<T> networkCallback) {
        // The string body is converted with the platform default charset; a null body stays null,
        // so getBody returns null.
        this(method, url, requestBody != null ? requestBody.getBytes() : null, networkCallback);
    }

    SimpleGenericRequest(int method, String url, byte[] requestBody, NetworkCallback<T> networkCallback) {
        this(method, url, requestBody, networkCallback, true);
    }

    SimpleGenericRequest(int method, String url, byte[] requestBody, final NetworkCallback<T> networkCallback, boolean persistErrorCallback) {
        // The error listener is fixed here, so each delivered error goes to networkCallback as a
        // BaseNetworkError; with a null callback, errors are dropped.
        super(method, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (networkCallback != null) networkCallback.onError(new BaseNetworkError(error));
            }
        });
        mRequestBody = requestBody;
    }

    /**
     * Moves the header named by the decoded key out of the header map into contentType, so
     * getBodyContentType serves it and it is no longer sent with the other headers.
     */
    private void ensureContentType() {
        if (headers != null && headers.containsKey(decode(new int[]{}).intern())) {
            contentType = headers.get(decode(new int[]{}).intern());
            headers.remove(decode(new int[]{}).intern());
        }
    }

    // params: offset into encodedChars, length, subtracted shift, rotation
    private static String decode(int[] params) {
        int offset = params[0];
        int length = params[1];
        int shift = params[2];
        int rotation = params[3];
        char[] chars = new char[length];
        System.arraycopy(encodedChars, offset, chars, 0, length);
        // Rotates left by rotation positions; for example, length 4 with rotation 1 turns a,b,c,d
        // into b,c,d,a.
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(chars, 0, copy, 0, length);
            System.arraycopy(copy, 0, chars, length - rotation, rotation);
            System.arraycopy(copy, rotation, chars, 0, length - rotation);
        }
        char[] result = new char[length];
        // Reverses the rotated array, so b,c,d,a becomes a,d,c,b, before each char is lowered by
        // shift.
        for (int i = 0; i < length; i++) {
            result[i] = chars[length - i - 1];
        }
        if (shift > 0) {
            for (int i = 0; i < length; i++) {
                result[i] -= shift;
            }
        }
        return new String(result);
    }

    /**
     * Takes the value first and the name second; a later call with the same name replaces the
     * earlier value.
     */
    public void addRequestHeader(String value, String name) {
        headers = getHeaders();
        headers.put(name, value);
        ensureContentType();
    }

    public void setRequestHeaders(Map<String, String> requestHeaders) {
        headers = getHeaders();
        // Entries in requestHeaders overwrite headers of the same name already present.
        headers.putAll(requestHeaders);
        ensureContentType();
    }

    @Override
    public final void deliverResponse(T response) {
        // Declared final so subclasses receive responses only through handleResponseData.
        handleResponseData(response);
    }

    @Override
    public byte[] getBody() {
        return mRequestBody;
    }

    @Override
    public String getBodyContentType() {
        if (contentType != null) {
            return contentType;
        } else {
            return super.getBodyContentType();
        }
    }

    /**
     * get request principal headers from {@link Request#getHeaders()}
     * @return Map<String, String> headers object
     */
    @Override
    public Map<String, String> getHeaders() {
        // The copy is made once and cached, so later additions persist across calls; if the base
        // method throws AuthFailureError, an empty map is returned and nothing is cached, so the
        // next call tries again.
        if (headers != null) {
            return headers;
        } else {
            try {
                Map<String, String> superHeaders = super.getHeaders();
                headers = new HashMap<>();
                headers.putAll(superHeaders);
                return headers;
            } catch (AuthFailureError e) {
                return Collections.emptyMap();
            }
        }
    }

    abstract void handleResponseData(T data);

    @Override
    public VolleyError parseNetworkError(VolleyError volleyError) {
        if (networkErrorCallback != null) {
            // Runs during Volley's error parsing, before the constructor's error listener gets the
            // wrapped error.
            networkErrorCallback.onFinished(volleyError);
        }
        return super.parseNetworkError(volleyError);
    }

    protected void setErrorCallback(ICallback<Exception> callback) {
        this.networkErrorCallback = callback;
    }


}
