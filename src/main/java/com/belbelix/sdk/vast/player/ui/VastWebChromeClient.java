package com.belbelix.sdk.vast.player.ui;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.belbelix.sdk.vast.util.VASTLog;

/**
 * Sends the console output of VAST web content to the log.
 */
class VastWebChromeClient extends WebChromeClient {

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        VASTLog.d("VastWebView console: " + consoleMessage.message());
        // Returning true marks the message handled, so WebView does not log it itself as well.
        return true;
    }
}
