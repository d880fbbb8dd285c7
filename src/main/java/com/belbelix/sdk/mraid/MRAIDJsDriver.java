/*
 * Every outgoing message is built as a JavaScript statement string and run through
 * injectJavaScript, which does nothing while no WebView is set. Incoming commands go through
 * parseCommandUrl. It first acknowledges the command to mraid.js, then splits the URL into a
 * command (the host) and raw query parameters, and then calls the listener method for that command
 * name. An unknown name is sent back as an error event. String arguments pass through
 * JSONObject.quote so they arrive as JavaScript string literals, while numbers and booleans are
 * concatenated as they are.
 */
package com.belbelix.sdk.mraid;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.WebView;

import com.belbelix.sdk.mraid.internal.MRAIDLog;
import com.belbelix.sdk.mraid.properties.MRAIDOrientationProperties;
import com.belbelix.sdk.mraid.properties.MRAIDRectangle;
import com.belbelix.sdk.mraid.properties.MRAIDResizeProperties;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Both ends of the talk with assets/mraid.js: the creative's calls arrive as
 * mraid://command?name=value&... URLs (values URL-encoded, sent one at a time), and the native
 * side answers by calling functions of window.mraidBridge.
 */
class MRAIDJsDriver {

    @NonNull
    private static final String TAG = "MRAIDJsDriver";

    @NonNull
    private final MRAIDJsDriverListener listener;
    /**
     * Null until setWebView; while it is null, every inject call is skipped without notice,
     * including the acknowledgement of a command.
     */
    @Nullable
    private WebView webView;
    /**
     * Starts as an empty array so notifySupportedServices can run before any features are set.
     */
    @NonNull
    private String[] supportedFeatures = new String[0];

    MRAIDJsDriver(@NonNull MRAIDJsDriverListener listener) {
        this.listener = listener;
    }

    void setWebView(@Nullable WebView webView) {
        this.webView = webView;
    }

    /**
     * The varargs array is kept as given, and its names feed notifySupportedServices.
     */
    void setSupportedFeatures(@NonNull String... features) {
        supportedFeatures = features;
    }

    void injectJavaScript(@NonNull String js) {
        if (webView != null) {
            MRAIDLog.d(TAG, "injectJavaScript: " + js);
            // evaluateJavascript runs the script asynchronously, and the null callback discards
            // its result.
            webView.evaluateJavascript(js, null);
        }
    }

    void setLogLevel(int level) {
        injectJavaScript("mraidBridge.setLogLevel(" + level + ");");
    }

    void notifyPlacementType(@NonNull String placementType) {
        injectJavaScript("mraidBridge.setPlacementType(" + JSONObject.quote(placementType) + ");");
    }

    void notifySupportedServices() {
        // Each name is placed between single quotes: features "sms" and "tel" give
        // mraidBridge.setSupports(['sms','tel']);.
        injectJavaScript("mraidBridge.setSupports(['" + TextUtils.join("','", supportedFeatures) + "']);");
    }

    void fireReadyEvent() {
        injectJavaScript("mraidBridge.fireReadyEvent();");
    }

    void fireStateChangeEvent(@NonNull String state) {
        injectJavaScript("mraidBridge.fireStateChangeEvent(" + JSONObject.quote(state) + ");");
    }

    void fireViewableChangeEvent(boolean isViewable) {
        injectJavaScript("mraidBridge.fireViewableChangeEvent(" + isViewable + ");");
    }

    void fireExposureChangeEvent(float exposedPercentage, @NonNull MRAIDRectangle rect) {
        // Example: 50.0 with a rect at 0,0 sized 320 by 50 gives
        // fireExposureChangeEvent(50.0,{x:0,y:0,width:320,height:50});.
        injectJavaScript("mraidBridge.fireExposureChangeEvent(" + exposedPercentage + ",{x:" + rect.x
                + ",y:" + rect.y + ",width:" + rect.width + ",height:" + rect.height + "});");
    }

    void fireErrorEvent(@Nullable String message, @NonNull String action) {
        injectJavaScript("mraidBridge.fireErrorEvent(" + JSONObject.quote(message) + ","
                + JSONObject.quote(action) + ");");
    }

    void fireAudioVolumeChangeEvent(float volume) {
        injectJavaScript("mraidBridge.fireAudioVolumeChangeEvent(" + volume + ");");
    }

    void setOrientationProperties(@NonNull MRAIDOrientationProperties properties) {
        // allowOrientationChange is written as a bare true or false, while forceOrientation is
        // quoted as a string.
        injectJavaScript("mraidBridge.setOrientationProperties(" + properties.allowOrientationChange
                + "," + JSONObject.quote(properties.forceOrientation) + ");");
    }

    /**
     * Url values stay encoded: the listener decodes them itself.
     */
    void parseCommandUrl(@NonNull String commandUrl) {
        MRAIDLog.d(TAG, "parseCommandUrl(" + commandUrl + ")");
        // lets mraid.js send its next queued command
        injectJavaScript("mraidBridge.nativeCallComplete();");

        final Uri uri = Uri.parse(commandUrl);
        final String command = uri.getHost();
        final Map<String, String> params = new HashMap<>();
        final String query = uri.getEncodedQuery();
        if (query != null) {
            // Pairs with no '=' or an empty name (eq <= 0) are dropped, a repeated name keeps its
            // last value, and a value may be empty.
            for (String pair : query.split("&")) {
                final int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }

        if ("close".equals(command)) {
            listener.close();
        } else if ("expand".equals(command)) {
            listener.expand(params.get("url"));
        } else if ("resize".equals(command)) {
            listener.resize();
        } else if ("unload".equals(command)) {
            listener.unload();
        } else if ("open".equals(command)) {
            listener.open(params.get("url"));
        } else if ("playVideo".equals(command)) {
            listener.playVideo(params.get("url"));
        } else if ("storePicture".equals(command)) {
            listener.storePicture(params.get("url"));
        } else if ("createCalendarEvent".equals(command)) {
            // Unlike the other commands, the calendar event JSON is decoded here before it is
            // passed on.
            listener.createCalendarEvent(Uri.decode(params.get("eventJSON")));
        } else if ("setOrientationProperties".equals(command)) {
            listener.onSetOrientationProperties(params);
        } else if ("setExpandProperties".equals(command)) {
            listener.onSetExpandProperties(params);
        } else if ("setResizeProperties".equals(command)) {
            // All four numbers must be present and plain integers, or Integer.parseInt throws
            // NumberFormatException out of this method; a missing allowOffscreen parses as false.
            listener.onSetResizeProperties(new MRAIDResizeProperties(
                    Integer.parseInt(params.get("width")),
                    Integer.parseInt(params.get("height")),
                    Integer.parseInt(params.get("offsetX")),
                    Integer.parseInt(params.get("offsetY")),
                    Boolean.parseBoolean(params.get("allowOffscreen"))));
        } else if ("addEventListener".equals(command)) {
            listener.onAddEventListener(params.get("event"));
        } else if ("removeAllEventListeners".equals(command)) {
            listener.onRemoveAllEventListeners(params.get("event"));
        } else {
            // A URL with no host gives a null command, which String.valueOf turns into "null".
            fireErrorEvent("Unknown command", String.valueOf(command));
        }
    }
}
