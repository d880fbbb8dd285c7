/*
 * Checks that WebViewPopup loads a click URL in a popup WebView and follows redirects. Only when
 * the final page finishes does it start a single ACTION_VIEW intent for that page and dismiss
 * itself. The WebViewClient callbacks are called by hand, in the order a redirect produces them.
 */
package com.belbelix.sdk.mraid;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebViewPopupTest {

    @Test
    public void popupFollowsRedirectsAndOpensTheFinalPageOnce() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous listener set a flag that the test reads
        // afterwards.
        final boolean[] dismissed = new boolean[1];
        WebViewPopup.show(activity, "http://click.example/", null, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissed[0] = true;
            }
        });
        final PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The WebView sits two layers inside the popup's content view, as child 0 of child 0. This
        // lookup depends on that nesting.
        final WebView web = (WebView) ((ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0)).getChildAt(0);
        assertEquals("http://click.example/", shadowOf(web).getLastLoadedUrl());

        final WebViewClient client = web.getWebViewClient();
        client.onPageStarted(web, "http://click.example/", null);
        // The redirect is loaded in the same popup WebView rather than opened outside.
        client.shouldOverrideUrlLoading(web, "http://final.example/");
        assertEquals("http://final.example/", shadowOf(web).getLastLoadedUrl());
        // The first URL finishing after a redirect has started does nothing: no intent is started
        // and the popup is not dismissed.
        client.onPageFinished(web, "http://click.example/");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(dismissed[0]);

        // Finishing the redirect target opens it in a browser intent, dismisses the popup and
        // fires the dismiss listener.
        client.onPageFinished(web, "http://final.example/");
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://final.example/", intent.getDataString());
        assertTrue(dismissed[0]);
        assertFalse(popup.isShowing());
        // A repeated finish for the same page starts no second intent.
        client.onPageFinished(web, "http://final.example/");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // close() is static and leaves no popup showing for later tests.
        WebViewPopup.close();
    }
}
