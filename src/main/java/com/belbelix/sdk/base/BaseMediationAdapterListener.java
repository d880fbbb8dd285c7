package com.belbelix.sdk.base;

import android.content.Context;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.mediation.AdapterStatus;
import com.belbelix.sdk.mediation.Latency;
import com.belbelix.sdk.mediation.Latent;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationListener;
import com.belbelix.sdk.network.CallbackReportRequest;
import com.belbelix.sdk.network.ExternalReportApiRequest;
import com.belbelix.sdk.network.Request;
import com.belbelix.sdk.network.RequestHandler;
import com.belbelix.sdk.network.http.HttpClient;

import java.util.List;

/**
 * Passes the events of the adapter built for one mediation command to its ad, and reports them:
 * the callback URLs of impressions and clicks, and the load outcome of a third-party network
 * (client command); impressions and clicks also start the unit's COOLDOWN. Events of an adapter
 * that is no longer the ad's current one are ignored.
 *
 * @param <A> mediation adapter type
 * @param <T> ad type
 */
public class BaseMediationAdapterListener<A extends MediationAdapter, T extends BaseAd<A>>
        implements MediationListener {

    /**
     * Shared by every ad and created on first send.
     */
    @Nullable
    private static RequestHandler requestHandler;

    @NonNull
    private final T ad;
    @NonNull
    private final MediationCommand mediationCommand;
    /**
     * Per listener, hence per command: an impression is reported at most once per adapter.
     */
    private boolean impressionReported;

    public BaseMediationAdapterListener(@NonNull T ad, @NonNull MediationCommand mediationCommand) {
        this.ad = ad;
        this.mediationCommand = mediationCommand;
    }

    @Override
    public void onStartLoad() {
        // nothing to report
    }

    /**
     * A third-party load report is sent only for client commands.
     */
    @Override
    public void onBannerLoaded() {
        if (ad.isCurrent(mediationCommand)) {
            reportClientAdapter(AdapterStatus.LOADED);
            ad.onAdapterLoaded();
        }
    }

    @Override
    public void onFailedToLoad(@NonNull AdapterStatus adapterStatus) {
        if (ad.isCurrent(mediationCommand)) {
            // Reported before onAdapterFailed, which replaces ad.adapter; the latency must come
            // from the adapter that failed.
            reportClientAdapter(adapterStatus);
            ad.onAdapterFailed();
        }
    }

    @Override
    public void onBannerShow(@NonNull List<String> impressionUrls) {
        if (ad.isCurrent(mediationCommand)) {
            reportImpression(impressionUrls);
            ad.onAdapterShown();
        }
    }

    /**
     * A click before any impression also reports the impression.
     */
    @Override
    public void onBannerClicked(@NonNull List<String> clickUrls, @NonNull List<String> impressionUrls) {
        // The impression is reported first, so its cooldown starts too. startDoNotDisturb keeps
        // whichever deadline is later.
        if (ad.isCurrent(mediationCommand)) {
            reportImpression(impressionUrls);
            sendCallbacks(clickUrls);
            ad.adUnitStorage.setDoNotDisturbByAdEvent(true);
            ad.notifyOnAdClicked();
        }
    }

    /**
     * Also fulfils BannerMediationListener for banner subclasses.
     */
    public void onBannerClose() {
        if (ad.isCurrent(mediationCommand)) {
            ad.notifyOnAdClosed();
        }
    }

    private void reportImpression(@NonNull List<String> impressionUrls) {
        if (!impressionReported) {
            impressionReported = true;
            sendCallbacks(impressionUrls);
            ad.adUnitStorage.setDoNotDisturbByAdEvent(false);
        }
    }

    private void sendCallbacks(@NonNull List<String> urls) {
        for (String url : urls) {
            send(new CallbackReportRequest().withUrl(url));
        }
    }

    private void reportClientAdapter(@NonNull AdapterStatus status) {
        if (!(mediationCommand instanceof GetClientAdCommand)) {
            return;
        }
        // Null when the adapter doesn't implement Latent.
        final Latency latency = ad.adapter instanceof Latent ? ((Latent) ad.adapter).getLatency() : null;
        send(new ExternalReportApiRequest()
                .withStatus(status)
                .withLatency(latency)
                .withAdUnitId(ad.adUnitId)
                .withBannerType(ad.adType)
                .withAvailableAdapters(ad.availableAdapters)
                .withMediationToken(mediationCommand.getMediationToken())
                .withAdNetworkId(((GetClientAdCommand) mediationCommand).getAdNetworkId()));
    }

    private void send(@NonNull Request request) {
        final RequestHandler handler = getRequestHandler(ad.getContext());
        // Queued only. The handler's thread performs the request.
        handler.sendMessage(handler.obtainMessage(0, request));
    }

    /**
     * Reports run (and are retried) on one background thread shared by all ads.
     */
    @NonNull
    private static synchronized RequestHandler getRequestHandler(@NonNull Context context) {
        // Uses the application context, so the long-lived handler holds no activity. The thread is
        // started once and never quit.
        if (requestHandler == null) {
            final HandlerThread thread = new HandlerThread("Belbelix_Reports");
            thread.start();
            requestHandler = new RequestHandler(context.getApplicationContext(), thread.getLooper(), new HttpClient());
        }
        return requestHandler;
    }
}
