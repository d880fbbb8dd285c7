/*
 * Runs a Volley request queue. Requests are added with or without a tag, and pending requests that
 * share a tag can be cancelled together. start and stop bracket the manager's use, and a start
 * variant reports when starting has finished.
 */
package com.lanmelix.core.network;

import android.content.Context;

import com.android.volley.Request;
import com.lanmelix.core.async.SuccessCallback;

public interface INetworkManager {

    <T, P extends Request<T>> void addToRequestQueue(IRequest<T, P> request);

    <T, P extends Request<T>> void addToRequestQueue(IRequest<T, P> request, String tag);

    void cancelPendingRequests(String tag);

    boolean isStarted();

    void start(Context ctx);

    void start(Context ctx, SuccessCallback<Boolean> startFinished);

    void stop();
}
