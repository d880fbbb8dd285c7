package com.elnezo.cuebiqsdk.api;

import com.elnezo.cuebiqsdk.model.wrapper.ServerResponseV2;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;

// Hands the async coverage reply to the main thread.
class AsyncCoverageCallback implements Callback {
    final APIHelperImpl api;
    final CoverageResultCallback callback;

    AsyncCoverageCallback(APIHelperImpl api, CoverageResultCallback callback) {
        this.api = api;
        this.callback = callback;
    }

    private void fail() {
        this.api.runOnMainThread(() -> {
            if (this.callback != null) {
                this.callback.onResult(false, null, true);
            }
        });
    }

    @Override
    public void onFailure(Call call, IOException e) {
        fail();
    }

    @Override
    public void onResponse(Call call, Response response) {
        try (Response r = response) {
            if (!r.isSuccessful()) {
                fail();
                return;
            }
            this.api.runOnMainThread(new CoverageResultDelivery(this, ServerResponseV2.fromJson(r.body().string())));
        } catch (IOException | JSONException e) {
            fail();
        }
    }
}
