package com.zalnorio;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.gms.analytics.Tracker;
import com.zalnorio.tabs.Tab;
import com.zalnorio.tabs.TabsManager;

/**
 * The Class DMApplication.
 */
public class DMApplication extends Application {

    /**
     * The running application, read by isPremium().
     */
    private static DMApplication application;

    /**
     * The tracker.
     */
    private Tracker tracker;

    /**
     * Answers the tab switcher's "addNewTabReceiver" broadcast: a new tab is opened, made current and
     * kept like the others (not written in private mode).
     */
    private final BroadcastReceiver addNewTabReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Tab tab = new Tab();
            // Added to the list before being made current, so the current tab is always in the
            // list.
            TabsManager.getTabs().add(tab);
            TabsManager.setCurrentTab(tab);
            if (!getSharedPreferences("dm_preferences", MODE_PRIVATE).getBoolean("privateMode", false)) {
                TabsManager.saveTabsToPreferences(DMApplication.this);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so isPremium answers once onCreate has run; before that it returns false.
        application = this;
        TabsManager.loadTabsFromPreferences(this);
        // Not exported, so only this app can send the addNewTabReceiver broadcast.
        registerReceiver(addNewTabReceiver, new IntentFilter("addNewTabReceiver"), RECEIVER_NOT_EXPORTED);
    }

    /**
     * Premium is bought: true only when the purchase flow has recorded a purchase (its token) in
     * dm_preferences.
     *
     * @return true if premium was purchased
     */
    public static boolean isPremium() {
        return application != null
                && application.getSharedPreferences("dm_preferences", 0).getString("premiumPurchaseToken", null) != null;
    }

    /**
     * Gets the tracker.
     *
     * @return the tracker
     */
    public synchronized Tracker getTracker() {
        // Made on first call; synchronized so concurrent callers share one tracker.
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}
