/*
 * Gives access to an Android ContextWrapper, the package manager and the activity manager;
 * NetworkOperatorUtil uses the wrapper to reach system services.
 */
package com.lanmelix.core.util;

import android.app.ActivityManager;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

public interface IContext {

    ContextWrapper getContext();

    PackageManager getPackageManager();

    ActivityManager getActivityManager();
}
