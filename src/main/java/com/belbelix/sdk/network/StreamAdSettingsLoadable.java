/*
 * Makes sure an ad unit's handshake is present and then reads its in-feed positioning and ad pool
 * settings out of the storage. load runs the handshake call only when the storage reports no valid
 * handshake. It then copies both settings into volatile fields, which the getters return
 * afterwards. cancelLoad only sets a flag, and isLoadCanceled reports that flag.
 */
package com.belbelix.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.base.InFeedAdPoolSettings;
import com.belbelix.sdk.nativead.StreamAdPositioning;

import java.io.IOException;

/**
 * Makes sure the unit has a handshake (running the handshake call if not) and then reads the
 * in-feed positioning and ad pool settings it brought.
 */
public class StreamAdSettingsLoadable implements Loader.Loadable {

    @NonNull
    private final Context context;
    @NonNull
    private final AdUnitStorage adUnitStorage;
    @NonNull
    private final HandshakeCall handshakeCall;
    @Nullable
    private volatile StreamAdPositioning streamAdPositioning;
    @Nullable
    private volatile InFeedAdPoolSettings inFeedAdPoolSettings;
    private volatile boolean canceled;

    public StreamAdSettingsLoadable(@NonNull Context context, @NonNull AdUnitStorage adUnitStorage,
                                    @NonNull HandshakeCall handshakeCall) {
        // Keeps the application context rather than the one passed in, so no shorter-lived context
        // is held; the handshake call receives this context.
        this.context = context.getApplicationContext();
        this.adUnitStorage = adUnitStorage;
        this.handshakeCall = handshakeCall;
    }

    @Override
    public void cancelLoad() {
        canceled = true;
    }

    @Override
    public boolean isLoadCanceled() {
        return canceled;
    }

    @Override
    public void load() throws IOException {
        // Skipping the call while the handshake is still valid avoids a network round trip. If the
        // call throws, the two fields keep their earlier values and the IOException propagates out
        // of load.
        if (!adUnitStorage.hasValidHandshake()) {
            handshakeCall.execute(context);
        }
        streamAdPositioning = adUnitStorage.getStreamAdPositioning();
        inFeedAdPoolSettings = adUnitStorage.getInFeedAdPoolSettings();
    }

    @Nullable
    public StreamAdPositioning getStreamAdPositioning() {
        return streamAdPositioning;
    }

    @Nullable
    public InFeedAdPoolSettings getInFeedAdPoolSettings() {
        return inFeedAdPoolSettings;
    }
}
