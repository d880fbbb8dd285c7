/*
 * Chooses one companion for display. It first narrows the candidates by resource kind, then picks
 * the one whose pixel area is nearest the screen area measured when the picker was created.
 */
package com.belbelix.sdk.vast.domain;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

/**
 * Default {@link Companion.Picker} implementation for picking {@link Companion} ads.
 * Picks the ad whose area is closest to the device screen area.
 * Prefers static resource instead of html or iframe resource.
 */

@Keep
public class CompanionAdPicker implements Companion.Picker
{

    private final int deviceArea;


    public CompanionAdPicker(@NonNull Context context)
    {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The display's pixel area at construction time; for example, 1080 by 1920 gives 2073600.
        deviceArea = displayMetrics.widthPixels * displayMetrics.heightPixels;
    }

    /**
     * Companions with a static resource are chosen first. Only when none exist is the set rebuilt,
     * from companions with a non-empty iframe resource if any has one, otherwise from those with a
     * non-empty HTML resource.
     */
    private static Collection<Companion> filterCompanions(@NonNull Collection<Companion> all)
    {
        Collection<Companion> withStaticResource = new ArrayList<>();
        boolean hasIFrame = false;
        for (Companion companion : all) {
            if (companion.remoteResource.staticResource != null) {
                withStaticResource.add(companion);
            } else if (!TextUtils.isEmpty(companion.remoteResource.iFrameResource)) {
                hasIFrame = true;
            }
        }
        if (withStaticResource.isEmpty()) {
            for (Companion companion : all) {
                String resource = hasIFrame
                        ? companion.remoteResource.iFrameResource
                        : companion.remoteResource.htmlResource;
                if (!TextUtils.isEmpty(resource)) {
                    withStaticResource.add(companion);
                }
            }
        }
        return withStaticResource;
    }

    @Nullable
    @Override
    public Companion pick(@NonNull Collection<Companion> companions)
    {
        if (!companions.isEmpty()) {
            final Collection<Companion> filteredCompanions = filterCompanions(companions);
            if (!filteredCompanions.isEmpty()) {
                return Collections.max(filteredCompanions, new Comparator<Companion>()
                {
                    @Override
                    public int compare(@NonNull Companion first, @NonNull Companion second)
                    {
                        final int firstDistance = Math.abs(first.width * first.height - deviceArea);
                        final int secondDistance = Math.abs(second.width * second.height - deviceArea);
                        // A smaller distance ranks higher, so Collections.max returns the closest
                        // area. With a 2073600 screen, 300x250 is 1998600 away and 728x90 is
                        // 2008080 away, so compare returns 9480 and 300x250 is picked.
                        return secondDistance - firstDistance;
                    }
                });
            }
        }
        // Null when the input is empty or no companion has a usable resource of the chosen kind.
        return null;
    }
}
