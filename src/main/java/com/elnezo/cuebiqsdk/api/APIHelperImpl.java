package com.elnezo.cuebiqsdk.api;

import android.os.Handler;
import android.os.Looper;

import com.elnezo.cuebiqsdk.gdpr.GDPRText;
import com.elnezo.cuebiqsdk.gdpr.GDPRTextProvider;
import com.elnezo.cuebiqsdk.gdpr.GDPRTextProviderCallback;
import com.elnezo.cuebiqsdk.model.ElnezoException;
import com.elnezo.cuebiqsdk.model.wrapper.CoverageSettings;
import com.elnezo.cuebiqsdk.model.wrapper.ServerResponseV2;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class APIHelperImpl implements APIHelper, GDPRTextProvider {
    private final String baseUrl;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // baseUrl: the coverage and GDPR-text server, e.g. "http://127.0.0.1:8080"
    public APIHelperImpl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    private Call coverageCall(CoverageRequest request) {
        HttpUrl.Builder url = HttpUrl.get(this.baseUrl + "/coverage").newBuilder();
        if (request.getQuery() != null) {
            for (Map.Entry<String, String> param : request.getQuery().entrySet()) {
                url.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        Request.Builder builder = new Request.Builder().url(url.build());
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return this.client.newCall(builder.build());
    }

    @Override
    public CoverageResponse coverage(CoverageRequest request) throws ElnezoException {
        try (Response response = coverageCall(request).execute()) {
            if (!response.isSuccessful()) {
                return new CoverageResponse(response.code(), 0, false, null, false);
            }
            ServerResponseV2 serverResponse = ServerResponseV2.fromJson(response.body().string());
            if (!serverResponse.hasCoverageSettings()) {
                throw new ElnezoException("No coverage settings in the reply");
            }
            CoverageSettings cs = serverResponse.getCs();
            return new CoverageResponse(response.code(), cs.getD().intValue(), cs.isGDPRCountry(), cs.getCountry(), cs.isCountryOpen());
        } catch (IOException | JSONException e) {
            throw new ElnezoException("Coverage call failed: " + e.getMessage());
        }
    }

    public void coverageAsync(CoverageRequest request, CoverageResultCallback callback) {
        coverageCall(request).enqueue(new AsyncCoverageCallback(this, callback));
    }

    @Override
    public void fetchDisclaimerText(GDPRTextProviderCallback callback) {
        Request request = new Request.Builder().url(this.baseUrl + "/gdpr/text").build();
        this.client.newCall(request).enqueue(new DisclaimerTextCallback(this, callback));
    }

    void runOnMainThread(Runnable runnable) {
        this.mainHandler.post(runnable);
    }

    void executeOnMainThread(GDPRTextProviderCallback callback, GDPRText text, boolean isFallback) {
        runOnMainThread(() -> callback.onGDPRTextResult(text, isFallback));
    }
}
