package com.belbelix.sdk.vpaid.player;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vpaid.VpaidJavascriptInterface;
import com.belbelix.sdk.vpaid.listeners.VpaidAdStateChangeListener;
import com.belbelix.sdk.vpaid.listeners.VpaidBridgeCallbackListener;
import com.belbelix.sdk.vpaid.listeners.VpaidHandshakeResultListener;

/**
 * {@link VpaidJavascriptInterface} timeout callbacks controller.
 * Responsible to control timeout callbacks according to
 * their callbacks of {@link VpaidBridgeCallbackListener},
 * {@link VpaidAdStateChangeListener}, and {@link VpaidHandshakeResultListener}
 */
public class VpaidInterfaceTimeoutController implements VpaidBridgeCallbackListener,
        VpaidAdStateChangeListener, VpaidHandshakeResultListener {

    /**
     * Message what codes: 0 handshake, 1 wrapper init, 2 initAd, 3 startAd, 4 stopAd, 5 linear
     * change.
     */
    @NonNull
    private final TimeoutHandler handler;

    private final long timeoutMillis;

    public VpaidInterfaceTimeoutController(@NonNull TimeoutHandler handler, long timeout) {
        this.handler = handler;
        this.timeoutMillis = timeout;
    }

    @Override
    public void onAdInited() {
        // do nothing
    }

    @Override
    public void onAdLinearChange(boolean isLinear) {
        // 5: linear change request
        if (!isLinear) {
            // Code 5 is also mapped in VpaidPlayer.onTimeout; both places must use the same
            // numbers.
            start(5);
        } else {
            // Returning to linear mode cancels every pending code 5 timeout, including ones queued
            // by repeated changes to non-linear.
            handler.removeMessages(5);
        }
    }

    @Override
    public void onAdLoaded() {
        // ad is loaded successfully
        // stop timeout for initAd
        handler.removeMessages(2);
    }

    @Override
    public void onAdSkipped(long vpaidVolume, long vpaidPosition) {
        // do nothing
    }

    @Override
    public void onAdStarted(long vpaidVolume, long vpaidPosition) {
        // ad is playing successfully
        // stop timeout for startAd
        handler.removeMessages(3);
    }

    @Override
    public void onAdStopped(long vpaidVolume, long vpaidPosition) {
        // ad is stopped completely
        // stop timeout for stopAd
        handler.removeMessages(4);
    }

    @Override
    public void onAdUserClose(long vpaidVolume, long vpaidPosition) {
        // do nothing
    }

    @Override
    public void onHandshakeVersionResult(@Nullable String result) {
        // handshake answered
        // stop timeout for handshakeVersion
        handler.removeMessages(0);
    }

    @Override
    public void onWrapperReady() {
        // vpaid wrapper ready to perform communication
        // stop timeout for initAdWrapper
        handler.removeMessages(1);
    }

    public void setListener(@Nullable TimeoutListener listener) {
        handler.setListener(listener);
    }

    /**
     * A timeout of zero or less disables timeouts entirely; no message is queued. Calling this
     * twice with the same cmd queues two messages, and each fires on its own unless removed.
     */
    public void start(int cmd) {
        if (timeoutMillis > 0) {
            Message msg = handler.obtainMessage(cmd);
            handler.sendMessageDelayed(msg, timeoutMillis);
        }
    }

    public void stop() {
        // A null token removes every pending timeout code and callback on this handler, not just
        // one command.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Registers for the responses that cancel pending timeouts; without it, each started timeout
     * fires even after a successful reply.
     */
    public void subscribe(@NonNull VpaidJavascriptInterface in) {
        in.addBridgeCallbackListener(this);
        in.addAdStateChangeListener(this);
        in.addHandshakeResultListener(this);
    }

}
