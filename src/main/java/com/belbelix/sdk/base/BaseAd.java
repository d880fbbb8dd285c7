/*
 * Loads an ad of one unit through a waterfall. loadAd() starts a GetAdCall on a reused Loader,
 * onLoadCompleted stores the returned mediation commands, and loadNextAdapter builds and loads
 * them in order. Adapter results come back through onAdapterLoaded, onAdapterFailed and
 * onAdapterShown, which a listener calls only while isCurrent matches its command. A failure moves
 * on to the next command, and running out of commands reports ERROR. adState tracks the lifecycle,
 * and subclasses supply the adapters and the notify methods that reach the publisher.
 */
package com.belbelix.sdk.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.network.GetAdCall;
import com.belbelix.sdk.network.GetAdLoadable;
import com.belbelix.sdk.network.Loader;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.parsers.GetAdResponse;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * An ad of one unit. loadAd() asks the ad server (GetAdCall) for the waterfall of mediation
 * commands and tries them in order: the first adapter that loads makes the ad ready; when all fail
 * the ad fails.
 *
 * @param <A> mediation adapter type
 */
public abstract class BaseAd<A extends MediationAdapter> implements Loader.Callback {

    @NonNull
    protected final Context context;
    @NonNull
    protected final String adUnitId;
    @NonNull
    protected final AdUnitStorage adUnitStorage;
    @NonNull
    final AdType adType;
    @NonNull
    final Set<String> availableAdapters;
    @NonNull
    private final BannerSize bannerSize;
    @Nullable
    protected A adapter;
    /**
     * Starts IDLE; once it is DESTROYED, loadAd refuses to run.
     */
    @NonNull
    protected AdState adState = AdState.IDLE;
    @Nullable
    private Loader loader;
    /**
     * Holds the commands of the last reply; nextCommand is the index of the next one to try, and
     * both are reset on each completed load.
     */
    @NonNull
    private List<MediationCommand> waterfall = Collections.emptyList();
    private int nextCommand;
    /**
     * Compared by reference in isCurrent to tell the current adapter's events from stale ones.
     */
    @Nullable
    private MediationCommand currentCommand;

    protected BaseAd(@NonNull Context context,
                     @NonNull String adUnitId,
                     @NonNull AdType adType,
                     @NonNull BannerSize bannerSize,
                     @NonNull Set<String> availableAdapters,
                     @NonNull AdUnitStorage adUnitStorage) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adType = adType;
        this.bannerSize = bannerSize;
        this.availableAdapters = availableAdapters;
        this.adUnitStorage = adUnitStorage;
    }

    @NonNull
    @UiThread
    protected abstract A buildMediationAdapter(@NonNull MediationCommand mediationCommand)
            throws InvalidConfigurationException;

    protected abstract void notifyOnAdClicked();

    protected abstract void notifyOnAdClosed();

    protected abstract void notifyOnAdFailed(@NonNull ResponseStatus responseStatus);

    protected abstract void notifyOnAdLoaded();

    protected abstract void notifyOnAdOpened();

    /**
     * Drops the current adapter and requests a new waterfall.
     */
    @UiThread
    public void loadAd() {
        if (adState == AdState.DESTROYED) {
            Logger.warn("Can't load destroyed ad ID: " + adUnitId);
            return;
        }
        // The previous adapter is invalidated and currentCommand cleared first, so late events
        // from it fail isCurrent.
        releaseAdapter();
        adState = AdState.LOADING;
        // The loader is kept across loads and only recreated after destroy(); each load builds a
        // new GetAdLoadable with its own HttpClient.
        if (loader == null) {
            loader = new Loader("Belbelix_Ad_Loader");
        }
        loader.startLoading(new GetAdLoadable(context, new GetAdCall(adUnitId, availableAdapters, adType,
                bannerSize, null, null, adUnitStorage, new HttpClient())), this);
    }

    public boolean isReady() {
        return adState == AdState.READY;
    }

    @UiThread
    public void destroy() {
        adState = AdState.DESTROYED;
        releaseAdapter();
        if (loader != null) {
            loader.release();
            loader = null;
        }
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    @NonNull
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public void onLoadCanceled(@NonNull Loader.Loadable loadable) {
        // a newer load or destroy() took over
    }

    @Override
    public void onLoadCompleted(@NonNull Loader.Loadable loadable) {
        final GetAdResponse response = ((GetAdLoadable) loadable).getResponse();
        // A null response is treated as an empty waterfall.
        waterfall = response == null ? Collections.<MediationCommand>emptyList() : response.getMediationCommands();
        nextCommand = 0;
        // An empty reply fails with EMPTY; a reply whose commands all fail ends in loadNextAdapter
        // with ERROR.
        if (waterfall.isEmpty()) {
            adState = AdState.IDLE;
            notifyOnAdFailed(ResponseStatus.EMPTY);
        } else {
            loadNextAdapter();
        }
    }

    @Override
    public void onLoadError(@NonNull Loader.Loadable loadable, @NonNull IOException exception) {
        Logger.error("Failed to load ad ID: " + adUnitId, exception);
        adState = AdState.IDLE;
        notifyOnAdFailed(ResponseStatus.ERROR);
    }

    /**
     * Builds and loads the adapter of the next command; a command that can't be built is skipped.
     */
    private void loadNextAdapter() {
        while (nextCommand < waterfall.size()) {
            // The index advances before the build, so a later onAdapterFailed resumes at the next
            // command. For example, with [a, b, c], if a builds but then fails, the load continues
            // with b.
            final MediationCommand command = waterfall.get(nextCommand++);
            try {
                // Set before building, so events the adapter fires during its own loadAd already
                // pass isCurrent.
                currentCommand = command;
                adapter = buildMediationAdapter(command);
                adapter.loadAd();
                // Only one adapter loads at a time; the waterfall continues only through
                // onAdapterFailed.
                return;
            } catch (InvalidConfigurationException e) {
                Logger.warn("Skipped mediation command of ad ID " + adUnitId + ": " + e.getMessage());
            }
        }
        // Every command has been tried or skipped, so nothing is current and the ad returns to
        // IDLE.
        currentCommand = null;
        adapter = null;
        adState = AdState.IDLE;
        notifyOnAdFailed(ResponseStatus.ERROR);
    }

    private void releaseAdapter() {
        currentCommand = null;
        if (adapter != null) {
            adapter.invalidateAd();
            adapter = null;
        }
    }

    /**
     * @return true while the command's adapter is the ad's current one (events of older ones are
     * ignored)
     */
    boolean isCurrent(@NonNull MediationCommand command) {
        return command == currentCommand;
    }

    void onAdapterLoaded() {
        // READY is set before the notify, so a callback that calls isReady() sees true.
        adState = AdState.READY;
        notifyOnAdLoaded();
    }

    void onAdapterFailed() {
        // The failed adapter is invalidated; the field keeps it until the next build replaces it,
        // or is cleared if none is left.
        if (adapter != null) {
            adapter.invalidateAd();
        }
        loadNextAdapter();
    }

    void onAdapterShown() {
        // SHOWN is not READY, so isReady() turns false after the first show.
        adState = AdState.SHOWN;
        notifyOnAdOpened();
    }

    /**
     * IDLE (nothing loaded or the load failed), LOADING, READY (an adapter has its ad), SHOWN,
     * DESTROYED.
     */
    public enum AdState {
        IDLE,
        LOADING,
        READY,
        SHOWN,
        DESTROYED
    }
}
