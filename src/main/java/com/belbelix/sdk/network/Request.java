package com.belbelix.sdk.network;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.belbelix.sdk.network.http.HttpClient;

import java.io.IOException;

/**
 * A request run by RequestHandler; numFailures counts the failed attempts.
 */
public abstract class Request implements Parcelable {

    /**
     * Package-private, so only classes of this package can change the count of failed attempts.
     */
    int numFailures;

    /**
     * Failures are reported by throwing; a ServerException is also an IOException.
     */
    public abstract void execute(@NonNull Context context, @NonNull HttpClient httpClient) throws IOException;
}
