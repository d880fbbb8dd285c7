// Stand-in for the MoPub SDK's ViewBinder: the layout of a static native ad and the ids of its asset views.
package com.mopub.nativeads;

import java.util.HashMap;

public class ViewBinder {

    final int layoutId;

    final HashMap<String, Integer> viewIds = new HashMap<String, Integer>();

    ViewBinder(int layoutId) {
        this.layoutId = layoutId;
    }

    public static class Builder {

        private final ViewBinder binder;

        public Builder(int layoutId) {
            binder = new ViewBinder(layoutId);
        }

        public Builder mainImageId(int id) { binder.viewIds.put("mainImage", id); return this; }

        public Builder textId(int id) { binder.viewIds.put("text", id); return this; }

        public Builder iconImageId(int id) { binder.viewIds.put("iconImage", id); return this; }

        public Builder callToActionId(int id) { binder.viewIds.put("callToAction", id); return this; }

        public Builder privacyInformationIconImageId(int id) { binder.viewIds.put("privacyInformationIconImage", id); return this; }

        /**
         * Gives the builder's own binder, so later builder calls still change it; MoPub's build
         * creates a new ViewBinder each time.
         */
        public ViewBinder build() {
            return binder;
        }
    }
}
