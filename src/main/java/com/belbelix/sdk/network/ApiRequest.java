/*
 * Builds the JSON fragments the SDK sends to its ad server: ad-unit descriptors and an inventory
 * object describing the user, device, location, SDK and app. buildInventory is the main entry
 * point and fans out to the private builders, each of which reads from a singleton, a device
 * utility or the package manager and returns a fresh JSONObject or JSONArray. Several builders
 * return null when their data is missing, and org.json's put with a null value removes the key, so
 * those sections are simply absent from the output. The class keeps no state of its own.
 */
package com.belbelix.sdk.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.belbelix.sdk.Belbelix;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.device.AdvertisingIdInfoRetriever;
import com.belbelix.sdk.device.DeviceId;
import com.belbelix.sdk.device.DeviceUtils;
import com.belbelix.sdk.device.StaticDeviceData;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.user.UserData;
import com.belbelix.sdk.user.UserDataStorage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ApiRequest {

    /**
     * Sole entry of the array built by buildFeatures and sent under "sdk.features".
     */
    @NonNull
    private static final String FEATURE_CALLBACKS_TRACKING = "CALLBACKS_TRACKING";

    private ApiRequest() {
    }

    /**
     * The size object comes from buildBannerSize, so interstitials get the display size in
     * density-independent units and video sizes are reordered.
     */
    @NonNull
    static JSONObject buildAdUnit(@NonNull final Context context, @NonNull final String id,
                                  @NonNull final BannerSize bannerSize, @NonNull final AdType adType
    ) throws JSONException {
        final JSONObject adUnit = new JSONObject();
        adUnit.put("id", id);
        adUnit.put("size", buildBannerSize(context, bannerSize, adType));

        return adUnit;
    }

    /**
     * Sends the ad type instead of a size; put stores the enum object itself, and org.json writes
     * it out as its string form.
     */
    @NonNull
    static JSONObject buildAdUnit(@NonNull final String id,
                                  @NonNull final AdType adType
    ) throws JSONException {
        final JSONObject adUnit = new JSONObject();
        adUnit.put("id", id);
        adUnit.put("type", adType);

        return adUnit;
    }

    @Nullable
    private static JSONObject buildApp(@NonNull final Context context) throws JSONException {

        final PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package not being found yields null, and the put in buildInventory
            // then leaves the "app" key out.
            return null;
        }

        final JSONObject app = new JSONObject();
        app.put("bundle", packageInfo.packageName);
        // A null versionName makes put drop the "version" key, leaving only "bundle".
        app.put("version", packageInfo.versionName);

        return app;
    }

    @NonNull
    private static JSONObject buildBannerSize(@NonNull final Context context,
                                              @NonNull final BannerSize bannerSize,
                                              @NonNull final AdType adType
    ) throws JSONException {
        final JSONObject size = new JSONObject();

        int w, h;

        // Interstitials take the current display in pixels divided by density, giving dp; e.g.
        // 1080x1920 at density 3.0 becomes 360x640. Every other size uses the fixed width and
        // height carried by the enum constant.
        switch (bannerSize) {
            case BANNER_SIZE_INTERSTITIAL:
                Point displaySize = DeviceUtils.getDisplaySize(context);
                // takes device DPI into account
                w = (int) (displaySize.x / context.getResources().getDisplayMetrics().density);
                h = (int) (displaySize.y / context.getResources().getDisplayMetrics().density);
                break;
            default:
                w = bannerSize.width;
                h = bannerSize.height;
        }

        // The larger side always becomes "w" and the smaller "h", whatever the orientation; e.g.
        // 360x640 is sent as w 640, h 360.
        if (adType == AdType.VIDEO) {
            // Size for the 'video' type is set with max and min sizes.
            size.put("w", w < h ? h : w);
            size.put("h", w < h ? w : h);
        } else {
            size.put("w", w);
            size.put("h", h);
        }

        return size;
    }

    @Nullable
    private static JSONObject buildCarrier(
            @Nullable final MobileNetworkOperatorParams mobileNetworkOperatorParams
    ) throws JSONException {
        // With no operator data the result is null, so the "carrier" key is left out of the device
        // object.
        if (mobileNetworkOperatorParams == null) {
            return null;
        }

        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("mcc", String.valueOf(mobileNetworkOperatorParams.mcc));
        jsonObject.put("mnc", String.valueOf(mobileNetworkOperatorParams.mnc));

        return jsonObject;
    }

    @Nullable
    private static JSONArray buildClientAdapters(@NonNull Set<String> availableAdapters) {
        // An empty set yields null, so "clientAdapters" is omitted from the sdk object rather than
        // sent as an empty array.
        if (availableAdapters.isEmpty()) {
            return null;
        }

        final JSONArray jsonArray = new JSONArray();
        for (String adapter : availableAdapters) {
            jsonArray.put(adapter);
        }

        return jsonArray;
    }

    @NonNull
    private static JSONObject buildDevice(@NonNull final Context context) throws JSONException {
        final StaticDeviceData staticDeviceData = StaticDeviceData.getInstance(context);
        // A new retriever is made on each call and is used only for the limit-tracking flag.
        final AdvertisingIdInfoRetriever advertisingIdInfoRetriever =
                new AdvertisingIdInfoRetriever(context);

        final JSONObject device = new JSONObject();
        final DeviceId deviceId = staticDeviceData.getDeviceId();
        device.put("id", deviceId.id);
        device.put("idType", deviceId.type);
        device.put("platform", "ANDROID");
        device.put("vendor", StaticDeviceData.VENDOR);
        device.put("model", StaticDeviceData.MODEL);
        device.put("osVersion", StaticDeviceData.OS_VERSION);
        device.put("userAgent", staticDeviceData.getUserAgent());
        device.put("screenSize", buildScreenSize(staticDeviceData));
        device.put("isTablet", DeviceUtils.isTablet(context));
        device.put("locale", buildLocale(staticDeviceData));
        // The carrier may be null and then drops out of the object.
        device.put("carrier", buildCarrier(DeviceUtils.getMobileNetworkOperatorParams(context)));
        device.put("limitTracking", advertisingIdInfoRetriever.isLimitAdTrackingEnabled());
        device.put("screenOrientation", DeviceUtils.getScreenOrientation(context));
        device.put("connectionType", DeviceUtils.getNetworkType(context));

        return device;
    }

    @NonNull
    private static JSONArray buildFeatures() {
        return new JSONArray(Collections.singletonList(FEATURE_CALLBACKS_TRACKING));
    }

    /**
     * A null appKey makes put drop "key", leaving an empty object.
     */
    @NonNull
    static JSONObject buildHandshakeKey(@Nullable final String appKey) throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("key", appKey);
        return jsonObject;
    }

    @NonNull
    @WorkerThread
    static JSONObject buildInventory(@NonNull final Context context,
                                     @NonNull Set<String> availableAdapters
    ) throws JSONException {
        final JSONObject inventory = new JSONObject();
        // Sections are added in a fixed order: user, device, optional location, sdk, app. Any
        // section that comes back null is omitted.
        inventory.put("user", buildUser(UserDataStorage.getInstance().getUserData()));
        inventory.put("device", buildDevice(context));

        final VisitorDetectedLocation visitorDetectedLocation = DeviceUtils.getVisitorDetectedLocation(context);
        // Location is sent only when both coordinates are present; a fix with just one of them is
        // dropped entirely.
        if (visitorDetectedLocation.lat != null && visitorDetectedLocation.lon != null) {
            inventory.put("location", buildLocation(visitorDetectedLocation));
        }

        inventory.put("sdk", buildSdk(availableAdapters));
        inventory.put("app", buildApp(context));

        return inventory;
    }

    @NonNull
    private static JSONObject buildLocale(@NonNull final StaticDeviceData staticDeviceData
    ) throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("country", staticDeviceData.getDeviceLocale().country);
        jsonObject.put("language", staticDeviceData.getDeviceLocale().language);

        return jsonObject;
    }

    @NonNull
    private static JSONObject buildLocation(
            @NonNull final VisitorDetectedLocation visitorDetectedLocation
    ) throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("lat", visitorDetectedLocation.lat);
        jsonObject.put("lon", visitorDetectedLocation.lon);

        return jsonObject;
    }

    @NonNull
    private static JSONObject buildScreenSize(@NonNull final StaticDeviceData staticDeviceData
    ) throws JSONException {
        int width = staticDeviceData.getDisplaySize().x;
        int height = staticDeviceData.getDisplaySize().y;

        JSONObject screenSize = new JSONObject();
        // The shorter side is always "w" and the longer "h"; e.g. a 1920x1080 landscape display is
        // reported as w 1080, h 1920. A square display takes the else branch with the same result.
        if (width < height) { // Portrait orientation
            screenSize.put("w", width);
            screenSize.put("h", height);
        } else { // Landscape orientation
            screenSize.put("w", height);
            screenSize.put("h", width);
        }

        return screenSize;
    }

    @NonNull
    @WorkerThread
    private static JSONObject buildSdk(@NonNull Set<String> availableAdapters
    ) throws JSONException {
        final JSONObject sdk = new JSONObject();
        sdk.put("clientAdapters", buildClientAdapters(availableAdapters));
        sdk.put("version", Belbelix.sdkVersion());
        sdk.put("features", buildFeatures());

        return sdk;
    }

    @NonNull
    private static JSONObject buildUser(@NonNull UserData userData) throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        // Birthday, gender and interests are each written only when their has-flag is set.
        // "hasConsent" is written every time.
        if (userData.hasBirthday()) {
            @SuppressLint("SimpleDateFormat")
            final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            jsonObject.put("birthday", dateFormat.format(userData.getBirthday()));
        }
        if (userData.hasGender()) {
            jsonObject.put("gender", userData.getGender());
        }
        if (userData.hasInterests()) {
            final JSONArray jsonArray = new JSONArray();
            for (String interest : userData.getInterests()) {
                jsonArray.put(interest);
            }
            jsonObject.put("interests", jsonArray);
        }
        jsonObject.put("hasConsent", userData.hasConsent());

        return jsonObject;
    }
}
