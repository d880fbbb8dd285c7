/*
 * Creates a Reflection.MethodBuilder for the given instance and method name, passing a null
 * instance through as it is.
 */
package com.belbelix.sdk.mraid.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.utils.Reflection;

public final class ReflectionMethodBuilderFactory {

    private ReflectionMethodBuilderFactory() {
    }

    @NonNull
    public static Reflection.MethodBuilder create(@Nullable Object instance, @NonNull String methodName) {
        return new Reflection.MethodBuilder(instance, methodName);
    }
}
