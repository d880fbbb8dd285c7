/*
 * Routes each JavaScript console message from the web view to MRAIDLog at info level, with its
 * source and line appended.
 */
package com.belbelix.sdk.mraid;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.belbelix.sdk.mraid.internal.MRAIDLog;

/**
 * Sends the creative's console output to MRAIDLog.
 */
class MRAIDWebChromeClient extends WebChromeClient {

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        MRAIDLog.i("JS console", consoleMessage.message() + " (" + consoleMessage.sourceId()
                + ":" + consoleMessage.lineNumber() + ")");
        // Returning true marks the message as handled, so the WebView does not log it again.
        return true;
    }
}
