/*
 * Chooses one icon from a collection by the kind of resource it has. filterIcons keeps icons with
 * a static resource. If none has one, it keeps icons with an iFrame resource when any exists, and
 * otherwise icons with an HTML resource. pick returns the first kept icon in iteration order, or
 * null.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Selects an {@link Icon} instance, preferring static resources, then iFrame, then HTML resources.
 */
@Keep
public class IconPicker implements Icon.Picker {


    private static Collection<Icon> filterIcons(@NonNull Collection<Icon> icons) {

        // try the selection by prioritizing the static
        Collection<Icon> selectable = new ArrayList<>();
        boolean hasIFrameCandidates = false;
        for (Icon icon : icons) {

            if (icon.remoteResource.staticResource != null) {
                selectable.add(icon);
                continue;
            }

            if (!TextUtils.isEmpty(icon.remoteResource.iFrameResource)) {
                // This is recorded only for icons without a static resource, which is enough
                // because the fallback pass runs only when no icon has one.
                hasIFrameCandidates = true;
            }
        }

        // try with iFrame if any exists, otherwise with HTML
        if (selectable.isEmpty()) {
            for (Icon icon : icons) {
                // For example, if A has only HTML and B only an iFrame, there is no static
                // resource and hasIFrameCandidates is true, so only B is kept and A is excluded
                // despite its HTML.
                String resource = hasIFrameCandidates
                        ? icon.remoteResource.iFrameResource
                        : icon.remoteResource.htmlResource;
                if (!TextUtils.isEmpty(resource)) {
                    selectable.add(icon);
                }
            }
        }

        return selectable;
    }


    @Nullable
    @Override
    public Icon pick(@NonNull Collection<Icon> icons) {
        if (icons.isEmpty()) {
            return null;
        }

        Collection<Icon> selectable = filterIcons(icons);
        if (selectable.isEmpty()) {
            return null;
        }

        // The input collection's iteration order decides which of several kept icons is returned.
        return selectable.iterator().next();
    }

}
