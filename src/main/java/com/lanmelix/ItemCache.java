package com.lanmelix;

import android.content.Context;

import com.lanmelix.core.io.BaseRestrictedFolder;
import com.lanmelix.core.io.IRestrictedFolder;
import com.lanmelix.core.io.JsonRequestItem;
import com.lanmelix.core.security.SecureUtility;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Queues JSON items in a folder of the SDK files dir, from where {@link NetworkSyncTask} uploads them.
 */
final class ItemCache {
    private final IRestrictedFolder<JsonRequestItem> folder;

    ItemCache(Context context, String name) throws IOException {
        // Each cache name gets its own folder, named by its md5. 10485760 is 10 * 1024 * 1024.
        folder = new BaseRestrictedFolder<>(new File(SdkManager.getSDKFilesDir(context), SecureUtility.md5(name)), 10485760L);
    }

    final void cacheItem(String json, String url) {
        // The third argument is now plus 7 days, that is 604 800 000 ms.
        folder.put(new JsonRequestItem(url, json, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(7)));
    }
}
