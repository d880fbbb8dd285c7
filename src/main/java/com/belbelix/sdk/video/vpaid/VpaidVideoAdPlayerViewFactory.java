/*
 * Builds a VPAID ad view from a VastModel. It fills a raw HTML player template with the creative's
 * encoded media URL and local script paths, runs it in a VpaidWebView guarded by a 10-second
 * interface timeout on the main thread, and wraps it with tracking, a spinner and activity
 * lifecycle hooks in a VpaidPlayerView. The creation method returns null when the model has no
 * media file or no tracker can be built. The click-through URL comes from the media model first
 * and the companion second.
 */
package com.belbelix.sdk.video.vpaid;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.widget.ProgressBar;

import com.belbelix.sdk.utils.ContextUtils;
import com.belbelix.sdk.utils.ResUtils;
import com.belbelix.sdk.vast.PlayerViewFactory;
import com.belbelix.sdk.vast.domain.VastMediaModel;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.player.VideoPlayerViewProxy;
import com.belbelix.sdk.vast.player.tracking.EventTracker;
import com.belbelix.sdk.vast.util.VASTLog;
import com.belbelix.sdk.video.R;
import com.belbelix.sdk.vpaid.VpaidEventTrackerWrapper;
import com.belbelix.sdk.vpaid.VpaidJavascriptInterface;
import com.belbelix.sdk.vpaid.player.TimeoutHandler;
import com.belbelix.sdk.vpaid.player.VpaidInterfaceTimeoutController;
import com.belbelix.sdk.vpaid.player.VpaidPlayer;
import com.belbelix.sdk.vpaid.player.VpaidPlayerStateValidator;
import com.belbelix.sdk.vpaid.ui.SimpleActivityCallbacks;
import com.belbelix.sdk.vpaid.ui.VpaidPlayerView;
import com.belbelix.sdk.vpaid.ui.VpaidWebView;
import com.belbelix.sdk.vpaid.ui.VpaidWebViewClient;

import java.io.IOException;

/**
 * Factory implementation for VPAID type
 */
public class VpaidVideoAdPlayerViewFactory implements PlayerViewFactory {

    /**
     * Name of the raw resource that holds the HTML player template read by ResUtils.readRaw.
     */
    @NonNull
    private static final String HTML_PLAYER_FILE = "avo_vast_vpaid_player";

    /**
     * Placeholders in the template that buildVpaidPlayerHtml swaps for the creative URL and the
     * local UI and bridge script paths.
     */
    @NonNull
    private static final String VPAID_CREATIVE_URL_STRING = "[VPAID_CREATIVE_URL]";

    @NonNull
    private static final String VPAID_UI_URL_STRING = "[VPAID_UI_PATH]";

    @NonNull
    private static final String VPAID_BRIDGE_URL_STRING = "[VPAID_BRIDGE_PATH]";

    /**
     * Timeout in milliseconds for VpaidInterfaceTimeoutController, which is driven by a handler on
     * the main looper.
     */
    private static final long VPAID_TIMEOUT_MILLIS = 10000;

    /**
     * Reserved URL characters kept as they are by Uri.encode, so the creative URL keeps its
     * structure while other unsafe characters are percent-encoded.
     */
    @NonNull
    private static final String URL_ALLOWED_CHARS = ":/?#[]@$&+,;=%";

    @Override
    @Nullable
    public VideoPlayerViewProxy createVideoPlayerView(@NonNull final Context context,
                                                      @NonNull final VastModel vastModel,
                                                      boolean closable) {

        EventTracker tracker;
        // Stays null unless every step below succeeds, and that null is what the method returns.
        VideoPlayerViewProxy vpaidPlayerView = null;

        final VastMediaModel vastMediaModel = vastModel.mediaModel;
        if (vastMediaModel == null) {

            VASTLog.e("Unable to create VpaidVastPlayerView. Missing VPAID MediaFile.");

        } else {

            tracker = EventTracker.buildDefault(vastModel);
            // Without a tracker no view is built, and null is returned.
            if (tracker != null) {
                final VpaidInterfaceTimeoutController timeoutController
                        = new VpaidInterfaceTimeoutController(new TimeoutHandler(Looper.getMainLooper()), VPAID_TIMEOUT_MILLIS);

                final VpaidWebView vpaidWebView
                        = new VpaidWebView.Builder()
                        .setWebViewClient(new VpaidWebViewClient())
                        .setWebChromeClient(new WebChromeClient())
                        .setTimeoutController(timeoutController)
                        .build(context);

                final VpaidJavascriptInterface vpaidJavascriptInterface = new VpaidJavascriptInterface();

                final VpaidPlayer vpaidPlayer = new VpaidPlayer.Builder()
                        .setVpaidPlayerHtml(buildVpaidPlayerHtml(context, vastMediaModel))
                        .setVpaidWebView(vpaidWebView)
                        .setStateValidator(new VpaidPlayerStateValidator())
                        .setClickThroughUrl(getVpaidClickUrl(vastModel))
                        .build();

                final ProgressBar progressBar = new ProgressBar(context);
                // Uses the SDK's circular drawable in place of the platform's default
                // indeterminate animation.
                progressBar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.avo_video_circular_progress_drawable));

                final Activity activity = ContextUtils.getActivity(context);
                vpaidPlayerView = new VpaidPlayerView.Builder()
                        .setVpaidJavascriptInterface(vpaidJavascriptInterface)
                        .setVastModel(vastModel)
                        .setEventTracker(new VpaidEventTrackerWrapper(tracker))
                        .setVpaidPlayer(vpaidPlayer)
                        .setProgressBar(progressBar)
                        .setLifecycleCallbacks(activity != null ? new SimpleActivityCallbacks(activity) : null)
                        .build(context);
            }
        }

        return vpaidPlayerView;
    }

    @Nullable
    private String buildVpaidPlayerHtml(@NonNull Context context, @NonNull VastMediaModel vastMediaModel) {
        String vpaidPlayerHtml;
        try {
            // Each placeholder is replaced everywhere it appears in the template; the creative URL
            // is encoded first so it can be embedded in the page.
            vpaidPlayerHtml = ResUtils.readRaw(context, HTML_PLAYER_FILE)
                    .replace(VPAID_CREATIVE_URL_STRING, encodeUrlForTemplate(vastMediaModel.mediaUrl))
                    .replace(VPAID_UI_URL_STRING, "file:///android_asset/avo_vast_vpaid_ui.js")
                    .replace(VPAID_BRIDGE_URL_STRING, "file:///android_asset/avo_vast_vpaid_bridge.js");
        } catch (IOException | Resources.NotFoundException e) {
            VASTLog.e("Unable to read VPAID player file", e);
            // A missing resource or a read failure yields null instead of throwing.
            vpaidPlayerHtml = null;
        }
        return vpaidPlayerHtml;
    }

    private static String encodeUrlForTemplate(String url) {
        final String encoded = Uri.encode(url, URL_ALLOWED_CHARS);
        // Uri.encode leaves apostrophes unescaped, so they are encoded separately: "a b'c" becomes
        // "a%20b%27c". A null result from Uri.encode is passed through as null.
        return encoded == null ? null : encoded.replace("'", "%27");
    }

    @Nullable
    private String getVpaidClickUrl(@NonNull VastModel vastModel) {
        String vpaidClickUrl = null;

        // The media click-through wins when it is non-empty; otherwise the companion's is used; if
        // both are null or empty, the result is null.
        if (vastModel.mediaModel != null && !TextUtils.isEmpty(vastModel.mediaModel.videoClickThroughUrl)) {
            vpaidClickUrl = vastModel.mediaModel.videoClickThroughUrl;
        } else if (vastModel.companionAdModel != null && !TextUtils.isEmpty(vastModel.companionAdModel.clickThroughUrl)) {
            vpaidClickUrl = vastModel.companionAdModel.clickThroughUrl;
        }

        return vpaidClickUrl;

    }
}
