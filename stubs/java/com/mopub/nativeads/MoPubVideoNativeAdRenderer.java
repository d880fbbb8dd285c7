// Stand-in for the MoPub SDK's MoPubVideoNativeAdRenderer: renders ads through its binder's views; no ad ever reaches it (ads are not served).
package com.mopub.nativeads;

public class MoPubVideoNativeAdRenderer implements MoPubAdRenderer {

    private final MediaViewBinder viewBinder;

    public MoPubVideoNativeAdRenderer(MediaViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
