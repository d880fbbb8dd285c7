// Stand-in for the MoPub Flurry adapter's FlurryNativeAdRenderer: renders ads through its binder's views; no ad ever reaches it (ads are not served).
package com.mopub.nativeads;

public class FlurryNativeAdRenderer implements MoPubAdRenderer {

    private final FlurryViewBinder viewBinder;

    public FlurryNativeAdRenderer(FlurryViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
