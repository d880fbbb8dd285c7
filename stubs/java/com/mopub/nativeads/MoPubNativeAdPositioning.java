// Stand-in for the MoPub SDK's MoPubNativeAdPositioning: client-side ad slots in a stream (fixed slots plus a repeat interval).
package com.mopub.nativeads;

import java.util.TreeSet;

public class MoPubNativeAdPositioning {

    public static MoPubClientPositioning clientPositioning() {
        return new MoPubClientPositioning();
    }

    public static class MoPubClientPositioning {

        final TreeSet<Integer> fixedPositions = new TreeSet<Integer>();

        int repeatInterval;

        public MoPubClientPositioning addFixedPosition(int position) {
            fixedPositions.add(position);
            return this;
        }

        public MoPubClientPositioning enableRepeatingPositions(int interval) {
            // Takes any interval, unlike MoPub, which rejects an interval of 1 or less.
            repeatInterval = interval;
            return this;
        }
    }
}
