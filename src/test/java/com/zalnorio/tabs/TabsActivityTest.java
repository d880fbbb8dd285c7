/*
 * Drives the tab switcher TabsActivity under Robolectric against the static tab list in
 * TabsManager. Each test appends its own tabs to that list, builds the activity, and checks
 * several outputs: the rows of android.R.id.list (where the free version mixes ad slots in among
 * tabs), the counter text, tabs saved as a JSON array under "tabs" in dm_preferences, broadcasts
 * and tracker hits. Helpers turn an adapter position into the visible child for clicks and swipes.
 * They also advance the main looper so that posted work and animations finish before anything is
 * asserted.
 */
package com.zalnorio.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.zalnorio.DMApplication;
import com.zalnorio.R;
import com.zalnorio.views.CheckPasscodeActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TabsActivityTest {

    /**
     * The tabs this test created, in creation order, so expected rows can be named by index even
     * after those tabs leave TabsManager's list.
     */
    private final ArrayList<Tab> tabs = new ArrayList<Tab>();

    /**
     * Tabs go into TabsManager before the activity is built, because setup runs onCreate through
     * onResume, where the switcher fills its list; idle(0) then runs work posted during start-up.
     */
    private ActivityController<TabsActivity> openTabsAndStart(int count) {
        for (int i = 0; i < count; i++) {
            tabs.add(new Tab("Tab " + i, "https://example.org/" + i));
        }
        TabsManager.getTabs().addAll(tabs);
        ActivityController<TabsActivity> controller = Robolectric.buildActivity(TabsActivity.class).setup();
        idle(0);
        return controller;
    }

    /**
     * Advances the main looper's clock by the given time and runs whatever falls due. 0 runs only
     * what is already due; 1000 gives close and swipe animations time to end.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("dm_preferences", 0);
    }

    /**
     * Length of the saved JSON array, or 0 when nothing has been saved, since "[]" is the default.
     */
    private static int savedTabs() throws Exception {
        return new JSONArray(preferences().getString("tabs", "[]")).length();
    }

    /**
     * Last hit recorded by the application's tracker; the get throws if no hit has been sent.
     */
    private static Map<String, String> lastHit(Activity activity) {
        List<Map<String, String>> hits = ((DMApplication) activity.getApplication()).getTracker().getSentHits();
        return hits.get(hits.size() - 1);
    }

    /** Positions of the list that show no open tab (ad slots). */
    private static List<Integer> slots(Adapter adapter) {
        List<Integer> slots = new ArrayList<Integer>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // contains goes by Tab.equals, so any row item that is not in TabsManager's current
            // list counts as a slot.
            if (!TabsManager.getTabs().contains(adapter.getItem(i))) {
                slots.add(i);
            }
        }
        return slots;
    }

    private static String counter(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tabsCounter)).getText().toString();
    }

    private static void clickClose(AbsListView list, int position) {
        // getChildAt counts only the children on screen, so the adapter position is shifted by the
        // first visible position; for example, position 2 with row 0 at the top is child 2.
        list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.closeTabButton).performClick();
        idle(1000);
    }

    private static void swipe(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The gesture runs along the vertical middle of the row, so every event lands on that row.
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Seven moves of 40 px, from x=40 to x=280 and 40 ms apart in event time, then the lift at
        // 300 ms: a 270 px horizontal drag starting at x=10.
        for (int x = 40; x <= 280; x += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, 280, y, 0));
        idle(1000);
    }

    @Test
    public void showsTabsWithAdSlotsAndBannerOnPhone() {
        TabsActivity activity = openTabsAndStart(5).get();
        ListView list = activity.findViewById(android.R.id.list);
        // Five tabs give eight rows: slots at 0, 3 and 6 and tabs at 1, 2, 4, 5 and 7, so
        // tabs.get(2) sits at row 4.
        assertEquals(8, list.getAdapter().getCount());
        assertEquals(List.of(0, 3, 6), slots(list.getAdapter()));
        assertSame(tabs.get(2), list.getAdapter().getItem(4));
        assertEquals("5", counter(activity));
        LinearLayout bannerView = activity.findViewById(R.id.bannerView);
        assertEquals(View.VISIBLE, bannerView.getVisibility());
        assertTrue(bannerView.getChildAt(0) instanceof PublisherAdView);
        // No passcode is set, so nothing is started on top of the switcher.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Ad slots: fixed at 0 and 3, then every 3rd row while the list is long enough.
        for (int i = 5; i < 10; i++) {
            TabsManager.getTabs().add(new Tab("Tab " + i, ""));
        }
        // The test calls this after each change to the shared list so the slots are rebuilt.
        activity.setAdPositionsInTabsArray();
        // Ten tabs plus five slots make 15 rows. In each case here, a slot at a multiple of 3
        // appears only when a tab follows it, so row 15 is not a slot.
        assertEquals(List.of(0, 3, 6, 9, 12), slots(list.getAdapter()));
        assertEquals(15, list.getAdapter().getCount());
        // Removing indexes 3 to 9 leaves three tabs, so the rows are slot, tab, tab, slot, tab and
        // row 6 is dropped.
        TabsManager.getTabs().subList(3, 10).clear();
        activity.setAdPositionsInTabsArray();
        assertEquals(List.of(0, 3), slots(list.getAdapter()));
        // With one tab left, the rows are only slot 0 and the tab at row 1.
        TabsManager.getTabs().subList(1, 3).clear();
        activity.setAdPositionsInTabsArray();
        assertEquals(List.of(0), slots(list.getAdapter()));
    }

    @Test
    public void premiumShowsOnlyTabsAndNoBanner() {
        // Confirms the app starts out free. The purchase token is then written with commit, so it
        // is stored before the activity reads it.
        assertFalse(DMApplication.isPremium());
        preferences().edit().putString("premiumPurchaseToken", "test-order-1").commit();
        TabsActivity activity = openTabsAndStart(3).get();
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(List.of(), slots(list.getAdapter()));
        assertEquals(View.GONE, activity.findViewById(R.id.bannerView).getVisibility());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletShowsGridAndClosesTab() throws Exception {
        // With the sw600dp qualifier the same id holds a GridView, and three tabs give three
        // cells, so this grid has no ad slots.
        TabsActivity activity = openTabsAndStart(3).get();
        GridView grid = activity.findViewById(android.R.id.list);
        assertEquals(3, grid.getAdapter().getCount());
        // Cell 1 is tabs.get(1); closing it updates the list, the counter and the saved array
        // together.
        clickClose(grid, 1);
        assertEquals(List.of(tabs.get(0), tabs.get(2)), TabsManager.getTabs());
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("2", counter(activity));
        assertEquals(2, savedTabs());
    }

    @Test
    public void pickTabReturnsIt() {
        TabsActivity activity = openTabsAndStart(5).get();
        ListView list = activity.findViewById(android.R.id.list);
        // Row 4 holds tabs.get(2), as in the phone layout test.
        list.performItemClick(list.getChildAt(4), 4, 4);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The same Tab instance comes back in the result, and it becomes the current tab before
        // the activity finishes.
        assertSame(tabs.get(2), shadowOf(activity).getResultIntent().getSerializableExtra("tab"));
        assertSame(tabs.get(2), TabsManager.getCurrentTab());
        assertTrue(activity.isFinishing());
        assertEquals("tap_on_tab", lastHit(activity).get("action"));
    }

    @Test
    public void closeTabBySwipeOrButton() throws Exception {
        TabsActivity activity = openTabsAndStart(5).get();
        ListView list = activity.findViewById(android.R.id.list);

        // Row 2 is tabs.get(1), with the slot at 0. After closing, four tabs give slots 0 and 3,
        // and tabs.get(2) moves up to row 2.
        clickClose(list, 2);
        assertFalse(TabsManager.getTabs().contains(tabs.get(1)));
        assertEquals("4", counter(activity));
        assertEquals(4, savedTabs());
        assertEquals(List.of(0, 3), slots(list.getAdapter()));
        assertSame(tabs.get(2), list.getAdapter().getItem(2));
        // The first broadcast sent is the deletion notice, which carries the closed tab.
        Intent deleted = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals("deleteTabItem", deleted.getAction());
        assertSame(tabs.get(1), deleted.getSerializableExtra("tab"));
        assertEquals("delete_tab", lastHit(activity).get("action"));

        // Row 1 is now tabs.get(0), and a swipe removes it just as the close button does.
        swipe(list, 1);
        assertFalse(TabsManager.getTabs().contains(tabs.get(0)));
        assertEquals("3", counter(activity));
        assertEquals(3, savedTabs());

        // In private mode the tabs are not written.
        preferences().edit().putBoolean("privateMode", true).commit();
        // With private mode on, row 1 (tabs.get(2)) leaves the list, but the saved array keeps its
        // three entries.
        swipe(list, 1);
        assertFalse(TabsManager.getTabs().contains(tabs.get(2)));
        assertEquals(3, savedTabs());

        // With one tab left, swiping is off.
        clickClose(list, 1);
        // Closing row 1 (tabs.get(3)) leaves only tabs.get(4), and the list then has no touch
        // listener for swipes.
        assertEquals(List.of(tabs.get(4)), TabsManager.getTabs());
        assertNull(shadowOf(list).getOnTouchListener());
    }

    @Test
    public void newTabIsOpenedByTheAppAndOutlivesRestart() throws Exception {
        TabsActivity activity = openTabsAndStart(2).get();
        // The switcher finishes at once; the tab count is checked only after idle(0) lets posted
        // work run.
        activity.findViewById(R.id.addTabButton).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("new_tab", lastHit(activity).get("action"));
        // The label is "2", matching the two tabs open at the click.
        assertEquals("2", lastHit(activity).get("label"));
        idle(0);
        assertEquals(3, TabsManager.getTabs().size());
        assertSame(TabsManager.getTabs().get(2), TabsManager.getCurrentTab());

        // Reloading must leave the same three tabs rather than add duplicates.
        TabsManager.loadTabsFromPreferences(activity);
        assertEquals(3, TabsManager.getTabs().size());
        assertEquals("Tab 1", TabsManager.getTabs().get(1).getTitle());
        assertEquals("https://example.org/1", TabsManager.getTabs().get(1).getUrl());

        preferences().edit().putBoolean("privateMode", true).commit();
        // The broadcast still adds a fourth tab after finish was called, and with private mode on
        // the saved array keeps three entries.
        activity.sendBroadcast(new Intent("addNewTabReceiver"));
        idle(0);
        assertEquals(4, TabsManager.getTabs().size());
        assertEquals(3, savedTabs());
    }

    @Test
    public void backLeavesSwitcher() {
        TabsActivity activity = openTabsAndStart(2).get();
        // A click on the switcher's layout closes it, and in a second instance so does a click on
        // the layout's first child.
        activity.findViewById(R.id.tabsLayout).performClick();
        assertTrue(activity.isFinishing());

        // This second activity is built with the tabs still held in TabsManager from above.
        TabsActivity other = Robolectric.buildActivity(TabsActivity.class).setup().get();
        ((ViewGroup) other.findViewById(R.id.tabsLayout)).getChildAt(0).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void previewBroadcastRefreshesRows() {
        TabsActivity activity = openTabsAndStart(2).get();
        final int[] changes = {0};
        ((ListView) activity.findViewById(android.R.id.list)).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // The image preview broadcast must cause exactly one data-set change on the adapter.
        activity.sendBroadcast(new Intent("imagePreviewTab"));
        idle(0);
        assertEquals(1, changes[0]);
    }

    @Test
    public void passcodeLockAsksForStoredPasscode() {
        // Written with commit before start-up, so the switcher sees the lock setting on its first
        // resume.
        preferences().edit().putBoolean("passcodeLock", true).putString("passcode", "1234").commit();
        ActivityController<TabsActivity> controller = openTabsAndStart(2);
        // getNextStartedActivity removes the intent it returns, so later null checks see only
        // starts made after this point.
        Intent lockIntent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(CheckPasscodeActivity.class.getName(), lockIntent.getComponent().getClassName());
        // The lock screen covers the switcher.
        controller.pause().saveInstanceState(new Bundle()).stop();

        CheckPasscodeActivity lock = Robolectric.buildActivity(CheckPasscodeActivity.class, lockIntent).setup().get();
        EditText input = lock.findViewById(R.id.passcodeInput);
        // A wrong code followed by back leaves the lock screen open; entering the stored 1234
        // finishes it.
        input.setText("0000");
        lock.findViewById(R.id.passcodeOkButton).performClick();
        lock.onBackPressed();
        assertFalse(lock.isFinishing());
        input.setText("1234");
        lock.findViewById(R.id.passcodeOkButton).performClick();
        assertTrue(lock.isFinishing());

        // Coming back from the lock screen does not start another lock.
        controller.restart().resume();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // Back from the background, the lock asks again.
        controller.pause().saveInstanceState(new Bundle()).stop().restart().resume();
        // After a full pause, stop, restart and resume round trip, the lock is started again.
        assertNotNull(shadowOf(controller.get()).getNextStartedActivity());
        // Turning the device recreates the switcher with its tabs.
        controller.recreate();
        // After recreate the switcher rebuilds from TabsManager, where two tabs plus slot 0 give
        // three rows.
        assertEquals(3, ((ListView) controller.get().findViewById(android.R.id.list)).getAdapter().getCount());
        assertEquals("2", counter(controller.get()));
    }

    @Test
    public void destroyReleasesAdsAndReceiver() throws Exception {
        ActivityController<TabsActivity> controller = openTabsAndStart(2);
        // The private field is read by reflection, so renaming it makes getDeclaredField throw
        // NoSuchFieldException.
        Field placer = TabsActivity.class.getDeclaredField("mStreamAdPlacer");
        placer.setAccessible(true);
        assertNotNull(placer.get(controller.get()));
        Application application = controller.get().getApplication();
        // The receiver is registered on the application, so the check goes through the
        // application's shadow.
        assertTrue(shadowOf(application).hasReceiverForIntent(new Intent("imagePreviewTab")));
        controller.pause().stop().destroy();
        // destroy must both clear the ad placer and unregister the receiver.
        assertNull(placer.get(controller.get()));
        assertFalse(shadowOf(application).hasReceiverForIntent(new Intent("imagePreviewTab")));
    }
}
