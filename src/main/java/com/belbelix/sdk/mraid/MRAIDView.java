/*
 * Hosts an MRAID ad creative in a WebView and turns the creative's JavaScript commands, delivered
 * through MRAIDJsDriver callbacks, into native actions: expand, resize, close, opening links, SMS,
 * dialing, video, picture download and calendar events. The ad state is one of loading, default,
 * expanded, resized or hidden, and each change is pushed back to the page with fresh screen
 * metrics and app orientation. Expanding moves the primary WebView, or a second WebView filled
 * with content fetched through the Loader, into a full-screen layout on the activity's content
 * view. It also forces full screen and applies the requested orientation, and closing undoes each
 * of these steps. The host must forward onPause/onResume and call destroy or unload when done; the
 * expose checker runs only while the view is attached and not paused.
 */
package com.belbelix.sdk.mraid;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belbelix.sdk.mraid.internal.AppOrientation;
import com.belbelix.sdk.mraid.internal.MRAIDLog;
import com.belbelix.sdk.mraid.properties.MRAIDExpandProperties;
import com.belbelix.sdk.mraid.properties.MRAIDOrientationProperties;
import com.belbelix.sdk.mraid.properties.MRAIDRectangle;
import com.belbelix.sdk.mraid.properties.MRAIDResizeProperties;
import com.belbelix.sdk.mraid.ui.ClosableLayout;
import com.belbelix.sdk.mraid.ui.MRAIDUiHelper;
import com.belbelix.sdk.mraid.utils.AudioVolumeObserver;
import com.belbelix.sdk.mraid.utils.ReflectionMethodBuilderFactory;
import com.belbelix.sdk.network.Loader;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.utils.ContextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

/**
 * Implements the JS driver's listener so creative commands arrive here. It also receives exposure
 * updates, close taps from the resize container, expanded-content load results and app orientation
 * changes.
 */
@SuppressLint({"ViewConstructor", "ClickableViewAccessibility"})
public class MRAIDView extends RelativeLayout implements
        MRAIDJsDriverListener,
        ExposeChecker.ExposureChangeListener,
        ClosableLayout.Listener,
        Loader.Callback,
        OrientationChangeReceiver.OrientationChangeListener
{

    // Handed to ExposeChecker as its check interval when the checker is built in the constructor.
    private static final int CHECKER_INTERVAL = 200;
    // Side of the square close button in dp; setCloseRegionPosition converts it to pixels, for
    // example 50dp at density 3.0 gives 150px.
    private static final int CLOSE_REGION_SIZE = 50; //DPs
    // Top and right inset of the close button image in dp, for example 10px at density 2.0.
    private static final int CLOSE_REGION_PADDING_SIZE = 5; //DPs

    @NonNull
    private static final String TAG = "MRAIDView";
    @NonNull
    private static final String UTF_8 = "UTF-8";


    @NonNull
    private final MRAIDViewListener listener;
    @Nullable
    private final MRAIDNativeFeatureListener nativeFeatureListener;

    // Holds one of "loading", "default", "expanded", "resized" or "hidden". Every check is a
    // string equals, so a misspelt value silently matches no branch.
    @NonNull
    private String state = "loading";
    // Either "interstitial" or "inline", fixed at construction, reported to the page and used to
    // pick the interstitial or inline flow throughout.
    private final String placementType;
    @NonNull
    private final Activity activity;
    @NonNull
    private final DisplayMetrics displayMetrics;
    @NonNull
    private final Handler handler;

    @NonNull
    private final MRAIDJsDriver jsDriver;
    @NonNull
    private final MRAIDWebViewClient mraidWebViewClient;
    @NonNull
    private final MRAIDWebChromeClient mraidWebChromeClient;

    // Exists only during an expand that loaded content from a URL; closeFromExpanded destroys it.
    @Nullable
    private MRAIDWebView secondaryWebView;
    // Holds the creative passed to the constructor for the whole life of the view until destroy
    // nulls it.
    @Nullable
    private MRAIDWebView primaryWebView;
    // The web view the driver is bound to. Layout events from any other web view are ignored by
    // onLayoutWebView.
    @Nullable
    private MRAIDWebView currentWebView;

    // Set once an expanded layout is attached; the next layout of the current web view consumes it
    // to finish the expand (state event, ready event for interstitials, listener callback).
    private boolean isExpandingFromDefault;
    // Set by onLoadCompleted and cleared by mraidScriptLoaded when the second page finishes. It
    // tells that method to resend the environment to the new page and stops onLayoutWebView from
    // firing the state event early.
    private boolean isExpandingSecondaryAd;

    // Full-screen layout added to the activity content view while expanded or shown as
    // interstitial; null otherwise.
    @Nullable
    private RelativeLayout expandedView;
    @Nullable
    private ImageButton closeRegion;

    @NonNull
    private final GestureDetector gestureDetector;

    // Last visibility seen from the visibility callbacks; sent to the page with the ready event
    // and on later changes.
    private boolean isViewable;
    // True only when forceFullScreen actually changed the window flags; the next layout pass then
    // reports a transient size and is skipped. onLayoutWebView clears it, onLayout only reads it.
    private boolean isForcingFullScreen;
    // Together with isLaidOut this gates the inline ready event: whichever of page finish or first
    // layout comes second moves the ad to default.
    private boolean isPageFinished;
    private boolean isLaidOut;
    // Set when a close begins; while set, onLayoutWebView skips its unconditional metrics refresh.
    private boolean isClosing;

    // Original visibility of the legacy title bar, or -9 when forceFullScreen did not hide one.
    private int origTitleBarVisibility;
    // These three record the window state found by forceFullScreen so that
    // restoreOriginalScreenState undoes only what was changed.
    private boolean isFullScreen;
    private boolean isForceNotFullScreen;
    private boolean isActionBarShowing;

    // Requested orientation at construction, restored on close and when orientation changes are
    // allowed with no forced orientation.
    private final int originalRequestedOrientation;
    // Bound to this view and started in onAttachedToWindow and onResume, stopped in
    // onDetachedFromWindow and onPause.
    @NonNull
    final ExposeChecker exposeChecker;

    // Null until updateScreenMetrics runs with a root view; resize does nothing while it is null.
    @Nullable
    private MRAIDScreenMetrics mraidScreenMetrics;

    private boolean mIsPaused;

    @NonNull
    private final OrientationChangeReceiver orientationChangeReceiver;
    // Null until updateCurrentAppOrientation runs; while null, isForceOrientationAllowed returns
    // false and no orientation lock is applied.
    @Nullable
    private AppOrientation appOrientation;
    @Nullable
    private View titleBar;
    // Holds the current web view while the ad is resized; it is added to the root view, not to
    // this layout, and its close tap arrives in onCloseClicked.
    @NonNull
    private final ClosableLayout closableContainer;
    // Set by the page's setResizeProperties; resize reports an error while it is null.
    @Nullable
    private MRAIDResizeProperties resizeProperties;

    // Replaced with a new object whenever the page sends different values, never mutated.
    @NonNull
    private MRAIDOrientationProperties orientationProperties;
    @NonNull
    private final MRAIDExpandProperties expandProperties;
    // Set by a finger lift on a web view and cleared after one link is handled; non-mraid
    // navigations without it are dropped.
    private boolean bannerTouched;
    @Nullable
    private AudioVolumeObserver observer;

    // Created on first URL expand by getLoader and released in destroy.
    @Nullable
    private Loader loader;

    public MRAIDView(@NonNull Activity activity, @NonNull String html,
                     @NonNull MRAIDViewListener listener,
                     @Nullable MRAIDNativeFeatureListener nativeFeatureListener,
                     boolean interstitial) {
        // Builds the driver, listeners and web view, then starts loading the creative; the order
        // of the steps below matters because later calls read fields set earlier.
        super(activity);
        this.activity = activity;

        this.jsDriver = new MRAIDJsDriver(this);
        this.listener = listener;
        this.nativeFeatureListener = nativeFeatureListener;
        // Must be assigned before createWebView runs further down, since that method reads it.
        this.placementType = interstitial
                ? "interstitial" : "inline";

        /* closable container */
        closableContainer = new ClosableLayout(activity);
        orientationChangeReceiver = new OrientationChangeReceiver(this);
        closableContainer.setListener(this);
        // Registered for the life of the view; destroy unregisters it.
        orientationChangeReceiver.register(activity);

        isViewable = false;

        orientationProperties = MRAIDOrientationProperties.getDefault();
        expandProperties = new MRAIDExpandProperties();

        // Main-thread handler that the web view client uses to move page callbacks onto the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());
        displayMetrics = activity.getResources().getDisplayMetrics();

        // Captured before any lock is applied so it reflects the host's own setting.
        originalRequestedOrientation = activity.getRequestedOrientation();

        MRAIDLog.d(TAG, "originalRequestedOrientation " +
                ViewUtils.getOrientationString(originalRequestedOrientation));

        // The listener claims every scroll, which makes onTouchEvent turn scroll gestures into
        // cancels.
        gestureDetector = new GestureDetector(getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                            float distanceX, float distanceY) {
                        return true;
                    }
                });

        // Both clients must exist before createWebView, which attaches them to the new web view;
        // they are shared by the primary and secondary views.
        mraidWebChromeClient = new MRAIDWebChromeClient();
        mraidWebViewClient = new MRAIDWebViewClient();

        // create the default view where the html template will be presented
        primaryWebView = createWebView();

        currentWebView = primaryWebView;

        addView(primaryWebView);

        // Bound before loading so the first commands from the page reach the driver with the right
        // web view.
        jsDriver.setWebView(currentWebView);

        // Feature list the driver reports to the page through notifySupportedServices.
        jsDriver.setSupportedFeatures(
                "inlineVideo",
                "location",
                "sms",
                "storePicture",
                "tel");

        // Prepends the SDK's mraid.js and environment script and drops the creative's own mraid.js
        // tag.
        html = withMraidJs(html);

        MRAIDLog.d("In MRAID view loaded html: " + html);

        // The http base URL gives the page an http origin for relative URLs; when loading
        // finishes, onPageFinished posts mraidScriptLoaded.
        currentWebView.loadDataWithBaseURL("http://localhost", html,
                "text/html", UTF_8, null);

        // Created last; it stays idle until the view is attached to a window.
        exposeChecker = new ExposeChecker(CHECKER_INTERVAL, displayMetrics);
    }

    public void onPause() {
        onPause(false);
    }

    // With destroying set, loading is stopped and an empty URL is loaded before the web view is
    // paused so the page stops running; exposure checks stop either way.
    public void onPause(boolean destroying) {
        MRAIDLog.d(TAG, "onPause(" + destroying + ")");
        mIsPaused = true;
        if (null != currentWebView) {
            if (destroying) {
                currentWebView.stopLoading();
                currentWebView.loadUrl("");
            }

            currentWebView.onPause();
        }
        exposeChecker.stop();
    }

    public void onResume() {
        MRAIDLog.d(TAG, "nResume()");
        mIsPaused = false;
        if (null != currentWebView) {
            currentWebView.onResume();
        }
        exposeChecker.start();
    }

    // Pauses first only if not already paused, so a paused view is not paused twice. The view
    // cannot be reused afterwards: both web views are destroyed and the receiver, observer and
    // loader are released.
    public void destroy() {
        MRAIDLog.d(TAG, "destroy()");
        if (!mIsPaused) {
            onPause(true);
        }
        ViewUtils.removeFromParent(closableContainer);
        destroyWebView(primaryWebView);
        primaryWebView = null;
        destroyWebView(secondaryWebView);
        secondaryWebView = null;
        stopAudioVolumeObserver();
        orientationChangeReceiver.unregister(getContext());
        if (loader != null) {
            loader.release();
            loader = null;
        }
    }

    // Clients are detached before destroy so the dying web view sends no more callbacks into this
    // view.
    private static void destroyWebView(@Nullable final MRAIDWebView webView) {
        if (webView != null) {
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public boolean isViewable() {
        return false;
    }

    public void mraidNativeFeatureCallTel(@NonNull final String url) {
        // ACTION_DIAL opens the dialer with the number filled in; no call is placed. startActivity
        // throws ActivityNotFoundException if nothing handles the intent.
        final Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }

    public void mraidNativeFeatureCreateCalendarEvent(@Nullable final String eventJSON) {
        // Calendar events and browser opens are left to the host; without a native feature
        // listener they are dropped.
        if (nativeFeatureListener != null) {
            nativeFeatureListener.mraidNativeFeatureCreateCalendarEvent(eventJSON);
        }
    }

    public void mraidNativeFeatureOpenBrowser(@NonNull final String url) {
        if (nativeFeatureListener != null) {
            nativeFeatureListener.mraidNativeFeatureOpenBrowser(url);
        }
    }

    public void mraidNativeFeaturePlayVideo(@NonNull final String url) {
        Uri uri = Uri.parse(url);
        if (uri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The video MIME type lets installed video players match the intent.
            intent.setDataAndType(uri, "video/*");
            activity.startActivity(intent);
        }
    }

    public void mraidNativeFeatureSendSms(@NonNull final String smsUrl) {
        final Uri smsUri = Uri.parse(smsUrl);
        if (smsUri != null) {
            String packageName = null;
            // From KitKat on, the intent is pointed at the default SMS app when one is known.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                packageName = Telephony.Sms.getDefaultSmsPackage(activity);
            }

            final Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
            smsIntent.setType("text/plain");
            smsIntent.setData(smsUri);
            if (packageName != null) {
                smsIntent.setPackage(packageName);
            }
            activity.startActivity(smsIntent);
        }
    }

    public void mraidNativeFeatureStorePicture(@NonNull final String url) {
        // Queues the download with DownloadManager and does nothing if the service is unavailable.
        final DownloadManager downloadManager =
                (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager != null) {
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // Wi-Fi or mobile networks but not roaming, a notification when complete, and a fixed
            // file name in the app's external files directory.
            request.setAllowedNetworkTypes(
                    DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE
                    ).setAllowedOverRoaming(false).setTitle("Belbelix SDK").setDescription(
                    "Downloading requested image...").setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalFilesDir(activity, null, "image.jpg");
            downloadManager.enqueue(request);
        }
    }

    //region JS artifacts handling

    @Override
    public void mraidScriptLoaded() {
        // Runs on the main thread after each page finish. The loading branch runs once for the
        // first creative: it reports placement and features, shows interstitials, and moves inline
        // ads to default if layout already happened, otherwise onLayout does it.
        if (state.equals("loading")) {
            isPageFinished = true;
            if (null != currentWebView) {
                jsDriver.setLogLevel(MRAIDLog.getLevel());
                jsDriver.notifyPlacementType(placementType);
                jsDriver.notifySupportedServices();
            }

            // For interstitials, showAsInterstitial switches to default; the ready event follows
            // from onLayoutWebView.
            if (placementType.equals("interstitial")) {
                showAsInterstitial();
            }

            // Inline page finished after layout: this is the last of the two conditions, so the
            // ready sequence runs here.
            if (isLaidOut) {
                if (null != currentWebView) {
                    updateScreenMetrics();

                    if (!placementType.equals("interstitial")) {
                        changeState("default");
                        jsDriver.fireReadyEvent();
                        notifyViewableChange(isViewable);
                    }
                }
            }

            // Tells the host the ad loaded unless the state has already moved to expanded or
            // resized.
            if (!state.equals("expanded")
                    && !state.equals("resized")) {
                listener.mraidViewLoaded(this);
            }
        }

        // A second page from a URL expand has finished; it has its own JS context, so placement,
        // features, metrics, state, ready and viewability are sent again.
        if (isExpandingSecondaryAd) {
            isExpandingSecondaryAd = false;
            if (null != currentWebView) {
                jsDriver.notifyPlacementType(placementType);
                jsDriver.notifySupportedServices();
                updateScreenMetrics();
                jsDriver.fireStateChangeEvent(state);
                jsDriver.fireReadyEvent();
                notifyViewableChange(isViewable);
            }
        }

        // Orientation properties are pushed after every page finish so each page sees the current
        // values.
        jsDriver.setOrientationProperties(orientationProperties);
    }

    @UiThread
    @Override
    public void expand(@Nullable final String url) {
        MRAIDLog.d("MRAIDView-JS callback", "expand(" + url + ")");
        // Interstitials are already full screen and ignore expand.
        if (placementType.equals("interstitial")) {
            return;
        }

        // Only default or resized ads can expand; other states ignore the call.
        if (state.equals("default") || state.equals("resized")) {

            // Orientation and full screen are applied before the layout change; forceFullScreen
            // marks the next layout pass to be skipped.
            applyOrientationProperties();
            forceFullScreen();

            // Without a URL the current creative is expanded in place; with one, the content is
            // fetched and shown in a second web view.
            if (TextUtils.isEmpty(url)) {
                // Set directly without an event; onLayoutWebView fires the state event once the
                // expanded layout is laid out.
                state = "expanded";

                expandedView = new RelativeLayout(getContext());
                expandedView.setOnTouchListener(new View.OnTouchListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(final View view, @NonNull final MotionEvent motionEvent) {
                        if (view.performClick()) {
                            MRAIDLog.d(motionEvent.toString());
                            return true;
                        }

                        return false;
                    }
                });

                // Clears the banner; the ad now lives only in the expanded layout on the content
                // view.
                removeAllViews();
                // a resized ad's web view is still in the closable container on the root view
                ViewUtils.removeFromParent(primaryWebView);
                ViewUtils.removeFromParent(closableContainer);

                if (null != primaryWebView) {
                    expandedView.addView(primaryWebView,
                            new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                }
                addCloseRegion(expandedView);

                setCloseRegionPosition(expandedView);

                // Throws IllegalStateException if the activity content view is not a ViewGroup.
                ViewGroup expandedContainer = getMainView();
                expandedContainer.addView(expandedView);

                isExpandingFromDefault = true;
            } else {
                String decodedUrl;
                try {
                    // The page sends the URL encoded, so it is decoded before fetching.
                    decodedUrl = URLDecoder.decode(url, UTF_8);
                } catch (UnsupportedEncodingException e) {
                    // We are fairly certain that UTF-8 will be supported...
                    return;
                }
                // Fetch runs asynchronously; the result arrives in onLoadCompleted, onLoadError or
                // onLoadCanceled.
                getLoader().startLoading(new ExpandedContentLoadable(getContext(), new HttpClient(false), decodedUrl), this);
            }
        }
    }

    @UiThread
    @Override
    public void close() {
        MRAIDLog.d("MRAIDView-JS callback", "close()");

        // A resized ad goes back to the banner through the same path as the container's close
        // button.
        if (state.equals("resized")) {
            onCloseClicked();
        } else if (state.equals("default") || state.equals("expanded")) {
            // Closing from default only applies to interstitials. For an inline default ad both
            // flags give false for the condition, so nothing happens; an expanded ad of either
            // type closes.
            boolean inDefaultState = state.equals("default");
            boolean inInterstitial = placementType.equals("interstitial");
            if (!inDefaultState || inInterstitial) {
                closeFromExpanded();
            }
        }
    }

    @UiThread
    @Override
    public void playVideo(@Nullable final String url) {
        MRAIDLog.d("MRAIDView-JS callback", "playVideo(" + url + ")");
        try {
            // Decoding failures are reported to the page as an error event for this action.
            mraidNativeFeaturePlayVideo(URLDecoder.decode(url, UTF_8));
        } catch (UnsupportedEncodingException e) {
            // This shouldn't happen
            notifyAboutError("Failed to handle url [" + url + "]",
                    "playVideo");
        }
    }

    @UiThread
    @Override
    public void storePicture(@Nullable final String url) {
        MRAIDLog.d("MRAIDView-JS callback", "storePicture(" + url + ")");
        try {
            mraidNativeFeatureStorePicture(URLDecoder.decode(url, UTF_8));
        } catch (UnsupportedEncodingException e) {
            // This shouldn't happen
            notifyAboutError("Failed to handle url [" + url + "]",
                    "storePicture");
        }
    }

    @UiThread
    @Override
    public void createCalendarEvent(@Nullable final String eventJSON) {
        MRAIDLog.d("MRAIDView-JS callback", "createCalendarEvent(" + eventJSON + ")");
        mraidNativeFeatureCreateCalendarEvent(eventJSON);
    }

    @UiThread
    @Override
    public void open(@Nullable final String url) {
        MRAIDLog.d("MRAIDView-JS callback", "open(" + url + ")");
        try {
            final String decodedURL = URLDecoder.decode(url, UTF_8);
            // Prefix dispatch: "sms" also matches "smsto:", "tel" goes to the dialer, and every
            // other URL is handed to the host's browser handler.
            if (decodedURL.startsWith("sms")) {
                mraidNativeFeatureSendSms(decodedURL);
            } else if (decodedURL.startsWith("tel")) {
                mraidNativeFeatureCallTel(decodedURL);
            } else {
                mraidNativeFeatureOpenBrowser(decodedURL);
            }
        } catch (UnsupportedEncodingException e) {
            // This shouldn't happen
            notifyAboutError("Failed to handle url [" + url + "]", "open");
        }
    }

    @NonNull
    public String getState() {
        return state;
    }

    @UiThread
    @Override
    public void onSetOrientationProperties(@NonNull final Map<String, String> params) {
        MRAIDLog.d("MRAIDView-JS callback", "setOrientationProperties(" + params + ")");
        // A missing or non-"true" value parses as false.
        final boolean allowOrientationChange =
                Boolean.parseBoolean(params.get("allowOrientationChange"));
        final String forceOrientation = params.get("forceOrientation");

        // Only a change in either value creates new properties and possibly reapplies them.
        if (orientationProperties.allowOrientationChange != allowOrientationChange
                || !orientationProperties.forceOrientation.equals(forceOrientation)) {

            orientationProperties = new MRAIDOrientationProperties(allowOrientationChange,
                    forceOrientation);

            // Applied immediately only when the ad already covers the screen; otherwise expand
            // applies them later.
            if (placementType.equals("interstitial")
                    || state.equals("expanded")) {

                applyOrientationProperties();
            }
        }
    }

    @UiThread
    @Override
    public void onSetResizeProperties(
            @NonNull final MRAIDResizeProperties mraidResizeProperties) {
        this.resizeProperties = mraidResizeProperties;
    }

    @Override
    public void onSetExpandProperties(final Map<String, String> props) {
        MRAIDLog.d("MRAIDView-JS callback", "expand(" + props + ")");
        // Integer.parseInt throws NumberFormatException on a missing or non-numeric value, leaving
        // the fields set before it unchanged.
        expandProperties.setWidth(Integer.parseInt(props.get("width")));
        expandProperties.setHeight(Integer.parseInt(props.get("height")));
        expandProperties.setIsModal(Boolean.parseBoolean(props.get("isModal")));
    }

    @SuppressWarnings({"IfCanBeSwitch", "UnusedParameters"})
    @UiThread
    @Override
    public void onAddEventListener(final String event) {
        // Only audio volume listeners start native work; other event names are ignored.
        if (event.equals("audioVolumeChange")) {
            startAudioVolumeObserver();
        }
    }

    @SuppressWarnings({"IfCanBeSwitch", "UnusedParameters"})
    @Override
    public void onRemoveAllEventListeners(final String event) {
        // Removing listeners for audioVolumeChange stops and drops the observer.
        if (event.equals("audioVolumeChange")) {
            stopAudioVolumeObserver();
        }
    }

    //endregion

    //region Views handling

    private void onLayoutWebView(@NonNull final WebView webView) {
        // Called from the web view's own onLayout after its size is final; the non-current web
        // view's layouts are ignored.
        if (webView != currentWebView) {
            MRAIDLog.d(TAG, "onLayoutWebView ignored, not current");
            return;
        }

        // size change called on forceFullScreen() needs to be ignored
        if (isForcingFullScreen) {
            MRAIDLog.d(TAG, "onLayoutWebView ignored, isForcingFullScreen");
            // Consumes the one-shot flag set by forceFullScreen so only the first layout after the
            // flag change is skipped.
            isForcingFullScreen = false;
            return;
        }

        if (state.equals("loading") || state.equals("default")) {
            updateScreenMetrics();
        }

        // Metrics are refreshed on each layout unless a close is under way.
        if (!isClosing) {
            updateScreenMetrics();
        }

        // Completes an expand or interstitial display started by expand, showAsInterstitial or
        // onLoadCompleted, once the expanded layout has a size.
        if (isExpandingFromDefault) {
            isExpandingFromDefault = false;
            if (placementType.equals("interstitial")) {
                state = "default";
                isLaidOut = true;
            }

            // For a second page, mraidScriptLoaded sends the state once the page has loaded, so it
            // is not fired here.
            if (!isExpandingSecondaryAd) {
                jsDriver.fireStateChangeEvent(state);
            }
            //noinspection ConstantConditions
            if (placementType.equals("interstitial")) {
                // Interstitials get their ready and viewability events here, after layout.
                jsDriver.fireReadyEvent();
                notifyViewableChange(isViewable);
            }
            listener.mraidViewExpand(this);
        }
    }
    //endregion

    //region Helper methods

    @UiThread
    private void showAsInterstitial() {
        MRAIDLog.d(TAG, "showAsInterstitial()");
        // Runs once, only for an interstitial still loading.
        if (!placementType.equals("interstitial")) {
            return;
        }

        if (!state.equals("loading")) {
            return;
        }

        // orientation locks need the app orientation (inline ads get it on their first state change)
        updateCurrentAppOrientation();
        applyOrientationProperties();
        forceFullScreen();

        // The interstitial is shown on the activity content view, not inside this layout.
        removeAllViews();

        expandedView = new RelativeLayout(getContext());
        expandedView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(final View view,
                                   @NonNull final MotionEvent motionEvent) {
                if (view.performClick()) {
                    MRAIDLog.d(motionEvent.toString());
                    return true;
                }
                return false;
            }
        });

        if (null != primaryWebView) {
            expandedView.addView(primaryWebView,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        addCloseRegion(expandedView);

        setCloseRegionPosition(expandedView);



        ViewGroup expandedContainer = getMainView();
        expandedContainer.addView(expandedView);

        isExpandingFromDefault = true;
        // The state event fires now; ready waits for the first layout of the web view.
        state = "default";
        jsDriver.fireStateChangeEvent(state);
    }

    @Override
    public void onExposureChanged(final float exposedPercentage,
                                  @NonNull MRAIDRectangle visibleRect) {
        // Forwards the checker's exposed percentage and visible rectangle to the page unchanged.
        jsDriver.fireExposureChangeEvent(exposedPercentage, visibleRect);
    }

    private void setViewable(final int visibility) {
        MRAIDLog.d(TAG, "setViewable(" + ViewUtils.getVisibilityString(visibility) + ")");
        // Only VISIBLE counts as viewable. An event is fired only on a real change and only after
        // both page finish and layout; an earlier change is just stored and sent with the ready
        // event.
        final boolean curViewable = (visibility == View.VISIBLE);
        if (curViewable != isViewable) {
            isViewable = curViewable;
            if (isPageFinished && isLaidOut) {
                notifyViewableChange(isViewable);
            }
        }
    }

    private void notifyViewableChange(final boolean isViewable) {
        jsDriver.fireViewableChangeEvent(isViewable);
    }

    // Order: store, tell the page, then push new metrics and app orientation so the page sees
    // state first.
    private void changeState(final String state) {
        this.state = state;
        jsDriver.fireStateChangeEvent(this.state);
        updateScreenMetrics();
        updateCurrentAppOrientation();
    }

    @SuppressWarnings({"SameParameterValue", "unused"})
    private void notifyAboutError(@NonNull final String message, @NonNull final String action) {
        jsDriver.fireErrorEvent(message, action);
    }

    private void updateScreenMetrics() {
        // Nothing is sent while the view has no root view or no current web view.
        final View rootView = ViewUtils.getRootView(this);
        if (rootView != null && currentWebView != null) {
            // Metrics are built from this view, its root and the current web view, then injected
            // as script.
            mraidScreenMetrics = MRAIDScreenMetrics
                    .build(getContext(), rootView, this, currentWebView);
            final String js = mraidScreenMetrics.asJs();
            MRAIDLog.d("Screen metrics update: [" + js + "]");
            jsDriver.injectJavaScript(js);
        }
    }

    @UiThread
    private void forceFullScreen() {
        MRAIDLog.d(TAG, "forceFullScreen()");
        // Records whether the window was already full screen or forced not full screen before
        // changing anything.
        int flags = activity.getWindow().getAttributes().flags;
        isFullScreen = ((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        isForceNotFullScreen = ((flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) != 0);

        // Sentinel meaning no title bar visibility was recorded.
        origTitleBarVisibility = -9;

        boolean actionBarFound = false;

        // Hides the platform action bar first, then a support action bar through reflection, and
        // falls back to the legacy title bar.
        final ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBarFound = true;
            isActionBarShowing = actionBar.isShowing();
            actionBar.hide();
        } else {

            // Any exception in the reflective calls is swallowed; actionBarFound stays true only
            // if getSupportActionBar itself succeeded.
            try {
                final Object supportActionBar =
                        ReflectionMethodBuilderFactory.create(activity, "getSupportActionBar")
                                .execute();
                actionBarFound = true;

                isActionBarShowing =
                        (Boolean) ReflectionMethodBuilderFactory.create(supportActionBar,
                                "isShowing").execute();
                ReflectionMethodBuilderFactory.create(supportActionBar, "hide").execute();
            } catch (Exception e) {
                // no support action bar available
            }
        }

        // The legacy title bar is taken as the parent of the window title view.
        if (!actionBarFound) {
            titleBar = null;
            final View title = activity.findViewById(android.R.id.title);
            if (title != null) {
                titleBar = (View) title.getParent();
            }
            if (titleBar != null) {
                origTitleBarVisibility = titleBar.getVisibility();
                titleBar.setVisibility(View.GONE);
            }
        }

        MRAIDLog.d(TAG, "isFullScreen " + isFullScreen);
        MRAIDLog.d(TAG, "isForceNotFullScreen " + isForceNotFullScreen);
        MRAIDLog.d(TAG, "isActionBarShowing " + isActionBarShowing);
        MRAIDLog.d(TAG, "origTitleBarVisibility " +
                ViewUtils.getVisibilityString(origTitleBarVisibility));

        // The flag is added only when absent, so restoreOriginalScreenState can tell whether to
        // clear it.
        if (!isFullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (isForceNotFullScreen) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

        // A relayout is expected only when the flag was actually added, so only then is the next
        // layout skipped.
        isForcingFullScreen = !isFullScreen;
    }

    @UiThread
    private void restoreOriginalScreenState() {
        MRAIDLog.d(TAG, "restoreOriginalScreenState()");
        // Undoes only what forceFullScreen changed, based on the recorded flags.
        if (!isFullScreen) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (isForceNotFullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

        if (isActionBarShowing) {
            final ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                actionBar.show();
            } else {
                try {
                    final Object supportActionBar =
                            ReflectionMethodBuilderFactory.create(activity, "getSupportActionBar")
                                    .execute();
                    ReflectionMethodBuilderFactory.create(supportActionBar, "show").execute();
                } catch (Exception e) {
                    // no support action bar available
                }
            }
        } else {
            // titleBar is non-null only if forceFullScreen fell back to the legacy title bar.
            if (titleBar != null) {
                titleBar.setVisibility(origTitleBarVisibility);
            }
        }
    }

    @UiThread
    private void applyOrientationProperties() {
        MRAIDLog.d(TAG, "applyOrientationProperties " + orientationProperties.allowOrientationChange
                + " " + orientationProperties.forceOrientation);
        // Current orientation from the configuration, used when no orientation is forced.
        final int currentOrientation = getResources().getConfiguration().orientation;
        MRAIDLog.d(TAG, "currentOrientation " + ViewUtils.getOrientationString(currentOrientation));
        // With "none": allowing changes restores the app's own request; not allowing locks the
        // current one. For example a landscape device with allowOrientationChange false is locked
        // to SCREEN_ORIENTATION_LANDSCAPE.
        if (orientationProperties.forceOrientation.equals("none")) {
            if (orientationProperties.allowOrientationChange) {
                restoreOriginalOrientation();
            } else {
                lockOrientation(currentOrientation == Configuration.ORIENTATION_LANDSCAPE
                        ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            lockOrientation(orientationProperties.getActivityInfoOrientation());
        }
    }

    private void lockOrientation(final int orientation) {
        // The lock is skipped silently when isForceOrientationAllowed refuses.
        if (isForceOrientationAllowed()) {
            activity.setRequestedOrientation(orientation);
        }
    }

    // "none" is accepted whenever the app orientation is known. A locked app only accepts its own
    // orientation. An unlocked activity must declare both orientation and screenSize in its
    // manifest configChanges, so rotating does not recreate it; one of the two alone gives false.
    private boolean isForceOrientationAllowed() {
        if (appOrientation != null) {
            final String forceOrientation = orientationProperties.forceOrientation;
            if (forceOrientation.equals("none")) {
                return true;
            }

            if (appOrientation.isLocked()) {
                return appOrientation.getOrientation().equals(forceOrientation);
            } else {
                final PackageManager pm = activity.getPackageManager();
                ComponentName componentName = new ComponentName(activity, activity.getClass());
                ActivityInfo info;

                try {
                    info = pm.getActivityInfo(componentName, 0);
                } catch (final PackageManager.NameNotFoundException e) {
                    return false;
                }
                // the activity must handle orientation and screen size changes itself
                final boolean orientationConfigured =
                        (info.configChanges & ActivityInfo.CONFIG_ORIENTATION) != 0;
                final boolean screenSizeConfigured =
                        (info.configChanges & ActivityInfo.CONFIG_SCREEN_SIZE) != 0;
                return orientationConfigured && screenSizeConfigured;
            }
        }

        return false;
    }

    @UiThread
    private void restoreOriginalOrientation() {
        MRAIDLog.d(TAG, "restoreOriginalOrientation");
        // Requests only when the current request differs.
        if (activity.getRequestedOrientation() != originalRequestedOrientation) {
            activity.setRequestedOrientation(originalRequestedOrientation);
        }
    }

    /**
     * Puts the SDK's mraid.js and environment in front of the creative, in place of any mraid.js
     * tag of its own.
     */
    @NonNull
    private String withMraidJs(@NonNull String html) {
        // The environment script comes after the mraid.js tag so it runs after that script.
        String mraidJS = "<script src=\"file:///android_asset/mraid.js\" type=\"text/javascript\"></script>\n"
                + mraidEnvironment();

        // Matches the first script tag whose attributes contain src, mraid and ".js" followed by a
        // slash. For example, in "<script src="mraid.js"></script>", the part after ".js" runs up
        // to the slash of the closing tag, so the whole tag is removed. Only the first match is
        // replaced.
        final String regexMRAIDJs = "<script[^>]*src[^>]*mraid[^>]*\\.js[^\\/]*\\/[^>]*>";
        return mraidJS + html.replaceFirst(regexMRAIDJs, "");
    }

    @NonNull
    private String mraidEnvironment() {
        // Fills the SDK version and the app's package name into window.MRAID_ENV.
        return String.format("<script type=\"text/javascript\">\n" +
                        "window.MRAID_ENV.sdkVersion = '%s';\n" +
                        "window.MRAID_ENV.appId = '%s';\n" +
                        "</script>",
                "4.10.1",
                activity.getPackageName());
    }

    private void updateCurrentAppOrientation() {
        // Resolves the activity behind the view's context and does nothing if there is none; the
        // result is kept for isForceOrientationAllowed and sent to the page.
        final Activity currentActivity = ContextUtils.getActivity(getContext());
        if (currentActivity != null) {
            appOrientation = AppOrientation.build(currentActivity);
            final String js = appOrientation.asJs();
            MRAIDLog.d("App orientation update: [" + js + "]");
            jsDriver.injectJavaScript(js);
        }
    }

    @UiThread
    private void closeFromExpanded() {
        MRAIDLog.d(TAG, "closeFromExpanded()");
        // Orientation and window state are restored before the views move.
        restoreOriginalOrientation();
        restoreOriginalScreenState();

        // An interstitial closing from default becomes hidden; its web view is detached from the
        // clients and blanked so the creative stops and sends no more callbacks.
        if (state.equals("default")
                && placementType.equals("interstitial")) {
            state = "hidden";
            if (primaryWebView != null) {
                primaryWebView.setWebChromeClient(null);
                primaryWebView.setWebViewClient(null);
                primaryWebView.loadUrl("about:blank");
            }
        } else if (state.equals("expanded")
                || state.equals("resized")) {

            state = "default";
            // One-part expand: the primary web view is moved from the expanded layout back into
            // the banner.
            if (secondaryWebView == null) {
                if (primaryWebView != null) {
                    if (expandedView != null) {
                        expandedView.removeAllViews();
                    }
                    addView(primaryWebView);
                }
            } else {
                // Two-part expand: the second web view is destroyed and the driver is rebound to
                // the primary one with its clients reattached.
                secondaryWebView.setWebChromeClient(null);
                secondaryWebView.setWebViewClient(null);
                secondaryWebView.removeAllViews();
                secondaryWebView.destroy();
                secondaryWebView = null;

                if (primaryWebView != null) {
                    primaryWebView.setWebChromeClient(mraidWebChromeClient);
                    primaryWebView.setWebViewClient(mraidWebViewClient);
                    currentWebView = primaryWebView;
                    jsDriver.setWebView(currentWebView);
                    // onLoadCompleted took the primary web view off the banner
                    addView(primaryWebView);
                }
            }
        }

        // The expanded layout is emptied and removed from the content view, and both references
        // are dropped.
        isClosing = true;
        if (expandedView != null) {
            expandedView.removeAllViews();
        }
        ViewGroup expandedContainer = getMainView();
        expandedContainer.removeView(expandedView);

        expandedView = null;
        closeRegion = null;

        // The page hears the final state only after the views are back in place.
        jsDriver.fireStateChangeEvent(state);

        // Only interstitials report the close to the host.
        if (placementType.equals("interstitial")) {
            listener.mraidViewClose(this);
        }
    }

    @UiThread
    private void addCloseRegion(@NonNull final View rootLayout) {
        // Transparent button that runs the same close() the page can call.
        closeRegion = new ImageButton(getContext());
        closeRegion.setBackgroundColor(Color.TRANSPARENT);
        closeRegion.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                close();
            }
        });

        // Pads the image on top and right so it sits inside the button's corner.
        final int paddingTopPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                CLOSE_REGION_PADDING_SIZE, displayMetrics);
        final int paddingRightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                CLOSE_REGION_PADDING_SIZE, displayMetrics);

        closeRegion.setPadding(0, paddingTopPx, paddingRightPx, 0);

        showDefaultCloseButton();
        ViewGroup container = (ViewGroup) rootLayout;
        container.addView(closeRegion);
    }

    @UiThread
    private void showDefaultCloseButton() {
        if (closeRegion != null) {
            // Both images are decoded from embedded base64 assets each time the button is created.
            Drawable normal = MRAIDAssets.getDrawableFromBase64(
                    getResources(), MRAIDAssets.NEW_CLOSE_IN_BASE_64);
            Drawable pressed = MRAIDAssets.getDrawableFromBase64(
                    getResources(), MRAIDAssets.NEW_CLOSE_PRESSED_IN_BASE_64);

            StateListDrawable states = new StateListDrawable();

            // A negative state means not pressed, so the pressed image shows only while the button
            // is held.
            states.addState(new int[]{-android.R.attr.state_pressed}, normal);
            states.addState(new int[]{android.R.attr.state_pressed}, pressed);

            closeRegion.setImageDrawable(states);
            closeRegion.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    @UiThread
    private void setCloseRegionPosition(@NonNull final View rootLayout) {
        // Square close button pinned to the top-right of the layout. It only takes effect when
        // addCloseRegion has already created the button.
        final int sizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                CLOSE_REGION_SIZE, displayMetrics);
        final RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(sizePx, sizePx);

        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(ALIGN_PARENT_RIGHT);

        if (closeRegion != null) {
            closeRegion.setLayoutParams(params);
        }
    }

    @NonNull
    private Loader getLoader() {
        // One Loader is reused for later URL expands until destroy releases it.
        if (loader == null) {
            loader = new Loader("MRAID_Loader");
        }
        return loader;
    }

    @NonNull
    private ViewGroup getMainView() {
        // The activity content view, where expanded and interstitial layouts are placed over the
        // app's UI.
        final View content = activity.findViewById(android.R.id.content);
        if (content instanceof ViewGroup) {
            return (ViewGroup) content;
        }

        throw new IllegalStateException();
    }

    // Undoes the orientation and full-screen changes made by expand and reports the failure; the
    // state is left as it was, since a URL expand changes it only on success.
    private void onExpandedContentLoadFailed() {
        MRAIDLog.e("Could not load content for expanded view");
        restoreOriginalOrientation();
        restoreOriginalScreenState();
        notifyAboutError("Could not load content for expanded view", "expand");
    }

    @SuppressLint("SetJavaScriptEnabled")
    @NonNull
    private MRAIDWebView createWebView() {
        // Built on the application context rather than the activity.
        final MRAIDWebView webView = new PrivateMRAIDWebView(getContext().getApplicationContext());

        // software rendering on KitKat
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // From API 17 on, interstitial media may play without a user gesture.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && placementType
                .equals("interstitial")) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webView.setScrollContainer(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setBackgroundColor(Color.BLACK);
        webView.setFocusableInTouchMode(false);
        // A finger lift marks the banner as touched and focuses the web view; returning false
        // leaves normal WebView touch handling in place.
        webView.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(@NonNull final View view,
                                   @NonNull final MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        MRAIDLog.d("MRAID ACTION_DOWN");
                        break;
                    case MotionEvent.ACTION_UP:
                        MRAIDLog.d("MRAID ACTION_UP");
                        bannerTouched = true;
                        if (!view.hasFocus()) {
                            view.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });
        webView.setWebChromeClient(mraidWebChromeClient);
        webView.setWebViewClient(mraidWebViewClient);

        return webView;
    }

    @UiThread
    @Override
    protected void onAttachedToWindow() {
        MRAIDLog.d(TAG, "onAttachedToWindow()");
        // The checker is bound to this view before it starts measuring exposure.
        exposeChecker.setViewListener(this, this);
        exposeChecker.start();

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        MRAIDLog.d(TAG, "onDetachedFromWindow()");
        exposeChecker.stop();

        super.onDetachedFromWindow();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(final boolean changed, final int left, final int top,
                            final int right, final int bottom) {
        MRAIDLog.w(TAG, "onLayout"
                + "(state:" + state + ", changed:" + changed
                + ", left:" + left + ", top: " + top + " right:" + right + ", right:" + bottom
                + ")");
        super.onLayout(changed, left, top, right, bottom);

        // Skipped while the full-screen switch is pending; the flag stays set until
        // onLayoutWebView clears it.
        if (isForcingFullScreen) {
            MRAIDLog.d(TAG, "onLayout ignored, isForcingFullScreen");
            return;
        }

        // Each layout refreshes metrics and marks the view laid out.
        updateScreenMetrics();
        isLaidOut = true;

        // Inline page already finished: layout is the last condition, so the ad moves to default
        // and the ready sequence runs; the other order is handled in mraidScriptLoaded.
        if (state.equals("loading") && isPageFinished
                && !placementType.equals("interstitial")) {
            changeState("default");
            jsDriver.fireReadyEvent();
            notifyViewableChange(isViewable);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(@NonNull final MotionEvent event) {
        MRAIDLog.d(TAG, "onTouchEvent()");
        // scroll gestures are cancelled
        if (gestureDetector.onTouchEvent(event)) {
            event.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onWindowVisibilityChanged(final int visibility) {
        MRAIDLog.d(TAG, "onWindowVisibilityChanged "
                + ViewUtils.getVisibilityString(visibility)
                + " (actual " + ViewUtils.getVisibilityString(getVisibility()) + ")");

        super.onWindowVisibilityChanged(visibility);
        // When the window becomes visible the view's own visibility decides; for example a visible
        // window with this view INVISIBLE still counts as not viewable.
        setViewable(visibility == View.VISIBLE ? getVisibility() : visibility);
    }

    @Override
    protected void onVisibilityChanged(@NonNull final View changedView,
                                       final int visibility) {
        MRAIDLog.d(TAG, "onVisibilityChanged(" +
                ViewUtils.getVisibilityString(visibility) + ")");

        super.onVisibilityChanged(changedView, visibility);
        setViewable(visibility);
    }

    @UiThread
    @Override
    public void unload() {
        MRAIDLog.d(TAG, "unload()");
        // Tears down the view first, then tells the host.
        destroy();
        listener.mraidViewUnload(this);
    }

    @Override
    public void onConfigurationChanged(@NonNull final Configuration newConfig) {
        MRAIDLog.d(TAG, "onConfigurationChanged(" +
                ViewUtils.getOrientationString(newConfig.orientation) + ")");

        super.onConfigurationChanged(newConfig);
        // The shared DisplayMetrics instance is refreshed in place; it was passed to ExposeChecker
        // and is used here for dp conversions.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }
    //endregion

    //region Inner classes

    private class MRAIDWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(final WebView view, @NonNull final String url) {
            MRAIDLog.d(TAG, "onPageFinished(" + url + ")");
            // Page callbacks are posted so mraidScriptLoaded runs on the main thread after the
            // current callback returns.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mraidScriptLoaded();
                }
            });

        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, @NonNull final String url) {
            MRAIDLog.d(TAG, "shouldOverrideUrlLoading(" + url + ")");
            if (url.startsWith("mraid://")) {
                //noinspection Convert2Lambda
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        jsDriver.parseCommandUrl(url);
                    }
                });
            } else {
                //noinspection Convert2Lambda
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Other navigations act only after a user tap: the URL is opened through
                        // open(), the ad is closed and the tap flag is reset. Without a tap the
                        // navigation is dropped.
                        if (bannerTouched) {
                            // open() URL-decodes its argument
                            open(Uri.encode(url));
                            close();
                            bannerTouched = false;
                        }
                    }
                });
            }

            // Returning true stops the WebView from navigating itself for every URL.
            return true;
        }
    }

    static final class Size {
        public int width;
        public int height;
    }

    // Forwards its own layout to onLayoutWebView. For interstitials, whose web view sits on the
    // content view outside this layout, it also feeds visibility and display metrics.
    private class PrivateMRAIDWebView extends MRAIDWebView {

        private static final String TAG = "MRAIDWebView-";

        @SuppressWarnings("UnusedParameters")
        public PrivateMRAIDWebView(final Context context) {
            super(context);
        }

        @NonNull
        private String buildTag() {
            // Log tag showing whether this is the primary or secondary view, whether it is
            // current, and its parent's class.
            return TAG + (this == primaryWebView ? "primary" : "secondary") + "-current:" +
                    (this == currentWebView) + "-" + (getParent() == null
                    ? "null"
                    : getParent().getClass().getSimpleName());
        }

        @Override
        public void destroy() {
            MRAIDLog.d(buildTag(), "destroy()");
            super.destroy();
        }

        @Override
        protected void onLayout(final boolean changed, final int left, final int top,
                                final int right, final int bottom) {
            MRAIDLog.w(buildTag(), "onLayoutWebView"
                    + "(state:" + state + ", changed:" + changed
                    + ", left:" + left + ", top: " + top + " right:" + right + ", right:" + bottom
                    + ")");
            super.onLayout(changed, left, top, right, bottom);
            // Called after super so the reported size is final.
            onLayoutWebView(this);
        }

        @Override
        protected void onVisibilityChanged(final View changedView, final int visibility) {
            MRAIDLog.d(buildTag(), "onVisibilityChanged("
                    + ViewUtils.getVisibilityString(visibility) + ")");
            super.onVisibilityChanged(changedView, visibility);
            if (placementType.equals("interstitial")) {
                setViewable(visibility);
            }
        }

        @Override
        protected void onWindowVisibilityChanged(final int visibility) {
            MRAIDLog.d(buildTag(), "onWindowVisibilityChanged("
                    + ViewUtils.getVisibilityString(visibility)
                    + ") (actual:" + ViewUtils.getVisibilityString(getVisibility()) + ")");
            super.onWindowVisibilityChanged(visibility);
            if (placementType.equals("interstitial")) {
                // Same rule as the outer view: a visible window defers to this web view's own
                // visibility.
                setViewable(visibility == View.VISIBLE ? getVisibility() : visibility);
            }
        }

        @Override
        public void onConfigurationChanged(@NonNull final Configuration newConfig) {
            MRAIDLog.d(buildTag(), "onConfigurationChanged("
                    + ViewUtils.getOrientationString(newConfig.orientation) + ")");
            super.onConfigurationChanged(newConfig);
            if (placementType.equals("interstitial")) {
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            }
        }
    }
    //endregion

    @UiThread
    void startAudioVolumeObserver() {
        // Creates at most one observer; further calls while one is running do nothing. Volume
        // changes are passed to the page.
        if (observer == null) {
            observer = new AudioVolumeObserver(activity);
            observer.start(new AudioVolumeObserver.OnAudioVolumeChangedListener() {
                @Override
                public void onAudioVolumeChanged(float currentVolume) {
                    jsDriver.fireAudioVolumeChangeEvent(currentVolume);
                }
            });
        }
    }

    void stopAudioVolumeObserver() {
        if (observer != null) {
            observer.stop();
            observer = null;
        }
    }

    @Override
    public void onOrientationChange(@NonNull String orientation) {
        // Sends the new app orientation to the page and refreshes it for orientation checks.
        updateCurrentAppOrientation();
    }

    @Override
    public void onLoadCanceled(@NonNull Loader.Loadable loadable) {
        // A canceled fetch is handled like a failed one.
        onExpandedContentLoadFailed();
    }

    @Override
    public void onLoadCompleted(@NonNull Loader.Loadable loadable) {
        ExpandedContentLoadable expandedContent = (ExpandedContentLoadable) loadable;
        // The state changes at once, but the page only hears it after the second page finishes,
        // through mraidScriptLoaded.
        state = "expanded";

        secondaryWebView = createWebView();

        // The driver is rebound to the new web view before it loads so its commands reach the
        // right view.
        jsDriver.setWebView(secondaryWebView);

        // The fetched content gets the same mraid.js injection as the first creative; the null
        // base URL falls back to the WebView default.
        secondaryWebView.loadDataWithBaseURL(null,
                withMraidJs(expandedContent.getResult()), "text/html", UTF_8, null);

        currentWebView = secondaryWebView;

        isExpandingSecondaryAd = true;

        expandedView = new RelativeLayout(getContext());
        expandedView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(final View view,
                                   @NonNull final MotionEvent motionEvent) {
                if (view.performClick()) {
                    MRAIDLog.d(motionEvent.toString());
                    return true;
                }
                return false;
            }
        });

        removeAllViews();
        // The primary web view may still be in the resize container, so it is taken off its parent
        // and the container removed too.
        ViewUtils.removeFromParent(primaryWebView);
        ViewUtils.removeFromParent(closableContainer);

        expandedView.addView(currentWebView,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        addCloseRegion(expandedView);

        setCloseRegionPosition(expandedView);

        ViewGroup expandedContainer = getMainView();
        expandedContainer.addView(expandedView);

        // The first layout of the new web view completes the expand in onLayoutWebView.
        isExpandingFromDefault = true;
    }

    @Override
    public void onLoadError(@NonNull Loader.Loadable loadable, @NonNull IOException exception) {
        onExpandedContentLoadFailed();
    }

    @UiThread
    @Override
    public void onCloseClicked() {
        // Only a resized ad reacts: the web view goes back into the banner, the container leaves
        // the root view and changeState reports default with new metrics.
        if (!state.equals("loading") && !state.equals("hidden")) {
            if (state.equals("resized")) {
                isClosing = true;
                ViewUtils.removeFromParent(currentWebView);
                addView(currentWebView);

                ViewUtils.removeFromParent(closableContainer);
                changeState("default");
            }
        }
    }

    @Override
    public void resize() {
        // Needs a web view and metrics. Errors are sent to the page for interstitials, expanded
        // ads and missing properties; loading and hidden ads are ignored.
        if (currentWebView != null && mraidScreenMetrics != null) {
            if (!state.equals("loading") && !state
                    .equals("hidden")) {

                if (placementType.equals("interstitial")) {
                    notifyAboutError("Cannot resize interstitial ad",
                            "resize");
                    return;
                }

                if (state.equals("expanded")) {
                    notifyAboutError("Cannot resize already expanded ad",
                            "resize");
                    return;
                }

                if (resizeProperties == null) {
                    notifyAboutError("Resize properties were not set",
                            "resize");
                    return;
                }


                final View rootView = ViewUtils.getRootView(this);
                // The container is attached to the root view, so the resized ad can extend past
                // this layout.
                if (rootView != null && rootView instanceof ViewGroup) {
                    ViewGroup root = (ViewGroup) rootView;
                    Context context = getContext();
                    ViewGroup.MarginLayoutParams layoutParams = null;
                    try {
                        // The helper computes the layout from the resize properties and the pixel
                        // rectangles of the ad and root view; its MraidActionException is reported
                        // with its own message and action.
                        layoutParams = MRAIDUiHelper.createResizedLayoutParams(
                                context, resizeProperties,
                                mraidScreenMetrics.getAdViewMetric().getInPx(),
                                mraidScreenMetrics.getRootViewMetric().getInPx());
                    } catch (MraidActionException e) {
                        notifyAboutError(e.getMessage(), e.getAction());
                        return;
                    }

                    // Resizing again only updates the container's layout; the first resize moves
                    // the web view into the container and changes the state.
                    if (state.equals("resized")) {
                        closableContainer.setLayoutParams(layoutParams);
                    } else {
                        removeView(currentWebView);
                        closableContainer.addContent(currentWebView);
                        root.addView(closableContainer, layoutParams);
                        changeState("resized");
                    }
                }

            }
        }
    }


}
