// Stand-in for the MoPub Flurry adapter's FlurryViewBinder: a static ad binder plus the id of the video view.
package com.mopub.nativeads;

public class FlurryViewBinder {

    final ViewBinder staticViewBinder;

    int videoViewId;

    FlurryViewBinder(ViewBinder staticViewBinder) {
        this.staticViewBinder = staticViewBinder;
    }

    public static class Builder {

        private final FlurryViewBinder binder;

        public Builder(ViewBinder staticViewBinder) {
            binder = new FlurryViewBinder(staticViewBinder);
        }

        public Builder videoViewId(int id) {
            binder.videoViewId = id;
            return this;
        }

        public FlurryViewBinder build() {
            return binder;
        }
    }
}
