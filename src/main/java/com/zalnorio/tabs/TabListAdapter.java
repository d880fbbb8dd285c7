/*
 * Feeds a ListView from tabsArray and picks one of three view types per position. A position is an
 * ad when a stream ad placer exists and the position is in adsPositionsSet, a tab when TabsManager
 * still holds that Tab object, and empty otherwise. After setTabsArray swaps the list, the adapter
 * must be notified before the list sees the change.
 */
package com.zalnorio.tabs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mopub.nativeads.MoPubStreamAdPlacer;
import com.zalnorio.R;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * The rows of the tab switcher: a row per open tab, the placer's ad view at the positions in the ad
 * set, and a blank row for an empty placeholder (an ad slot with no ad, or a deleted tab's slot).
 */
public class TabListAdapter extends BaseAdapter {

    /**
     * Type ids must stay within 0 to getViewTypeCount() - 1, as ListView requires.
     */
    private static final int TYPE_TAB = 0;

    private static final int TYPE_AD = 1;

    private static final int TYPE_EMPTY = 2;

    private final TabsActivity activity;

    private ArrayList<Tab> tabsArray;

    private final MoPubStreamAdPlacer streamAdPlacer;

    private final TreeSet adsPositionsSet;

    public TabListAdapter(TabsActivity activity, ArrayList<Tab> tabsArray, MoPubStreamAdPlacer streamAdPlacer, TreeSet adsPositionsSet) {
        this.activity = activity;
        this.tabsArray = tabsArray;
        this.streamAdPlacer = streamAdPlacer;
        this.adsPositionsSet = adsPositionsSet;
    }

    public void setTabsArray(ArrayList<Tab> tabsArray) {
        this.tabsArray = tabsArray;
    }

    @Override
    public int getCount() {
        return tabsArray.size();
    }

    @Override
    public Object getItem(int position) {
        return tabsArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever rows shift.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One for each type constant; ListView keeps separate recycled views for each type.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Ad slots take precedence, so a tab at an ad position is not shown as a tab.
        if (streamAdPlacer != null && adsPositionsSet.contains(position)) {
            return TYPE_AD;
        }
        return TabsManager.getTabs().contains(tabsArray.get(position)) ? TYPE_TAB : TYPE_EMPTY;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == TYPE_TAB) {
            // ListView hands back only a view of the same type, so a recycled tab row can be
            // rebound directly.
            View row = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.tab_item, parent, false);
            bindTab(activity, row, tabsArray.get(position), position);
            return row;
        }
        // The placer may reuse convertView; a null result leaves the slot blank.
        View adView = type == TYPE_AD ? streamAdPlacer.getAdView(position, convertView, parent) : null;
        if (adView != null) {
            return adView;
        }
        // An ad-type convertView is not reused for a blank ad slot; a fresh empty View is made
        // instead.
        return convertView != null && type == TYPE_EMPTY ? convertView : new View(activity);
    }

    /**
     * Shows a tab in a tab_item row; its close button deletes the tab through the activity.
     */
    static void bindTab(final TabsActivity activity, View row, final Tab tab, final int position) {
        ((TextView) row.findViewById(R.id.tabTitle)).setText(tab.getTitle().isEmpty() ? activity.getString(R.string.tabs_new_tab) : tab.getTitle());
        ((TextView) row.findViewById(R.id.tabUrl)).setText(tab.getUrl());
        // The position is the one at bind time and is not updated if rows later shift.
        row.findViewById(R.id.closeTabButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.deleteItemAnimation(tab, position);
            }
        });
    }
}
