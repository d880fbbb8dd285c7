/*
 * Loads an ad in two stages behind one MediationAdapter. loadAd() runs adLoadable on a Loader.
 * When the load completes, the reply's first ShowAdCommand goes to initBelbelixAdapter, and the
 * adapter it builds is loaded and reports to mediationListener itself. Until that inner adapter
 * exists, this class reports ERROR for an interrupt, a load error, a build failure or a reply with
 * no show command. Once the inner adapter exists, interrupt, invalidate and activity pause and
 * resume are passed to it. isDestroyed is set by invalidateAd or by activity destruction; it
 * blocks later loads and makes late loader results be ignored.
 */
package com.belbelix.sdk.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.MediationCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.AdapterStatus;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationListener;
import com.belbelix.sdk.network.GetAdLoadable;
import com.belbelix.sdk.network.Loader;
import com.belbelix.sdk.network.parsers.GetAdResponse;

import java.io.IOException;

/**
 * Adapter for a server command: it first fetches the ad from the server, then hands the show
 * command of the reply to the adapter that {@link #initBelbelixAdapter} builds, which reports to
 * the same listener.
 *
 * @param <L> listener type
 * @param <A> adapter type
 */
public abstract class ServerAdMediationAdapter<L extends MediationListener, A extends MediationAdapter>
        implements MediationAdapter, Loader.Callback {

    @NonNull
    protected final Context context;
    @NonNull
    protected final L mediationListener;
    @Nullable
    protected A adapter;

    @NonNull
    private final GetAdLoadable adLoadable;
    @Nullable
    private Loader loader;
    /**
     * Set once and never cleared, so an adapter that has been invalidated or whose activity was
     * destroyed cannot load again.
     */
    private boolean isDestroyed;

    protected ServerAdMediationAdapter(@NonNull Context context,
                                       @NonNull GetServerAdCommand getServerAdCommand,
                                       @NonNull GetAdLoadable adLoadable,
                                       @NonNull L mediationListener) {
        this.context = context;
        this.adLoadable = adLoadable;
        this.mediationListener = mediationListener;
    }

    @NonNull
    protected abstract A initBelbelixAdapter(@NonNull ShowAdCommand showAdCommand)
            throws InvalidConfigurationException;

    @UiThread
    @Override
    public void loadAd() {
        if (!isDestroyed) {
            loader = new Loader("Belbelix_ServerAd_Loader");
            loader.startLoading(adLoadable, this);
        }
    }

    @Override
    public void interruptLoadAd() {
        // When an inner adapter exists, the interrupt goes to it and this class reports nothing
        // itself.
        if (adapter != null) {
            adapter.interruptLoadAd();
        } else if (!isDestroyed) {
            // Without an inner adapter, the server fetch is stopped and ERROR is reported once;
            // invalidateAd sets isDestroyed, so a repeated interrupt reports nothing.
            invalidateAd();
            mediationListener.onFailedToLoad(AdapterStatus.ERROR);
        }
    }

    @Override
    public void invalidateAd() {
        // The flag is set before the loader is released, so a loader callback that still arrives
        // is dropped by the isDestroyed checks.
        isDestroyed = true;
        releaseLoader();
        if (adapter != null) {
            adapter.invalidateAd();
        }
    }

    private void releaseLoader() {
        if (loader != null) {
            loader.release();
            loader = null;
        }
    }

    @Override
    public void onLoadCanceled(@NonNull Loader.Loadable loadable) {
    }

    @Override
    public void onLoadCompleted(@NonNull Loader.Loadable loadable) {
        // A result that arrives after invalidation is dropped without any listener call.
        if (isDestroyed) {
            return;
        }
        releaseLoader();
        GetAdResponse response = adLoadable.getResponse();
        if (response != null) {
            // Only the first ShowAdCommand is tried: if building its adapter throws, the break
            // ends the search and ERROR is reported. For example, with commands [client, show1,
            // show2] and show1 invalid, show2 is never tried.
            for (MediationCommand command : response.getMediationCommands()) {
                if (command instanceof ShowAdCommand) {
                    try {
                        adapter = initBelbelixAdapter((ShowAdCommand) command);
                        adapter.loadAd();
                        // On success this class reports nothing; from here on, load results come
                        // from the inner adapter to the same listener.
                        return;
                    } catch (InvalidConfigurationException e) {
                        Logger.error(e.getMessage());
                    }
                    break;
                }
            }
        }
        // Reached for a null response, a reply without a ShowAdCommand, or a show command whose
        // adapter could not be built.
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    public void onLoadError(@NonNull Loader.Loadable loadable, @NonNull IOException exception) {
        if (!isDestroyed) {
            releaseLoader();
            Logger.error(exception.getMessage());
            mediationListener.onFailedToLoad(AdapterStatus.ERROR);
        }
    }

    @UiThread
    @Override
    public void onActivityDestroyed() {
        invalidateAd();
    }

    @UiThread
    @Override
    public void onActivityPaused() {
        if (adapter != null) {
            adapter.onActivityPaused();
        }
    }

    @UiThread
    @Override
    public void onActivityResumed() {
        if (adapter != null) {
            adapter.onActivityResumed();
        }
    }
}
