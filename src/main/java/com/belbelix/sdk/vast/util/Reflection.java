package com.belbelix.sdk.vast.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.reflect.InvocationTargetException;

/**
 * The SDK's reflection helpers in the untyped form the optional player backends call them:
 * instances are built without a base class and method parameters are given as plain objects.
 */
public class Reflection extends com.belbelix.sdk.utils.Reflection {

  @NonNull
  public static Object instantiateClassWithEmptyConstructor(@NonNull String className) throws
          ClassNotFoundException, InvocationTargetException, NoSuchMethodException, InstantiationException,
          IllegalAccessException {
    return instantiateClassWithEmptyConstructor(className, Object.class);
  }

  @NonNull
  public static Object instantiateClassWithConstructor(@NonNull String className,
                                                       @NonNull Class[] parameterTypes,
                                                       @NonNull Object[] arguments) throws
          ClassNotFoundException, InvocationTargetException, NoSuchMethodException, InstantiationException,
          IllegalAccessException {
    return instantiateClassWithConstructor(className, Object.class, parameterTypes, arguments);
  }

  /**
   * A method call whose parameter types are only known at run time.
   */
  public static class MethodBuilder {

    @NonNull
    private final com.belbelix.sdk.utils.Reflection.MethodBuilder builder;

    public MethodBuilder(@Nullable Object instance, @NonNull String methodName) {
      builder = new com.belbelix.sdk.utils.Reflection.MethodBuilder(instance, methodName);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public MethodBuilder addParam(@NonNull Class<?> clazz, @Nullable Object instance) {
      builder.addParam((Class<Object>) clazz, instance);
      return this;
    }

    @NonNull
    public MethodBuilder setStatic(@Nullable Class<?> clazz) {
      builder.setStatic(clazz);
      return this;
    }

    @Nullable
    public Object execute() throws Exception {
      return builder.execute();
    }
  }
}
