package com.belbelix.sdk.mraid;

import static org.junit.Assert.assertTrue;

import com.belbelix.sdk.network.http.HttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpandedContentLoadableTest {

    @Test
    public void loadsExpandedContentFromTheAppsAssets() throws Exception {
        ExpandedContentLoadable loadable = new ExpandedContentLoadable(
                RuntimeEnvironment.getApplication(), new HttpClient(false), "file:///android_asset/mraid.js");
        loadable.load();
        assertTrue(loadable.getResult().contains("mraid"));
        // The exact prefix shows that the text is returned from its first character, starting with
        // the file's comment header.
        assertTrue(loadable.getResult().startsWith("/*\n * mraid.js"));
    }
}
