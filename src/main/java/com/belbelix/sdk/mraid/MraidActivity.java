package com.belbelix.sdk.mraid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Shows an MRAID interstitial full screen and reports show, click, hide and error to the
 * interstitial adapters through {@link MRAIDBroadcastReceiver}.
 */
public class MraidActivity extends Activity implements MRAIDViewListener, MRAIDNativeFeatureListener {

    @NonNull
    private static final String EXTRA_HTML = "com.belbelix.sdk.mraid.extra.HTML";

    @Nullable
    private MRAIDView mraidView;

    @NonNull
    public static Intent buildIntent(@NonNull Context context, @NonNull String html) {
        return new Intent(context, MraidActivity.class).putExtra(EXTRA_HTML, html);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String html = getIntent().getStringExtra(EXTRA_HTML);
        // Without HTML there is nothing to show. The adapters get an error, and the activity ends
        // before any view is created.
        if (html == null) {
            MRAIDBroadcastReceiver.broadcastError(this);
            finish();
            return;
        }
        mraidView = new MRAIDView(this, html, this, this, true);
        // once the page has loaded, the view puts the creative full screen over itself
        setContentView(mraidView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mraidView != null) {
            mraidView.onResume();
        }
    }

    @Override
    protected void onPause() {
        // The web view is paused before the activity's own pause.
        if (mraidView != null) {
            mraidView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Nulling the field makes a late back press or resume after destroy do nothing.
        if (mraidView != null) {
            mraidView.destroy();
            mraidView = null;
        }
        super.onDestroy();
    }

    /**
     * The default back handling is not called. Back asks the ad to close, and the activity
     * finishes from mraidViewClose.
     */
    @Override
    public void onBackPressed() {
        if (mraidView != null) {
            mraidView.close();
        }
    }

    @Override
    public void mraidViewLoaded(MRAIDView view) {
        MRAIDBroadcastReceiver.broadcastShow(this);
    }

    @Override
    public void mraidViewExpand(MRAIDView view) {
        // the interstitial is shown full screen from the start
    }

    @Override
    public void mraidViewClose(MRAIDView view) {
        // Hide is broadcast before finish, so adapters learn of the close even if the activity is
        // torn down right away.
        MRAIDBroadcastReceiver.broadcastHide(this);
        finish();
    }

    @Override
    public void mraidViewUnload(MRAIDView view) {
        // Unloading counts as a failure to show, not as a normal close.
        MRAIDBroadcastReceiver.broadcastError(this);
        finish();
    }

    @Override
    public void mraidNativeFeatureOpenBrowser(String url) {
        // The click is reported before the browser is launched.
        MRAIDBroadcastReceiver.broadcastClick(this);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void mraidNativeFeatureCallTel(String url) {
        // MRAIDView dials itself
    }

    @Override
    public void mraidNativeFeatureCreateCalendarEvent(String eventJSON) {
        // not supported
    }

    @Override
    public void mraidNativeFeaturePlayVideo(String url) {
        // MRAIDView plays it itself
    }

    @Override
    public void mraidNativeFeatureSendSms(String url) {
        // MRAIDView sends it itself
    }

    @Override
    public void mraidNativeFeatureStorePicture(String url) {
        // MRAIDView stores it itself
    }
}
