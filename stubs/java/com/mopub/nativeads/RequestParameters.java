// Stand-in for the MoPub SDK's RequestParameters: the native ad assets a request asks for.
package com.mopub.nativeads;

import java.util.EnumSet;

public class RequestParameters {

    /**
     * Only three assets here; MoPub's enum also has others, such as TITLE and ICON_IMAGE.
     */
    public enum NativeAdAsset { TEXT, MAIN_IMAGE, CALL_TO_ACTION_TEXT }

    private final EnumSet<NativeAdAsset> desiredAssets;

    private RequestParameters(EnumSet<NativeAdAsset> desiredAssets) {
        this.desiredAssets = desiredAssets;
    }

    public static class Builder {

        private EnumSet<NativeAdAsset> desiredAssets = EnumSet.noneOf(NativeAdAsset.class);

        public Builder desiredAssets(EnumSet<NativeAdAsset> assets) {
            desiredAssets = EnumSet.copyOf(assets);
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(desiredAssets);
        }
    }
}
