// Stand-in for the MoPub SDK's MoPubStreamAdPlacer. It serves no ads: loadAds records the request and nothing is ever
// loaded, so getAdView has no view for any slot and the loaded listener is never called.
package com.mopub.nativeads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class MoPubStreamAdPlacer {

    private final MoPubNativeAdPositioning.MoPubClientPositioning positioning;

    private final ArrayList<MoPubAdRenderer> renderers = new ArrayList<MoPubAdRenderer>();

    private MoPubNativeAdLoadedListener adLoadedListener;

    private int itemCount;

    private String adUnitId;

    public MoPubStreamAdPlacer(Activity activity, MoPubNativeAdPositioning.MoPubClientPositioning positioning) {
        this.positioning = positioning;
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) {
        renderers.add(renderer);
    }

    public void setAdLoadedListener(MoPubNativeAdLoadedListener listener) {
        adLoadedListener = listener;
    }

    public void setItemCount(int count) {
        itemCount = count;
    }

    public void loadAds(String adUnitId, RequestParameters requestParameters) {
        this.adUnitId = adUnitId;
    }

    public void placeAdsInRange(int start, int end) {
    }

    /** No ad is ever loaded, so there is no ad view for any position. */
    public View getAdView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    public void clearAds() {
        itemCount = 0;
    }

    public void destroy() {
        renderers.clear();
        adLoadedListener = null;
        adUnitId = null;
    }
}
