package com.elnezo.cuebiqsdk.api;

import com.elnezo.cuebiqsdk.model.wrapper.ServerResponseV2;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;

// Top-level class under the name of APIHelperImpl's first callback: hands the async coverage reply to the main thread.
class APIHelperImpl$1 implements Callback {
    final /* synthetic */ APIHelperImpl this$0;
    final /* synthetic */ CoverageResultCallback val$callback;

    APIHelperImpl$1(APIHelperImpl aPIHelperImpl, CoverageResultCallback coverageResultCallback) {
        this.this$0 = aPIHelperImpl;
        this.val$callback = coverageResultCallback;
    }

    private void fail() {
        this.this$0.runOnMainThread(() -> {
            if (this.val$callback != null) {
                this.val$callback.onResult(false, null, true);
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
            this.this$0.runOnMainThread(new APIHelperImpl$1$2(this, ServerResponseV2.fromJson(r.body().string())));
        } catch (IOException | JSONException e) {
            fail();
        }
    }
}
