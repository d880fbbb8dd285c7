package com.lanmelix.core.network;

import com.android.volley.Request;

import org.json.JSONObject;

/**
 * POSTs a body and hands the JSON response to the callback.
 */
public class PostRequestWithJsonResponse extends BaseNetworkRequest<JSONObject> {

    public PostRequestWithJsonResponse(String url, byte[] body, boolean shouldIgnoreResponse, boolean shouldAddHeaders,
                                       NetworkCallback<JSONObject> callback) {
        // shouldIgnoreResponse and shouldAddHeaders go unchanged to the underlying JSON request.
        super(new CoreJsonRequest(Request.Method.POST, url, body, shouldIgnoreResponse, shouldAddHeaders, callback));
    }
}
