// Stand-in for the MoPub Facebook adapter's FacebookAdRenderer and its FacebookViewBinder.
package com.mopub.nativeads;

/**
 * Unlike the MoPub adapter's renderer, this one has no createAdView or renderAdView, so it never
 * inflates or fills a view.
 */
public class FacebookAdRenderer implements MoPubAdRenderer {

    private final FacebookViewBinder viewBinder;

    public FacebookAdRenderer(FacebookViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    public static class FacebookViewBinder extends ViewBinder {

        FacebookViewBinder(int layoutId) {
            super(layoutId);
        }

        public static class Builder {

            private final FacebookViewBinder binder;

            public Builder(int layoutId) {
                binder = new FacebookViewBinder(layoutId);
            }

            public Builder mediaViewId(int id) { binder.viewIds.put("mediaView", id); return this; }

            public Builder adIconViewId(int id) { binder.viewIds.put("adIconView", id); return this; }

            public Builder titleId(int id) { binder.viewIds.put("title", id); return this; }

            public Builder callToActionId(int id) { binder.viewIds.put("callToAction", id); return this; }

            public FacebookViewBinder build() {
                return binder;
            }
        }
    }
}
