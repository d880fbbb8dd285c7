/*
 * Runs the same placement check for RecyclerView. StreamAdRecyclerAdapter wraps a ten-row adapter
 * and inserts ads at 2 and 5 after loading from the stub server. It maps positions back to the
 * inner adapter and forwards the inner adapter's change notifications with positions shifted past
 * the ads.
 */
package com.belbelix.sdk.nativead.recyclerview;

import static com.belbelix.sdk.AdTestSupport.IN_FEED_SETTINGS;
import static com.belbelix.sdk.AdTestSupport.NATIVE_COMMANDS;
import static com.belbelix.sdk.AdTestSupport.startServer;
import static com.belbelix.sdk.AdTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbelix.sdk.nativead.NativeAdView;
import com.belbelix.sdk.nativead.json2view.DynamicNativeAdView;
import com.belbelix.stub.AdServerStub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StreamAdRecyclerAdapterTest {

    /**
     * Ten TextView rows labelled with their own position. It holds no data, so the test sends
     * change notifications by hand.
     */
    private static class ItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // ViewHolder is abstract, so an empty anonymous subclass is enough here.
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("item " + position);
        }

        @Override
        public int getItemCount() {
            return 10;
        }
    }

    @Test
    public void placesAdsInRecyclerViewWhereHandshakeSays() throws Exception {
        AdServerStub server = startServer(NATIVE_COMMANDS, IN_FEED_SETTINGS);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(recyclerView);

        ItemsAdapter items = new ItemsAdapter();
        StreamAdRecyclerAdapter adapter = new StreamAdRecyclerAdapter.Builder()
                .setAdapter(items)
                .setAdUnitId("native-recycler-unit")
                .setViewBuilder(DynamicNativeAdView.BUILDER)
                .build(activity);
        recyclerView.setAdapter(adapter);
        adapter.loadAd();
        // Besides the count, the wait requires row 5 to be bound and no layout to be pending, so
        // findViewHolderForAdapterPosition returns laid-out rows.
        waitUntil(() -> adapter.getItemCount() == 12 && recyclerView.findViewHolderForAdapterPosition(5) != null
                && !recyclerView.isLayoutRequested());

        assertEquals(12, adapter.getItemCount());
        // Both ad positions report the same view type, -98, which differs from the inner rows'
        // type.
        assertEquals(-98, adapter.getItemViewType(2));
        assertEquals(-98, adapter.getItemViewType(5));
        assertTrue(recyclerView.findViewHolderForAdapterPosition(2).itemView instanceof NativeAdView);
        TextView row = (TextView) recyclerView.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("item 2", row.getText().toString());
        // Wrapped position 10 has two ads before it, so it maps to inner row 10 - 2 = 8.
        assertEquals(8, adapter.getOriginalPosition(10));

        // a move reaches the list at the rows' own positions; one across an ad refreshes all
        List<String> moves = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                moves.add("changed");
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                moves.add(fromPosition + ">" + toPosition);
            }
        });
        // Inner rows 3 and 2 sit at wrapped 4 and 3, both between the ads, so the move arrives as
        // "4>3". Inner row 4 sits at wrapped 6, past the ad at 5, so the second move comes through
        // as a full "changed".
        items.notifyItemMoved(3, 2);
        items.notifyItemMoved(3, 4);
        assertEquals(Arrays.asList("4>3", "changed"), moves);

        // The adapter is destroyed before its server stops.
        adapter.destroy();
        server.stop();
    }
}
