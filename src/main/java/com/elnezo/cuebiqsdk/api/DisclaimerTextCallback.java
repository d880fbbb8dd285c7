package com.elnezo.cuebiqsdk.api;

import com.elnezo.cuebiqsdk.gdpr.GDPRText;
import com.elnezo.cuebiqsdk.gdpr.GDPRTextProviderCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class DisclaimerTextCallback implements Callback {
    final APIHelperImpl api;
    final GDPRTextProviderCallback callback;

    DisclaimerTextCallback(APIHelperImpl api, GDPRTextProviderCallback callback) {
        this.api = api;
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        this.api.executeOnMainThread(this.callback, GDPRText.fallback(), true);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            String responseString;
            try {
                responseString = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
                this.api.executeOnMainThread(this.callback, GDPRText.fallback(), true);
                return;
            }
            try {
                this.api.executeOnMainThread(this.callback, GDPRText.fromJson(new JSONObject(responseString)), false);
            } catch (JSONException e) {
                e.printStackTrace();
                this.api.executeOnMainThread(this.callback, GDPRText.fallback(), true);
            }
        } else {
            response.close();
            this.api.executeOnMainThread(this.callback, GDPRText.fallback(), true);
        }
    }
}
