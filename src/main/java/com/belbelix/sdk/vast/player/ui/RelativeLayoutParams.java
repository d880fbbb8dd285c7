/*
 * Collects size, margins and RelativeLayout rules through chained setters and builds a
 * RelativeLayout.LayoutParams from them. Width and height are required. Rules without an anchor
 * are kept in a set, and rules with an anchor view are kept in a map keyed by rule; margins are
 * copied only when set.
 */
package com.belbelix.sdk.vast.player.ui;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RelativeLayoutParams {

    @Nullable
    private Set<Integer> rules;
    @Nullable
    private Map<Integer, Integer> subjects;
    @Nullable
    private Integer height;
    @Nullable
    private Integer width;
    @Nullable
    private Integer leftMargin;
    @Nullable
    private Integer topMargin;
    @Nullable
    private Integer bottomMargin;
    @Nullable
    private Integer rightMargin;

    /**
     * Throws IllegalArgumentException naming the first missing dimension, with width checked
     * before height.
     */
    @NonNull
    public RelativeLayout.LayoutParams build() {
        if (width == null) {
            throw new IllegalArgumentException("width");
        }

        if (height == null) {
            throw new IllegalArgumentException("height");
        }

        final RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(width, height);

        if (rules != null && !rules.isEmpty()) {
            for (final Integer rule : rules) {
                params.addRule(rule);
            }
        }

        // Anchored rules are applied after plain ones, so a rule added both ways ends with the
        // anchor value, since addRule(verb) fills the same slot as an anchor of TRUE.
        if (subjects != null && !subjects.isEmpty()) {
            for (final Map.Entry<Integer, Integer> subject : subjects.entrySet()) {
                params.addRule(subject.getKey(), subject.getValue());
            }
        }

        // Note:
        // These properties are not defined as default in LayoutParams.
        // If is null, or not defined, then its props will not be applied in constructor

        if (leftMargin != null) {
            params.leftMargin = leftMargin;
        }

        if (rightMargin != null) {
            params.rightMargin = rightMargin;
        }

        if (topMargin != null) {
            params.topMargin = topMargin;
        }

        if (bottomMargin != null) {
            params.bottomMargin = bottomMargin;
        }

        return params;
    }

    @NonNull
    public RelativeLayoutParams addRule(@Nullable final Integer rule) {
        if (rules == null) {
            this.rules = new HashSet<>();
        }

        rules.add(rule);

        return this;
    }

    @SuppressLint("UseSparseArrays")
    @NonNull
    public RelativeLayoutParams addRule(@Nullable final Integer rule, final int subject) {
        if (subjects == null) {
            subjects = new HashMap<>();
        }

        subjects.put(rule, subject);

        return this;
    }

    /**
     * Passing null clears the dimension and makes build throw.
     */
    @NonNull
    public RelativeLayoutParams setHeight(@Nullable final Integer height) {
        this.height = height;
        return this;
    }

    @NonNull
    public RelativeLayoutParams setWidth(@Nullable Integer width) {
        this.width = width;
        return this;
    }

    @NonNull
    public RelativeLayoutParams setLeftMargin(@Nullable final Integer leftMargin) {
        this.leftMargin = leftMargin;
        return this;
    }

    @NonNull
    public RelativeLayoutParams setTopMargin(@Nullable final Integer topMargin) {
        this.topMargin = topMargin;
        return this;
    }

    @NonNull
    public RelativeLayoutParams setBottomMargin(@Nullable final Integer bottomMargin) {
        this.bottomMargin = bottomMargin;
        return this;
    }

    @NonNull
    public RelativeLayoutParams setRightMargin(@Nullable final Integer rightMargin) {
        this.rightMargin = rightMargin;
        return this;
    }

}
