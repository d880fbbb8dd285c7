package com.belbelix.sdk.vpaid.ui;

import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belbelix.sdk.vpaid.ui.listeners.OnPageFinishedListener;

/**
 * Reports when the VPAID player page has loaded.
 */
public class VpaidWebViewClient extends WebViewClient {

    @Nullable
    private OnPageFinishedListener listener;

    public void setListener(@Nullable OnPageFinishedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (listener != null) {
            listener.onPageFinished();
        }
    }
}
