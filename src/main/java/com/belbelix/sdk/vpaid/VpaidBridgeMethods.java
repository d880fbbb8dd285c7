package com.belbelix.sdk.vpaid;

import android.support.annotation.NonNull;

/**
 * The calls to the bridge script itself.
 */
public interface VpaidBridgeMethods {

    /**
     * The answer comes back through VpaidJavascriptInterface.onHandshakeVersionResult.
     */
    void getHandshakeVersion(@NonNull String version);
}
