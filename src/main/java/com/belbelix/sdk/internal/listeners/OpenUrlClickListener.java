/*
 * A click listener that opens its url with an ACTION_VIEW intent. A null or empty url does
 * nothing, and when no app can handle the url the error is only logged.
 */
package com.belbelix.sdk.internal.listeners;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.belbelix.sdk.logger.Logger;

/**
 * Opens the URL (ACTION_VIEW) when the view is clicked.
 */
public class OpenUrlClickListener implements View.OnClickListener {

    @Nullable
    private final String url;

    public OpenUrlClickListener(@Nullable String url) {
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            // FLAG_ACTIVITY_NEW_TASK lets the start succeed when the view's context is not an
            // activity.
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Logger.error("Can't open url [" + url + "]", e);
        }
    }
}
