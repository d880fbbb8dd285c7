// Stand-in for the MoPub Google Play Services adapter's GooglePlayServicesAdRenderer: renders ads through its binder's views; no ad ever reaches it (ads are not served).
package com.mopub.nativeads;

public class GooglePlayServicesAdRenderer implements MoPubAdRenderer {

    private final ViewBinder viewBinder;

    public GooglePlayServicesAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
