// Stand-in for the MoPub SDK's MediaViewBinder: the layout of a video native ad and the ids of its asset views.
package com.mopub.nativeads;

public class MediaViewBinder extends ViewBinder {

    MediaViewBinder(int layoutId) {
        super(layoutId);
    }

    public static class Builder {

        private final MediaViewBinder binder;

        public Builder(int layoutId) {
            binder = new MediaViewBinder(layoutId);
        }

        public Builder mediaLayoutId(int id) { binder.viewIds.put("mediaLayout", id); return this; }

        public Builder iconImageId(int id) { binder.viewIds.put("iconImage", id); return this; }

        public Builder titleId(int id) { binder.viewIds.put("title", id); return this; }

        public Builder callToActionId(int id) { binder.viewIds.put("callToAction", id); return this; }

        public Builder privacyInformationIconImageId(int id) { binder.viewIds.put("privacyInformationIconImage", id); return this; }

        public MediaViewBinder build() {
            return binder;
        }
    }
}
