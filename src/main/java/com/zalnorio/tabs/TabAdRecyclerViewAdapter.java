/*
 * Binds a RecyclerView to tabsArray. Entries still held in TabsManager's tab list get tab_item
 * rows that open the tab on click; every other entry gets a FrameLayout placeholder. A placeholder
 * at a position in adsPositionsSet is filled from cacheAds, and setCacheAds swaps that map for
 * later binds.
 */
package com.zalnorio.tabs;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalnorio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * The single tab with its ad below it: tab rows, and at the positions in the ad set the ad view
 * cached under "position" (blank until one is loaded). Other placeholders are blank.
 */
public class TabAdRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final TabsActivity activity;

    private final ArrayList<Tab> tabsArray;

    /**
     * Raw set of Integer positions; an int position is boxed when it is looked up.
     */
    private final TreeSet adsPositionsSet;

    private HashMap cacheAds;

    public TabAdRecyclerViewAdapter(TabsActivity activity, ArrayList<Tab> tabsArray, TreeSet adsPositionsSet, HashMap cacheAds) {
        this.activity = activity;
        this.tabsArray = tabsArray;
        this.adsPositionsSet = adsPositionsSet;
        this.cacheAds = cacheAds;
    }

    public void setCacheAds(HashMap cacheAds) {
        this.cacheAds = cacheAds;
    }

    @Override
    public int getItemCount() {
        return tabsArray.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Containment compares Tab identity, so only the very Tab objects in TabsManager count as
        // real tabs.
        return TabsManager.getTabs().contains(tabsArray.get(position)) ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = viewType == 0 ? LayoutInflater.from(activity).inflate(R.layout.tab_item, parent, false) : new FrameLayout(activity);
        // ViewHolder is abstract, hence the empty subclass.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Tab tab = tabsArray.get(position);
        if (holder.getItemViewType() == 0) {
            TabListAdapter.bindTab(activity, holder.itemView, tab, position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.clickOnItem(tab);
                }
            });
            return;
        }
        FrameLayout container = (FrameLayout) holder.itemView;
        // Holders are reused, so anything an earlier bind put here is removed first.
        container.removeAllViews();
        View adView = adsPositionsSet.contains(position) ? (View) cacheAds.get("position") : null;
        if (adView != null) {
            // A view can have only one parent, so the ad is detached from its previous slot before
            // it is added. The one cached view therefore moves to whichever slot was bound last.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            container.addView(adView);
        }
    }
}
