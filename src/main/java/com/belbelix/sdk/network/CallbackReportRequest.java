/*
 * Request that performs a plain HTTP call to one stored callback URL. execute logs and skips an
 * empty URL, and turns any status of 400 or above into an IOException, which RequestHandler treats
 * as retryable. Only the URL travels through a Parcel.
 */
package com.belbelix.sdk.network;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.http.HttpRequest;
import com.belbelix.sdk.network.http.HttpResponse;
import com.belbelix.sdk.utils.ParcelUtils;

import java.io.IOException;

public class CallbackReportRequest extends Request implements Parcelable {

    /**
     * Parcelable creator that rebuilds the request from its URL.
     */
    @NonNull
    public static final ParcelableCreator CREATOR = new ParcelableCreator();
    @Nullable
    private String url;

    public CallbackReportRequest() {
    }

    private CallbackReportRequest(@NonNull Parcel source) {
        url = ParcelUtils.readString(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void execute(@NonNull final Context context,
                        @NonNull final HttpClient httpClient) throws IOException {

        // A missing URL ends the request quietly; nothing is thrown, so no retry is scheduled.
        if (TextUtils.isEmpty(url)) {
            Logger.warn("CallbackReportRequest | [url] is empty");
            return;
        }

        Logger.debug("CallbackReportRequest | Triggering callback url [" + url + "]");
        final HttpRequest request = new HttpRequest.Builder().setUrl(url).build();
        final HttpResponse response = httpClient.execute(request);
        final int statusCode = response.getStatusCode();
        Logger.debug("CallbackReportRequest | Callback url [" + url + "], statusCode [" +
                response.getStatusCode() + "]");
        // Both 4xx and 5xx statuses raise a plain IOException rather than a ServerException, so
        // RequestHandler's retry path handles them.
        if (statusCode >= 400) {
            throw new IOException("Server response status is: " + statusCode);
        }
    }

    public CallbackReportRequest withUrl(@NonNull String url) {
        this.url = url;
        return this;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        ParcelUtils.writeString(dest, url);
    }

    static class ParcelableCreator implements Parcelable.Creator<CallbackReportRequest> {

        @Override
        public CallbackReportRequest createFromParcel(@NonNull final Parcel source) {
            return new CallbackReportRequest(source);
        }

        @Override
        public CallbackReportRequest[] newArray(int size) {
            return new CallbackReportRequest[size];
        }
    }
}
