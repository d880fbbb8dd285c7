package com.lanmelix.core.network;

import com.android.volley.Request;
import com.lanmelix.core.util.ByteArrayWrapper;

import java.util.Map;

/**
 * GETs a URL and hands the response bytes to the callback.
 */
public class GetRequestWithByteArrayResponse extends BaseNetworkRequest<ByteArrayWrapper> {

    public GetRequestWithByteArrayResponse(String url, NetworkCallback<ByteArrayWrapper> callback, boolean acceptGzip) {
        // GET with no request body; acceptGzip is passed through unchanged to the underlying byte
        // request.
        super(new CoreByteRequest(Request.Method.GET, url, null, false, acceptGzip, callback));
    }

    public void setRequestHeaders(Map<String, String> headers) {
        ((SimpleGenericRequest) getRequest()).setRequestHeaders(headers);
    }
}
