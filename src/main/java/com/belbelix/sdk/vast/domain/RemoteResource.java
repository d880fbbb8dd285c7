/*
 * Holds the markup to show for a remote creative, together with the three source values it was
 * chosen from. The builder picks the markup in a fixed order: first the formatted static resource,
 * then the iframe URL wrapped in a full HTML page, then the raw HTML. build returns null when no
 * source is set or when none of them yields markup. newBuilder lets an existing instance be copied
 * and rebuilt with different sources.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Resource received by remote, such as {@link StaticResource} or <p>IFrameResource</p> or <p>HTMLResource</p>
 */
class RemoteResource {

    /**
     * @see StaticResource#getFormattedResource()
     * @see #htmlResource
     * @see #iFrameResource
     */
    @NonNull
    final String resource;

    /**
     * @see StaticResource
     */
    @Nullable
    final StaticResource staticResource;

    /**
     * This has precedence over {@link #htmlResource}
     */
    @Nullable
    final String iFrameResource;

    /**
     * Used only when neither {@link StaticResource} nor {@link #iFrameResource} yields a resource
     */
    @Nullable
    final String htmlResource;

    /**
     * Stores its arguments without checking that resource was derived from the other three values.
     */
    @VisibleForTesting
    RemoteResource(@NonNull String resource, @Nullable StaticResource staticResource,
                   @Nullable String iFrameResource, @Nullable String htmlResource) {
        this.resource = resource;
        this.staticResource = staticResource;
        this.iFrameResource = iFrameResource;
        this.htmlResource = htmlResource;
    }

    @NonNull
    Builder newBuilder() {
        return new Builder(this);
    }

    static class Builder {
        @Nullable
        private StaticResource.Builder staticResource;
        @Nullable
        private String iFrameResource;
        @Nullable
        private String htmlResource;

        /**
         * Starts with no sources; build returns null until at least one setter supplies a usable
         * value.
         */
        Builder() {
        }

        /**
         * The static resource is turned back into a builder, so build validates and formats it
         * again.
         */
        private Builder(@NonNull RemoteResource remoteResource) {
            this.staticResource = remoteResource.staticResource == null ?
                    null : remoteResource.staticResource.newBuilder();
            this.iFrameResource = remoteResource.iFrameResource;
            this.htmlResource = remoteResource.htmlResource;
        }

        @Nullable
        RemoteResource build() {
            RemoteResource remoteResource = null;

            // With all three sources null, build returns null without further work.
            if (staticResource != null || iFrameResource != null || htmlResource != null) {
                // The static builder returns null when its URL is empty or its creative type is
                // not recognised; that leaves res null, and the iframe is tried next.
                final StaticResource staticResource = this.staticResource == null ? null : this.staticResource.build();
                String res = staticResource != null ? staticResource.getFormattedResource() : null;

                // The iframe is used only when the static resource gave no markup. For example, a
                // valid static resource plus an iframe URL yields the static markup, and the
                // iframe value is only kept in its field.
                if (TextUtils.isEmpty(res) && !TextUtils.isEmpty(iFrameResource)) {
                    // The template goes through String.format, so every literal percent sign is
                    // written as %% and the single %s receives the iframe URL; a bare % added here
                    // would break the format call.
                    final String iframe = "<!doctype html>" +
                            "<html>" +
                            "<head>" +
                            "<title>Ad Unit</title>" +
                            "<style>" +
                            "html,body,.ad-container,.ad-container .ad-frame {" +
                            "background: transparent; " +
                            "}" +
                            "body {" +
                            "margin: 0;" +
                            "padding: 0;" +
                            "}" +
                            ".ad-container {" +
                            "display: block;" +
                            "position: absolute;" +
                            "top: 0;" +
                            "bottom: 0;" +
                            "left: 0;" +
                            "right: 0;" +
                            "overflow: hidden;" +
                            "text-align: center;" +
                            "}" +
                            ".ad-container .ad-frame {" +
                            "display: block;" +
                            "width: 100%%;" +
                            "height: 100%%;" +
                            "}" +
                            "</style>" +
                            "</head>" +
                            "<body>" +
                            "<div class=\"ad-container\">" +
                            "<iframe " +
                            "class=\"ad-frame\"" +
                            "frameBorder=\"0\"" +
                            "src=\"%s\"></iframe>" +
                            "</div>" +
                            "<script type=\"text/javascript\">" +
                            "!function(a,b){var c=window.srcDoc;\"function\"==typeof define&&define.amd?define([\"exports\"],function(d){b(d,c),a.srcDoc=d}):\"object\"==typeof exports?b(exports,c):(a.srcDoc={},b(a.srcDoc,c))}(this,function(a,b){var c,d,e=!!(\"srcdoc\"in document.createElement(\"iframe\")),f={compliant:function(a,b){b&&a.setAttribute(\"srcdoc\",b)},legacy:function(a,b){var c;a&&a.getAttribute&&(b?a.setAttribute(\"srcdoc\",b):b=a.getAttribute(\"srcdoc\"),b&&(c=\"javascript: window.frameElement.getAttribute('srcdoc');\",a.setAttribute(\"src\",c),a.contentWindow&&(a.contentWindow.location=c)))}},g=a;"
                            + "if(g.set=f.compliant,g.noConflict=function(){return window.srcDoc=b,g},!e)for(g.set=f.legacy,d=document.getElementsByTagName(\"iframe\"),c=d.length;c--;)g.set(d[c])});" +
                            "</script>" +
                            "</body>" +
                            "</html>";
                    res = String.format(Locale.getDefault(), iframe, iFrameResource);
                }

                // The raw HTML is the last fallback and can itself be null, in which case no
                // resource is built.
                if (TextUtils.isEmpty(res)) {
                    res = htmlResource;
                }

                // Only null is rejected here, so an empty HTML string still produces an instance
                // with empty markup.
                if (res != null) {
                    remoteResource = new RemoteResource(res, staticResource,
                            iFrameResource, htmlResource);
                }
            }

            return remoteResource;
        }

        /**
         * Each setter returns this for chaining, and passing null clears that source.
         */
        @NonNull
        Builder setHtmlResource(@Nullable String htmlResource) {
            this.htmlResource = htmlResource;
            return this;
        }

        @NonNull
        Builder setIFrameResource(@Nullable String iFrameResource) {
            this.iFrameResource = iFrameResource;
            return this;
        }

        @NonNull
        Builder setStaticResource(@Nullable StaticResource.Builder staticResourceBuilder) {
            this.staticResource = staticResourceBuilder;
            return this;
        }
    }
}
