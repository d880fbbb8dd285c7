package com.zalnorio.tabs;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Keeps the open tabs and the current one. saveTabsToPreferences writes the tabs to dm_preferences
 * and loadTabsFromPreferences (on app start) reads them back, so the tabs outlive a restart.
 */
public class TabsManager {

    private static final String PREFERENCES = "dm_preferences";

    private static final String TABS_KEY = "tabs";

    /**
     * Both list adapters read this list to tell real tabs from placeholders.
     * loadTabsFromPreferences replaces it, so a reference taken earlier points to the old list.
     */
    private static ArrayList<Tab> tabs = new ArrayList<Tab>();

    private static Tab currentTab;

    public static ArrayList<Tab> getTabs() {
        return tabs;
    }

    public static Tab getCurrentTab() {
        return currentTab;
    }

    public static void setCurrentTab(Tab tab) {
        currentTab = tab;
    }

    public static void deleteTab(Context context, Tab tab) {
        tabs.remove(tab);
        // Compared by identity, as in the list removal above.
        if (currentTab == tab) {
            currentTab = null;
        }
    }

    /**
     * Writes the tabs, each as [title, url], to dm_preferences.
     *
     * @param context the context
     */
    public static void saveTabsToPreferences(Context context) {
        JSONArray saved = new JSONArray();
        for (Tab tab : tabs) {
            // The tabs are written in list order, so a reload gives back the same order.
            saved.put(new JSONArray().put(tab.getTitle()).put(tab.getUrl()));
        }
        // apply returns before the write reaches disk.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(TABS_KEY, saved.toString()).apply();
    }

    /**
     * Replaces the tabs with the ones saveTabsToPreferences wrote (none if nothing was written).
     *
     * @param context the context
     */
    public static void loadTabsFromPreferences(Context context) {
        // Cleared first. A parse failure part way through keeps the tabs read before it, with no
        // current tab.
        tabs = new ArrayList<Tab>();
        currentTab = null;
        try {
            // When nothing was saved, "[]" gives an empty list.
            JSONArray saved = new JSONArray(context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(TABS_KEY, "[]"));
            for (int i = 0; i < saved.length(); i++) {
                tabs.add(new Tab(saved.getJSONArray(i).getString(0), saved.getJSONArray(i).getString(1)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
