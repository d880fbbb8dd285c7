/*
 * Contract for a native mediation adapter on top of MediationAdapter. It exposes the assets, which
 * may be null, and takes the views whose clicks and impressions are tracked until unregisterViews.
 */
package com.belbelix.sdk.nativeassets;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.nativeassets.model.NativeAssets;

import java.util.Collection;

public interface NativeAssetsMediationAdapter extends MediationAdapter {

    @Nullable
    NativeAssets getNativeAssets();

    void performClick();

    void registerClick();

    void registerImpression();

    void registerAdChoiceViewForClick(@NonNull View adChoiceView);

    void registerViewForImpression(@NonNull View view);

    void registerViewsForClick(@NonNull Collection<View> views);

    void unregisterViews();
}
