package com.elnezo.cuebiqsdk.api;

import com.elnezo.cuebiqsdk.gdpr.GDPRText;
import com.elnezo.cuebiqsdk.gdpr.GDPRTextProviderCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class APIHelperImpl$3 implements Callback {
    final /* synthetic */ APIHelperImpl this$0;
    final /* synthetic */ GDPRTextProviderCallback val$callback;

    APIHelperImpl$3(APIHelperImpl aPIHelperImpl, GDPRTextProviderCallback gDPRTextProviderCallback) {
        this.this$0 = aPIHelperImpl;
        this.val$callback = gDPRTextProviderCallback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        this.this$0.executeOnMainThread(this.val$callback, GDPRText.fallback(), true);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            String responseString;
            try {
                responseString = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
                this.this$0.executeOnMainThread(this.val$callback, GDPRText.fallback(), true);
                return;
            }
            try {
                this.this$0.executeOnMainThread(this.val$callback, GDPRText.fromJson(new JSONObject(responseString)), false);
            } catch (JSONException e2) {
                e2.printStackTrace();
                this.this$0.executeOnMainThread(this.val$callback, GDPRText.fallback(), true);
            }
        } else {
            response.close();
            this.this$0.executeOnMainThread(this.val$callback, GDPRText.fallback(), true);
        }
    }
}
