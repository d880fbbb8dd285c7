/*
 * Collects width, height and gravity through chained setters and turns them into a
 * FrameLayout.LayoutParams; width and height must be set before build, while gravity is applied
 * only when given.
 */
package com.belbelix.sdk.vast.player.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;

public class FrameLayoutParams {

    @Nullable
    private Integer height;
    @Nullable
    private Integer width;
    @Nullable
    private Integer gravity;

    /**
     * Throws IllegalArgumentException naming the first missing dimension, with width checked
     * before height.
     */
    @NonNull
    public FrameLayout.LayoutParams build() {
        if (width == null) {
            throw new IllegalArgumentException("width");
        }

        if (height == null) {
            throw new IllegalArgumentException("height");
        }

        final FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(width, height);

        // Note:
        // This property is not defined as default in LayoutParams.
        // If is null, or not defined, then its props will not be applied in constructor

        if (gravity != null) {
            params.gravity = gravity;
        }

        return params;
    }

    /**
     * Setters return this for chaining and accept null, which makes build fail for a dimension.
     */
    @NonNull
    public FrameLayoutParams setHeight(@Nullable final Integer height) {
        this.height = height;
        return this;
    }

    @NonNull
    public FrameLayoutParams setWidth(@Nullable final Integer width) {
        this.width = width;
        return this;
    }

    @NonNull
    public FrameLayoutParams setGravity(@Nullable final Integer gravity) {
        this.gravity = gravity;
        return this;
    }

}
