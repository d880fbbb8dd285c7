// Stand-in for the MoPub SDK's MoPubNativeAdLoadedListener: told when an ad is placed in or removed from a stream.
package com.mopub.nativeads;

public interface MoPubNativeAdLoadedListener {

    void onAdLoaded(int position);

    void onAdRemoved(int position);
}
