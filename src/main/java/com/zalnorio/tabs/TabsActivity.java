/*
 * Shows the tabs held by TabsManager, as a grid on tablets and as a list on phones. The user can
 * open a tab, which is handed back as the activity result, delete one by swipe or by animation, or
 * ask for a new tab through a broadcast. A deletion is broadcast as "deleteTabItem", applied to
 * TabsManager, and saved to preferences unless private mode is on. On phones for non-premium
 * users, tabsArray mixes the tabs with placeholder Tab rows for native ads, and a banner is added
 * below; the placeholder row indexes are kept in adsPositionsSet and mirrored in the MoPub
 * positioning. setAdPositionsInTabsArray must rebuild tabsArray before the stream ad placer's item
 * count and the adapter are updated, because click and swipe positions index into that list.
 */
package com.zalnorio.tabs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnorio.DMApplication;
import com.zalnorio.R;
import com.zalnorio.utils.SessionActivity;
import com.zalnorio.utils.WrapLinearLayoutManager;
import com.zalnorio.views.CheckPasscodeActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.FlurryNativeAdRenderer;
import com.mopub.nativeads.FlurryViewBinder;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.MoPubNativeAdLoadedListener;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubStreamAdPlacer;
import com.mopub.nativeads.MoPubVideoNativeAdRenderer;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * The Class TabsActivity.
 */
public class TabsActivity extends SessionActivity implements AdapterView.OnItemClickListener {




    /**
     * The listview.
     */
    private AbsListView listview;

    /**
     * The adapter.
     */
    private TabListAdapter adapter;

    /**
     * The tabs counter.
     */
    private TextView tabsCounter;

    /**
     * The add tab button.
     */
    private ImageView addTabButton;

    /**
     * The is tablet.
     */
    private boolean isTablet;


    /**
     * The touch listener.
     */
    private SwipeDismissListViewTouchListener touchListener;

    /**
     * The ad view.
     */
    private PublisherAdView adView;

    /**
     * The tabs title.
     */
    private TextView tabsTitle;

    /**
     * The banner view.
     */
    private LinearLayout bannerView;

    /**
     * The is banner view enabled.
     */
    private boolean isBannerViewEnabled = false;


    /**
     * Made visible in place of the list only in the single-tab ad layout, where its rows are the
     * tab, an ad slot and a second placeholder.
     */
    private RecyclerView mRecyclerViewNativeAd;

    /**
     * Represents the fixed ad positions within the list.
     */
    private int[] fixedAdPositions;

    /**
     * Represents the interval of the repeating ads within the list.
     */
    private int repeatAdPosition;

    /**
     * Handles positioning of the ads.
     */
    private MoPubNativeAdPositioning.MoPubClientPositioning adPositioning;

    /**
     * Handles creation and loading of ads.
     */
    private MoPubStreamAdPlacer mStreamAdPlacer;

    /**
     * Rows shown by the phone layouts: the tabs in TabsManager order, plus placeholder Tab objects
     * at ad rows when ads are on. It is only assigned in the phone branches and stays null on
     * tablets, so position lookups there fall back to TabsManager.getTabs().
     */
    private ArrayList<Tab> tabsArray;

    /**
     * Row indexes within tabsArray that hold ad placeholders. The adapters share this set by
     * reference, and canDismiss consults it so that ad rows cannot be swiped away.
     * setAdPositionsInTabsArray clears and refills it, so it must never be replaced by a new
     * object.
     */
    private TreeSet adsPositionsSet = new TreeSet();

    /**
     * Created only in the single-tab ad layout and left null elsewhere, which onDestroy checks. It
     * holds at most one loaded ad view, always under the key "position".
     */
    private HashMap cacheAds;

    /**
     * Set to true when the phone layout is built for a non-premium user.
     */
    private boolean nativeAdsEnabled = false;

    /**
     * The new image preview receiver.
     */
    private final BroadcastReceiver newImagePreviewReceiver = new BroadcastReceiver() {

        // Refreshes the tab views when an "imagePreviewTab" broadcast arrives, so new previews
        // appear. Exceptions from the adapter are printed instead of being thrown out of
        // onReceive.
        @Override
        public void onReceive(Context context, Intent intent) {

            if (adapter != null) {
                try {
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Back.
     *
     * @param view the view
     */
    public void back(View view) {
        // Has the same effect as a tap on the tabs layout: the screen closes through the normal
        // back handling, and no result with a "tab" extra is set.
        onBackPressed();
    }

    /**
     * Click on item.
     *
     * @param tab the tab
     */
    public void clickOnItem(Tab tab){

        ((DMApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("tabs_activity")
                .setAction("tap_on_tab")
                .setLabel("click")
                .build());


        // Marks the chosen tab as current in TabsManager first. It is then sent back in the "tab"
        // extra with RESULT_OK, and finish closes this screen so that the starting activity
        // receives the result.
        TabsManager.setCurrentTab(tab);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("tab", tab);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Delete item.
     *
     * @param tab the tab
     */
    public void deleteItem(Tab tab){

        // Tablets act directly on TabsManager's list, because the grid adapter was given
        // TabsManager.getTabs() with no placeholder rows.
        if (isTablet) {
            try {

                // The broadcast is sent before TabsManager.deleteTab runs, so the order is:
                // notify, remove, then refresh.
                Intent intent = new Intent("deleteTabItem");
                intent.putExtra("tab", tab);
                sendBroadcast(intent);

                TabsManager.deleteTab(this, tab);
                // With one tab left, the swipe listeners are detached so the last tab cannot be
                // swiped away. With more tabs left they are attached again.
                if (TabsManager.getTabs().size() == 1) {
                    listview.setOnTouchListener(null);
                    listview.setOnScrollListener(null);
                } else {
                    listview.setOnTouchListener(touchListener);
                    listview.setOnScrollListener(touchListener.makeScrollListener());
                }

                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            // On phones the tab must be found in tabsArray. When indexOf returns -1 nothing is
            // broadcast or deleted, but the counter update, the save and the tracking event below
            // still run.
            if (tabsArray != null) {
                try {
                    int indexArray = tabsArray.indexOf(tab);
                    if (indexArray >= 0 && indexArray < tabsArray.size()) {

                        Intent intent = new Intent("deleteTabItem");
                        intent.putExtra("tab", tab);
                        sendBroadcast(intent);

                        TabsManager.deleteTab(this, tab);
                        if (TabsManager.getTabs().size() == 1) {
                            listview.setOnTouchListener(null);
                            listview.setOnScrollListener(null);
                        } else {
                            listview.setOnTouchListener(touchListener);
                            listview.setOnScrollListener(touchListener.makeScrollListener());
                        }

                        Log.i("deleteTab", "indexArray" + indexArray);
                        // The rows are rebuilt from the remaining tabs, so no empty row is left
                        // where the deleted tab was, and the ad slots are placed again.
                        setAdPositionsInTabsArray();
                        // The placer is told the new row count, placeholders included, so that its
                        // ad slots match the rebuilt tabsArray. It is null when no native ads are
                        // set up.
                        if (mStreamAdPlacer != null) {
                            mStreamAdPlacer.setItemCount(tabsArray.size());
                        }
                        adapter.setTabsArray(tabsArray);
                        adapter.notifyDataSetChanged();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }
        // Runs for both branches and shows the number of tabs left after the deletion.
        tabsCounter.setText("" + TabsManager.getTabs().size());

        // The tabs are only persisted when "privateMode" is false in "dm_preferences". In private
        // mode the deletion stays in memory.
        if (!getSharedPreferences("dm_preferences", MODE_PRIVATE).getBoolean("privateMode", false)) {
            TabsManager.saveTabsToPreferences(this);
        }

        ((DMApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("tabs_activity")
                .setAction("delete_tab")
                .setLabel("click")
                .build());


    }

    /**
     * Delete item animation.
     *
     * @param tab the tab
     * @param position the position
     */
    public void deleteItemAnimation(final Tab tab, int position){

        // The deletion itself waits for the end of the animation, and onAnimationEnd then picks
        // deleteTabletItem on tablets and deleteItem on phones.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.delete_tab_animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isTablet) {
                    deleteTabletItem(tab);
                } else {
                    deleteItem(tab);
                }
            }
        });

        // getChildAt takes an index among the views on screen, so the adapter position is shifted
        // by the first visible position; on phones the header count is added back. Example:
        // position 7, first visible 5 and no headers gives child 2. If the row is off screen the
        // child is null, no animation starts, and so no deletion happens.
        int positionCurrent = position;
        if(isTablet) {
            positionCurrent = position - listview.getFirstVisiblePosition();
        } else {
            positionCurrent = position - (listview.getFirstVisiblePosition() - ((ListView) listview).getHeaderViewsCount()) ;
        }
        View currentView = listview.getChildAt(positionCurrent);
        if (currentView != null) {
            currentView.startAnimation(animation);
        }
    }

    /**
     * Delete tablet item.
     *
     * @param tab the tab
     */
    public void deleteTabletItem(Tab tab){

        ((DMApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("tabs_activity")
                .setAction("delete_tab")
                .setLabel("click")
                .build());

        // As in deleteItem, the broadcast goes out before the tab is removed from TabsManager. In
        // this path the swipe listeners are only detached, when a single tab is left.
        Intent intent = new Intent("deleteTabItem");
        intent.putExtra("tab", tab);
        sendBroadcast(intent);

        TabsManager.deleteTab(this, tab);
        if (TabsManager.getTabs().size() == 1) {
            listview.setOnTouchListener(null);
            listview.setOnScrollListener(null);
        }

        // Follows the same rule as deleteItem: the tabs are saved only when "privateMode" is
        // false.
        if (!getSharedPreferences("dm_preferences", MODE_PRIVATE).getBoolean("privateMode", false)) {
            TabsManager.saveTabsToPreferences(this);
        }

        tabsCounter.setText("" + TabsManager.getTabs().size());

        try {

            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    public void onBackPressed() {
        // Defers to the default back handling.
        super.onBackPressed();
    }

    /* (non-Javadoc)
     * @see com.zalnorio.utils.SessionActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout must be set before any of the findViewById calls below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabs_activity);

        // R.bool.isTablet chooses the branch: a grid fed straight from TabsManager, or a list with
        // optional ad rows.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if(isTablet){

            tabsCounter = (TextView)findViewById(R.id.tabsCounter);
            findViewById(R.id.tabsLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            addTabButton = (ImageView)findViewById(R.id.addTabButton);
            addTabButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ((DMApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("tabs_activity")
                            .setAction("new_tab")
                            .setLabel("" + TabsManager.getTabs().size())
                            .build());

                    Intent intent = new Intent("addNewTabReceiver");
                    sendBroadcast(intent);
                    finish();
                }
            });

            // This registration and the one in the phone branch are each paired with the single
            // unregisterReceiver in onDestroy. Android throws if a receiver that was never
            // registered is unregistered, so exactly one registration must happen per onCreate.
            registerReceiver(newImagePreviewReceiver, new IntentFilter("imagePreviewTab"));

            listview = (GridView)findViewById(android.R.id.list);
            // Tablets pass no ad placer, so adsPositionsSet stays empty and every grid cell is a
            // tab.
            adapter = new TabListAdapter(this, TabsManager.getTabs(), null, adsPositionsSet);
            tabsCounter.setText("" + TabsManager.getTabs().size());
            ((GridView)listview).setAdapter(adapter);
            listview.setOnItemClickListener(TabsActivity.this);

            // touchListener is never created on tablets, so this branch only clears the listeners
            // and never attaches them.
            if (TabsManager.getTabs().size() == 1) {
                listview.setOnTouchListener(null);
                listview.setOnScrollListener(null);
            }

        } else {

            listview = (ListView)findViewById(android.R.id.list);

            mRecyclerViewNativeAd = (RecyclerView)findViewById(R.id.recyclerViewNativeAd);
            mRecyclerViewNativeAd.setLayoutManager(new WrapLinearLayoutManager(TabsActivity.this, LinearLayoutManager.VERTICAL, false));

            // Native ads and the banner below are set up only for non-premium users.
            if (!DMApplication.isPremium()) {

                nativeAdsEnabled = true;

                // Defines behavior information for ad positions within a MoPub stream ad placer
                adPositioning = MoPubNativeAdPositioning.clientPositioning();


                // The fixed ad rows come from this semicolon-separated string. "0;3" splits into
                // {"0", "3"} and becomes fixedAdPositions {0, 3}, and each value is also added as
                // a fixed position of adPositioning. setAdPositionsInTabsArray reads the first
                // value as the lowest and the last as the start of the repeating slots, so the
                // values must be in ascending order.
                String adPositionsStr = "0;3";
                String adPositionsArray[] = adPositionsStr.split(";");

                fixedAdPositions = new int[adPositionsArray.length];

                // Parse the fixed ad positions and note whether one of them is position 1
                boolean isAdAtFirstPosition = false;
                for (int i = 0; i < adPositionsArray.length; i++) {
                    // Integer.valueOf throws NumberFormatException on an entry that is not a plain
                    // integer, and that exception would abort onCreate.
                    if (Integer.valueOf(adPositionsArray[i]) == 1) {
                        isAdAtFirstPosition = true;
                    }
                    fixedAdPositions[i] = Integer.valueOf(adPositionsArray[i]);
                    adPositioning.addFixedPosition(fixedAdPositions[i]);
                }

                // One ad below the single tab, shown in the recycler view
                if (isAdAtFirstPosition && TabsManager.getTabs().size() == 1) {

                    // The list is hidden and the recycler view shown. tabsArray becomes [tab,
                    // placeholder, placeholder] and adsPositionsSet holds only 1, so row 1 is the
                    // ad slot.
                    listview.setVisibility(View.GONE);
                    mRecyclerViewNativeAd.setVisibility(View.VISIBLE);

                    tabsArray = new ArrayList<Tab>();
                    for (int i = 0; i < TabsManager.getTabs().size(); i++) {
                        tabsArray.add(i, TabsManager.getTabs().get(i));

                    }

                    Tab tabAdEmpty = new Tab();
                    tabsArray.add(1, tabAdEmpty);

                    Tab tabBrAdEmpty = new Tab();
                    tabsArray.add(2, tabBrAdEmpty);

                    adsPositionsSet.add(1);

                    // The recycler adapter and the load listener share this map. It is the only
                    // place where cacheAds is created.
                    cacheAds = new HashMap();

                    TabAdRecyclerViewAdapter mAdapterSecond = new TabAdRecyclerViewAdapter(TabsActivity.this, tabsArray, adsPositionsSet, cacheAds);
                    mRecyclerViewNativeAd.setAdapter(mAdapterSecond);

                    EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TEXT,
                            RequestParameters.NativeAdAsset.MAIN_IMAGE,
                            RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);

                    RequestParameters mRequestParameters = new RequestParameters.Builder()
                            .desiredAssets(desiredAssets)
                            .build();

                    ViewBinder viewBinderGooglePlayThumbnailAd = new ViewBinder.Builder(R.layout.native_ad_tab_item)
                            .mainImageId(R.id.native_main_image)
                            .textId(R.id.native_text)
                            .iconImageId(R.id.icon)
                            .callToActionId(R.id.native_cta)
                            .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                            .build();

                    MediaViewBinder videoBinder = new MediaViewBinder.Builder(R.layout.native_ad_video_item)
                            .mediaLayoutId(R.id.video)
                            .iconImageId(R.id.icon)
                            .titleId(R.id.mainText)
                            .callToActionId(R.id.cta)
                            .privacyInformationIconImageId(R.id.privacyIcon)
                            .build();

                    FacebookAdRenderer.FacebookViewBinder fbViewBinder = new FacebookAdRenderer.FacebookViewBinder.Builder(R.layout.native_ad_video_item)
                            .mediaViewId(R.id.video)
                            .adIconViewId(R.id.icon)
                            .titleId(R.id.mainText)
                            .callToActionId(R.id.cta)
                            .build();

                    FlurryViewBinder flurryViewBinder = new FlurryViewBinder.Builder(viewBinderGooglePlayThumbnailAd)
                            .videoViewId(R.id.native_ad_container)
                            .build();


                    // A new client positioning replaces the one built above, with only row 1 as a
                    // fixed position, which matches adsPositionsSet.
                    adPositioning = MoPubNativeAdPositioning.clientPositioning();

                    // Configure the positioning
                    adPositioning.addFixedPosition(1);

                    // Create the MoPub static and video renderers
                    MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinderGooglePlayThumbnailAd);
                    MoPubVideoNativeAdRenderer moPubVideoNativeAdRenderer = new MoPubVideoNativeAdRenderer(videoBinder);

                    // The placer takes the positioning at construction, and all renderers are
                    // registered on it before loadAds is called further down.
                    mStreamAdPlacer = new MoPubStreamAdPlacer(TabsActivity.this, adPositioning);

                    // Register each of the ad renderer that your application supports
                    mStreamAdPlacer.registerAdRenderer(moPubStaticNativeAdRenderer);
                    mStreamAdPlacer.registerAdRenderer(moPubVideoNativeAdRenderer);
                    mStreamAdPlacer.registerAdRenderer(new FacebookAdRenderer(fbViewBinder));
                    mStreamAdPlacer.registerAdRenderer(new GooglePlayServicesAdRenderer(viewBinderGooglePlayThumbnailAd));
                    mStreamAdPlacer.registerAdRenderer(new FlurryNativeAdRenderer(flurryViewBinder));

                    // Register a listener to called when an ad is loaded. You may need to calculate
                    // the ad positions again as positions may change due to ads being inserted into the stream
                    mStreamAdPlacer.setAdLoadedListener(new MoPubNativeAdLoadedListener() {
                        @Override
                        public void onAdLoaded(int position) {
                            try {
                                // The loaded view is stored under the single key "position", and
                                // row 1 is refreshed. The recycler adapter therefore only ever
                                // sees the most recently loaded ad.
                                View adView = mStreamAdPlacer.getAdView(position, null, null);
                                if (adView != null) {

                                    cacheAds.put("position", adView);
                                    mAdapterSecond.setCacheAds(cacheAds);

                                    mAdapterSecond.notifyItemChanged(1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onAdRemoved(int position) {

                            try {
                                // Removing the cached view and refreshing row 1 leaves that row
                                // with no ad view in cacheAds.
                                cacheAds.remove("position");
                                mAdapterSecond.setCacheAds(cacheAds);

                                mAdapterSecond.notifyItemChanged(1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });


                    // The placer is sized to all three rows, the placeholders included, before the
                    // ads are loaded and placed from row 0.
                    mStreamAdPlacer.setItemCount(tabsArray.size());

                    mStreamAdPlacer.loadAds(getResources().getString(R.string.mopub_tabs_native_ad_unit),
                            mRequestParameters);

                    mStreamAdPlacer.placeAdsInRange(0, 0);

                } else {

                    touchListener = new SwipeDismissListViewTouchListener((ListView) listview, new SwipeDismissListViewTouchListener.DismissCallbacks() {
                        @Override
                        public boolean canDismiss(int position) {

                            if (adsPositionsSet.contains(position)) {
                                // Ad is visible cannot dismiss of course
                                return false;
                            } else {
                                // Assumed is not an ad, proceed with delete
                                return true;
                            }

                        }

                        @Override
                        public void onDismiss(ListView listview, int[] reverseSortedPositions) {
                            // Only the first dismissed position is used, and nothing is deleted
                            // while just one tab remains. With tabsArray set, the row index is
                            // read from it, and canDismiss has already kept ad rows out.
                            if (TabsManager.getTabs().size() > 1) {
                                if (tabsArray != null) {
                                    Tab currentTab = tabsArray.get(reverseSortedPositions[0]);
                                    deleteItem(currentTab);
                                } else {
                                    Tab currentTab = TabsManager.getTabs().get(reverseSortedPositions[0]);
                                    deleteItem(currentTab);
                                }

                            }

                        }
                    });

                    if (TabsManager.getTabs().size() == 1) {
                        listview.setOnTouchListener(null);
                        listview.setOnScrollListener(null);
                    } else {
                        listview.setOnTouchListener(touchListener);
                        listview.setOnScrollListener(touchListener.makeScrollListener());
                    }

                    /**
                     * Repeating positions of small native ads
                     */
                    repeatAdPosition = 3;

                    // Ads repeat every third row after the last fixed position.
                    // setAdPositionsInTabsArray uses the same repeatAdPosition to lay out its
                    // placeholder rows.
                    adPositioning.enableRepeatingPositions(repeatAdPosition);

                    // fixedAdPositions and repeatAdPosition are already set at this point, and
                    // setAdPositionsInTabsArray needs a non-null list to clear and fill.
                    tabsArray = new ArrayList<Tab>();

                    setAdPositionsInTabsArray();

                    EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TEXT,
                            RequestParameters.NativeAdAsset.MAIN_IMAGE,
                            RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);

                    RequestParameters mRequestParameters = new RequestParameters.Builder()
                            .desiredAssets(desiredAssets)
                            .build();

                    ViewBinder viewBinderGooglePlayThumbnailAd = new ViewBinder.Builder(R.layout.native_ad_tab_item)
                            .mainImageId(R.id.native_main_image)
                            .textId(R.id.native_text)
                            .iconImageId(R.id.icon)
                            .callToActionId(R.id.native_cta)
                            .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                            .build();

                    MediaViewBinder videoBinder = new MediaViewBinder.Builder(R.layout.native_ad_video_item)
                            .mediaLayoutId(R.id.video)
                            .iconImageId(R.id.icon)
                            .titleId(R.id.mainText)
                            .callToActionId(R.id.cta)
                            .privacyInformationIconImageId(R.id.privacyIcon)
                            .build();

                    FacebookAdRenderer.FacebookViewBinder fbViewBinder = new FacebookAdRenderer.FacebookViewBinder.Builder(R.layout.native_ad_video_item)
                            .adIconViewId(R.id.icon)
                            .mediaViewId(R.id.video)
                            .titleId(R.id.mainText)
                            .callToActionId(R.id.cta)
                            .build();

                    FlurryViewBinder flurryViewBinder = new FlurryViewBinder.Builder(viewBinderGooglePlayThumbnailAd)
                            .videoViewId(R.id.native_ad_container)
                            .build();

                    // Create the MoPub static and video renderers
                    MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinderGooglePlayThumbnailAd);
                    MoPubVideoNativeAdRenderer moPubVideoNativeAdRenderer = new MoPubVideoNativeAdRenderer(videoBinder);

                    mStreamAdPlacer = new MoPubStreamAdPlacer(TabsActivity.this, adPositioning);

                    // Register each of the ad renderer that your application supports
                    mStreamAdPlacer.registerAdRenderer(moPubStaticNativeAdRenderer);
                    mStreamAdPlacer.registerAdRenderer(moPubVideoNativeAdRenderer);
                    mStreamAdPlacer.registerAdRenderer(new FacebookAdRenderer(fbViewBinder));
                    mStreamAdPlacer.registerAdRenderer(new GooglePlayServicesAdRenderer(viewBinderGooglePlayThumbnailAd));
                    mStreamAdPlacer.registerAdRenderer(new FlurryNativeAdRenderer(flurryViewBinder));

                    // Register a listener to called when an ad is loaded. You may need to calculate
                    // the ad positions again as positions may change due to ads being inserted into the stream
                    mStreamAdPlacer.setAdLoadedListener(new MoPubNativeAdLoadedListener() {
                        @Override
                        public void onAdLoaded(int position) {

                            try {
                                // A loaded or removed ad only redraws the list. Row positions were
                                // already fixed by setAdPositionsInTabsArray, so tabsArray is left
                                // as it is.
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }

                        @Override
                        public void onAdRemoved(int position) {

                            try {
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });


                    // The item count includes the placeholder rows, so it equals the number of
                    // rows the adapter draws.
                    mStreamAdPlacer.setItemCount(tabsArray.size());

                    // The adapter gets the placer and the shared adsPositionsSet, so it knows
                    // which rows are ad rows.
                    adapter = new TabListAdapter(TabsActivity.this, tabsArray, mStreamAdPlacer, adsPositionsSet);
                    ((ListView) listview).setAdapter(adapter);
                    listview.setOnItemClickListener(TabsActivity.this);

                    // loadAds is called only after the adapter exists, because the load listener
                    // calls adapter.notifyDataSetChanged.
                    mStreamAdPlacer.loadAds(getResources().getString(R.string.mopub_tabs_native_ad_unit),
                            mRequestParameters);
                }

            } else {

                if (DMApplication.isPremium()) {

                }

                // Premium users get the same swipe handling. adsPositionsSet stays empty for them,
                // so every row can be dismissed.
                touchListener = new SwipeDismissListViewTouchListener((ListView) listview, new SwipeDismissListViewTouchListener.DismissCallbacks() {
                    @Override
                    public boolean canDismiss(int position) {

                        if (adsPositionsSet.contains(position)) {
                            // Ad is visible cannot dismiss of course
                            return false;
                        } else {
                            // Assumed is not an ad, proceed with delete
                            return true;
                        }

                    }

                    @Override
                    public void onDismiss(ListView listview, int[] reverseSortedPositions) {
                        if (TabsManager.getTabs().size() > 1) {
                            if (tabsArray != null) {
                                Tab currentTab = tabsArray.get(reverseSortedPositions[0]);
                                deleteItem(currentTab);
                            } else {
                                Tab currentTab = TabsManager.getTabs().get(reverseSortedPositions[0]);
                                deleteItem(currentTab);
                            }

                        }

                    }
                });

                if (TabsManager.getTabs().size() == 1) {
                    listview.setOnTouchListener(null);
                    listview.setOnScrollListener(null);
                } else {
                    listview.setOnTouchListener(touchListener);
                    listview.setOnScrollListener(touchListener.makeScrollListener());
                }

                // tabsArray is a plain copy of TabsManager's tabs, so row indexes and tab indexes
                // are the same.
                tabsArray = new ArrayList<Tab>();
                for (int i = 0; i < TabsManager.getTabs().size(); i++) {
                    tabsArray.add(i, TabsManager.getTabs().get(i));

                }

                adapter = new TabListAdapter(this, tabsArray, null, adsPositionsSet);
                ((ListView) listview).setAdapter(adapter);
                listview.setOnItemClickListener(this);
            }


            // The banner view is created and attached here, but its ad request is made in
            // onResume, which checks isBannerViewEnabled.
            bannerView = (LinearLayout)findViewById(R.id.bannerView);
            if (!DMApplication.isPremium()) {

                adView = new PublisherAdView(this);
                adView.setAdSizes(AdSize.BANNER);
                adView.setAdUnitId(getResources().getString(R.string.DPB_android_tabsViewBanner));

                bannerView.addView(adView);
                isBannerViewEnabled = true;

            } else {
                if (DMApplication.isPremium()) {

                }
                bannerView.setVisibility(View.GONE);
            }

            // The phone layout sets up the counter, the tap on the tabs layout, the add button and
            // the receiver after the list and ads are built.
            tabsCounter = (TextView)findViewById(R.id.tabsCounter);

        findViewById(R.id.tabsLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        addTabButton = (ImageView)findViewById(R.id.addTabButton);
        addTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((DMApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("tabs_activity")
                        .setAction("new_tab")
                        .setLabel("" + TabsManager.getTabs().size())
                        .build());

                // Asks for a new tab by broadcast and closes this screen. The tracking label holds
                // the tab count from before the new tab.
                Intent intent = new Intent("addNewTabReceiver");
                sendBroadcast(intent);
                finish();
            }
        });

        registerReceiver(newImagePreviewReceiver, new IntentFilter("imagePreviewTab"));

            tabsCounter.setText("" + TabsManager.getTabs().size());

        }
    }

    /* (non-Javadoc)
     * @see com.zalnorio.utils.SessionActivity#onDestroy()
     */
    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreate. The placer's ads are cleared before it is
        // destroyed, and the field is set to null so later code sees no placer; the cached ad view
        // is dropped as well.
        unregisterReceiver(newImagePreviewReceiver);
        if(adView != null) {
            adView.destroy();
        }

        if(mStreamAdPlacer != null) {
            mStreamAdPlacer.clearAds();
            mStreamAdPlacer.destroy();
            mStreamAdPlacer = null;
        }

        if(cacheAds != null) {
            cacheAds.clear();
        }

        super.onDestroy();
    }

    /* (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // On phones the position is a row of tabsArray, placeholder rows included. On tablets
        // tabsArray is null, so the position indexes TabsManager's tabs directly.
        if (tabsArray != null) {

            Tab tabClick = tabsArray.get(position);

            if (tabClick != null) {
                clickOnItem(tabClick);
            }
        } else {
            clickOnItem(TabsManager.getTabs().get(position));
        }

    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        if(adView != null) {
            // The banner is paused with the activity; onResume makes a fresh request for it.
            adView.pause();
        }
    }

    /* (non-Javadoc)
     * @see com.zalnorio.utils.SessionActivity#onResume()
     */
    @Override
    protected void onResume() {



        // "passcodeLock" is read again on every resume, so a change to it takes effect the next
        // time this screen resumes. When it is on, SessionActivity gets a CheckPasscodeActivity;
        // when it is off, it gets null.
        SharedPreferences preferences = getSharedPreferences("dm_preferences", MODE_PRIVATE);
        boolean isPasscodeEnable = preferences.getBoolean("passcodeLock", false);
        if (isPasscodeEnable) {
            setLoginActivity(new CheckPasscodeActivity());
        } else {
            setLoginActivity(null);
        }

        // A new banner request is made on every resume when the banner is enabled. All of the
        // listener's callbacks are empty.
        if(isBannerViewEnabled) {

            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                }

            });
        }

        // super.onResume is called last, after the login activity has been set.
        super.onResume();
    }

    /**
     * Rebuilds tabsArray from TabsManager and inserts one shared placeholder Tab at each ad row,
     * recording each such row in adsPositionsSet. When fixedAdPositions is null, as for premium
     * users, the result is a plain copy of the tabs. Callers must update the placer's item count
     * and the adapter afterwards.
     */
    public void setAdPositionsInTabsArray() {

        tabsArray.clear();
        adsPositionsSet.clear();

        for (int i = 0; i < TabsManager.getTabs().size(); i++) {
            tabsArray.add(i, TabsManager.getTabs().get(i));

        }

        if (fixedAdPositions != null) {
            // Check condition that fixed ad positions length > 0
            if (fixedAdPositions.length > 0) {

                // Check condition that existing tabs list size > lowest list position
                if (TabsManager.getTabs().size() > fixedAdPositions[0]) {

                    // The same placeholder instance fills every ad row. The rows are told apart by
                    // adsPositionsSet, not by the object.
                    Tab tabAdEmpty = new Tab();

                    // Add ad empty views with fixed positions in tabs array
                    for (int i = 0; i < fixedAdPositions.length; i++) {


                        // Each insert shifts the later rows down by one, and the positions are
                        // indexes in the final list, so inserting in ascending order puts each ad
                        // exactly at its index. Example with 5 tabs: inserting at 0 and then at 3
                        // gives [ad, t0, t1, ad, t2, t3, t4]. A position past the current end is
                        // skipped.
                        if (tabsArray.size() > fixedAdPositions[i]) {
                            tabsArray.add(fixedAdPositions[i], tabAdEmpty);

                            adsPositionsSet.add(fixedAdPositions[i]);

                        }

                    }

                    int maxRange = fixedAdPositions[fixedAdPositions.length-1];

                    // Add ad empty views with repeating positions in tabs array
                    if (repeatAdPosition > 0) {

                        // The counter advances once per j from maxRange up to the tab count. Each
                        // time it reaches repeatAdPosition - 1, an ad is inserted at
                        // nextAdPosition, but only if the list is long enough there; the next slot
                        // is then repeatAdPosition further on. Continuing the 5-tab example:
                        // maxRange is 3 and nextAdPosition is 6. At j=4 the counter reaches 2, so
                        // an ad is inserted at row 6, giving ads at rows 0, 3 and 6 in a list of 8
                        // rows.
                        int nextAdPosition = maxRange + repeatAdPosition;
                        int partialFreqToRepeatAd = 0;
                        for (int j = maxRange ; j <= TabsManager.getTabs().size() ; j++) {

                            partialFreqToRepeatAd++;
                            if (partialFreqToRepeatAd == (repeatAdPosition - 1)) {
                                // Insert ad in repeating position
                                if (tabsArray.size() > nextAdPosition) {
                                    adsPositionsSet.add(nextAdPosition);

                                    tabsArray.add(nextAdPosition, tabAdEmpty);
                                    nextAdPosition = nextAdPosition + repeatAdPosition;
                                    partialFreqToRepeatAd = 0;
                                }
                            }
                        }
                    }
                }
            }
        }
    }


}
