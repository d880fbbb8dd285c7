/*
 * Adapts an MRAID HTML creative to the banner mediation contract. The constructor rejects empty
 * markup. loadAd builds an MRAIDView that reports back through this object's view and
 * native-feature listener methods, and the view is placed in the container only once it reports
 * loaded. Outcomes reach the BannerMediationListener as start-load, loaded, show, click, close or
 * failure events. The isDestroyed flag is set by invalidateAd and never cleared, so after
 * invalidation the load, click, close, loaded, unload and impression paths all return early.
 */
package com.belbelix.sdk.banner.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.belbelix.sdk.banner.mediation.BannerMediationAdapter;
import com.belbelix.sdk.banner.mediation.BannerMediationListener;
import com.belbelix.sdk.mediation.AdapterStatus;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mraid.MRAIDNativeFeatureListener;
import com.belbelix.sdk.mraid.MRAIDView;
import com.belbelix.sdk.mraid.MRAIDViewListener;
import com.belbelix.sdk.network.parsers.Callbacks;

public class BelbelixBannerAdapter implements BannerMediationAdapter, MRAIDViewListener,
        MRAIDNativeFeatureListener {

    @NonNull
    private final Activity activity;
    @NonNull
    private final ViewGroup viewGroup;
    @NonNull
    private final BannerMediationListener mediationListener;
    @NonNull
    private final String html;
    @NonNull
    private final Callbacks callbacks;

    /**
     * Set on the first browser open, so onBannerClicked is reported at most once per adapter even
     * if the creative opens several links.
     */
    private boolean clicked;
    private boolean isDestroyed;

    /**
     * Null before loadAd and after invalidateAd; mraidViewLoaded also compares against it to
     * accept only the current view.
     */
    @Nullable
    @VisibleForTesting
    MRAIDView mraidView;

    public BelbelixBannerAdapter(@NonNull Activity activity, @NonNull ViewGroup viewGroup, @Nullable String html,
                                  @NonNull Callbacks callbacks, @NonNull BannerMediationListener mediationListener)
            throws InvalidConfigurationException {

        this.activity = activity;
        this.viewGroup = viewGroup;

        // Runs after activity and viewGroup are assigned, but a null or empty string throws, so no
        // adapter is ever returned without markup.
        if (TextUtils.isEmpty(html)) {
            throw new InvalidConfigurationException("MRAID controller received illegal one or more parameters");
        }

        this.html = html;
        this.callbacks = callbacks;
        this.mediationListener = mediationListener;
    }

    @Override
    public void interruptLoadAd() {
        // After destruction this returns without reporting a second failure; otherwise it
        // invalidates first, so later MRAID callbacks are ignored, and then reports ERROR.
        if (isDestroyed) {
            return;
        }
        invalidateAd();
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    public void invalidateAd() {
        // The flag is set before destroy(), so guarded callbacks return early even if destroy()
        // triggers them.
        isDestroyed = true;

        if (mraidView != null) {
            mraidView.destroy();
            mraidView = null;
        }
    }

    @UiThread
    @Override
    public void loadAd() {
        if (isDestroyed) {
            return;
        }
        // This adapter is passed as both listeners; the load result comes back later through
        // mraidViewLoaded or mraidViewUnload, while onStartLoad is reported right away.
        mraidView = new MRAIDView(activity, html, this, this, false);
        mediationListener.onStartLoad();
    }

    @Override
    public void mraidNativeFeatureCallTel(String url) {
        // do nothing
    }

    @Override
    public void mraidNativeFeatureCreateCalendarEvent(String eventJSON) {
        // do nothing
    }

    @Override
    public void mraidNativeFeatureOpenBrowser(String url) {
        if (isDestroyed) {
            return;
        }

        // The URL is opened on every call, but the click is reported only for the first one.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

        if (!clicked) {
            clicked = true;
            mediationListener.onBannerClicked(callbacks.clickUrls, callbacks.impressionUrls);
        }
    }

    @Override
    public void mraidNativeFeaturePlayVideo(String url) {
        // do nothing
    }

    @Override
    public void mraidNativeFeatureSendSms(String url) {
        // do nothing
    }

    @Override
    public void mraidNativeFeatureStorePicture(String url) {
        // do nothing
    }

    @Override
    public void mraidViewClose(MRAIDView mraidView) {
        if (isDestroyed) {
            return;
        }

        mediationListener.onBannerClose();
    }

    @Override
    public void mraidViewExpand(MRAIDView mraidView) {
        // do nothing
    }

    @Override
    public void mraidViewLoaded(MRAIDView view) {
        // Ignores a stale view: if loadAd ran twice, the first view's loaded callback no longer
        // matches mraidView and is dropped.
        if (isDestroyed || view != mraidView || mraidView == null) {
            return;
        }

        // Clears the container so only this creative is shown, and attaches it before reporting
        // loaded.
        viewGroup.removeAllViews();
        viewGroup.addView(mraidView);
        mediationListener.onBannerLoaded();
    }

    @Override
    public void mraidViewUnload(MRAIDView mraidView) {
        if (isDestroyed) {
            return;
        }

        // An unload from the creative is reported as a load failure with ERROR.
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @UiThread
    @Override
    public void onActivityDestroyed() {
        invalidateAd();
    }

    @UiThread
    @Override
    public void onActivityPaused() {
        // No destroyed check is needed here, because invalidateAd nulls mraidView.
        if (mraidView != null) {
            mraidView.onPause();
        }
    }

    @UiThread
    @Override
    public void onActivityResumed() {
        if (mraidView != null) {
            mraidView.onResume();
        }
    }

    @UiThread
    @Override
    public void registerImpression() {
        // Unlike clicks, impressions are not deduplicated; each call on a live, loaded-or-loading
        // view reports again.
        if (isDestroyed || mraidView == null) {
            return;
        }

        mediationListener.onBannerShow(callbacks.impressionUrls);
    }
}
