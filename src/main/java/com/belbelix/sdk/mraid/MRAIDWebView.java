/*
 * A plain WebView subtype that adds only the context-only constructor.
 */
package com.belbelix.sdk.mraid;

import android.content.Context;
import android.webkit.WebView;

public class MRAIDWebView extends WebView {

    public MRAIDWebView(Context context) {
        super(context);
    }
}
