// Stand-in for the MoPub SDK's MoPubStaticNativeAdRenderer: renders ads through its binder's views; no ad ever reaches it (ads are not served).
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer implements MoPubAdRenderer {

    private final ViewBinder viewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
