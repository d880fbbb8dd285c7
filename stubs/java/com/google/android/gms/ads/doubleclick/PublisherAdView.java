// Stand-in for Google Mobile Ads' DFP PublisherAdView: a banner slot that serves no ads. loadAd keeps the request
// pending (no ad ever arrives, so the listener is never called); pause and destroy stop it. It takes the banner's
// height so the slot shows where the banner would be.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {

    private AdSize[] adSizes;

    private String adUnitId;

    private AdListener adListener;

    private PublisherAdRequest pendingRequest;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
        setMinimumHeight((int) (adSizes[0].getHeight() * getResources().getDisplayMetrics().density));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        pendingRequest = request;
    }

    public void pause() {
        pendingRequest = null;
    }

    public void destroy() {
        pendingRequest = null;
        adListener = null;
    }
}
