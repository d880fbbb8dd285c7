package com.belbelix.sdk.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Reflection helpers. Lookups here take exact names and types, and failures surface as the
 * standard reflection exceptions.
 */
public class Reflection {

  /**
   * A builder pattern class for executing method on built classes
   */
  public static class MethodBuilder {

    @NonNull
    private final List<Class<?>> parameterClasses;
    @NonNull
    private final List<Object> parameters;
    @NonNull
    private final String methodName;
    @Nullable
    private final Object instance;
    @Nullable
    private Class<?> clazz;
    private boolean isAccessible;
    private boolean isStatic;

    public MethodBuilder(@Nullable Object instance, @NonNull String methodName) {
      this.instance = instance;
      this.methodName = methodName;
      parameterClasses = new ArrayList<>();
      parameters = new ArrayList<>();
      clazz = instance != null ? instance.getClass() : null;
    }

    /**
     * Adds a method parameter to the method to be executed
     *
     * @param clazz    the class type of the parameter to be added
     * @param instance the value to be set on the field
     * @param <T>      the class type
     * @return this {@link MethodBuilder} instance for piping calls for adding parameters
     */
    @NonNull
    public <T> MethodBuilder addParam(@NonNull Class<T> clazz, @Nullable T instance) {
      parameterClasses.add(clazz);
      parameters.add(instance);

      return this;
    }

    /**
     * Calls the method giving the access to the parameters specified in {@link #addParam(Class, Object)},
     * including the value of <code>this</code> instance
     *
     * @return an object representing the object returned by the executed method
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     * @see java.lang.reflect.Method#invoke(Object, Object[])
     * @see {@link java.lang.reflect.Method}
     */
    @NonNull
    public Object execute() throws Exception {
      // A zero-length array makes toArray allocate a correctly sized Class[] from the parameter
      // types added so far.
      final Class[] paramClasses = new Class[parameterClasses.size()];
      // getDeclaredMethod matches parameter types exactly. The classes passed to addParam must be
      // the declared parameter types, not subclasses of them. A null clazz, from a null instance
      // without setStatic, ends in NoSuchMethodException.
      final Method method = getDeclaredMethodWithTraversal(clazz, methodName, parameterClasses.toArray(paramClasses));
      if (isAccessible) {
        method.setAccessible(true);
      }
      final Object[] methodParams = parameters.toArray();
      // Static methods ignore the receiver, so null is passed. Otherwise the instance given to the
      // constructor is the receiver.
      return isStatic ? method.invoke(null, methodParams) : method.invoke(instance, methodParams);
    }

    /**
     * Sets this method as static
     *
     * @param clazz the class in which this static method is located
     * @return this {@link MethodBuilder} instance for piping calls for adding parameters
     */
    @NonNull
    public MethodBuilder setStatic(@Nullable Class<?> clazz) {
      // The lookup class is replaced, so the method is searched from this class rather than from
      // the instance's class.
      isStatic = true;
      this.clazz = clazz;
      return this;
    }

    /**
     * Sets this method as accessible
     *
     * @return this {@link MethodBuilder} instance for piping calls for adding parameters
     */
    @NonNull
    public MethodBuilder setAccessible() {
      isAccessible = true;
      return this;
    }
  }

  /**
   * Returns whether a class is found in the current classpath
   *
   * @param className fully qualified class name
   * @return true if class was found, false otherwise
   */
  public static boolean classFound(@NonNull String className) {
    boolean result;

    try {
      // Loading the class also initializes it, so its static initializers run here.
      Class.forName(className);
      result = true;
    } catch (ClassNotFoundException exception) {
      result = false;
    }

    return result;
  }

  /**
   * Returns a declared method by traversing the super classes
   *
   * @param targetClass    the class in where the method is located
   * @param methodName     the method name
   * @param parameterTypes the parameters types of the method
   * @return a declared method by traversing the super classes
   * @throws NoSuchMethodException
   * @see java.lang.Class#getDeclaredMethod(String, Class[])
   */
  @NonNull
  private static Method getDeclaredMethodWithTraversal(@Nullable Class<?> targetClass, @NonNull String methodName,
                                                       @Nullable Class<?>... parameterTypes) throws NoSuchMethodException {
    // Walks up from the given class, because getDeclaredMethod sees only methods declared directly
    // on that class, including private ones. Inherited ones are not included.
    Class<?> currentClass = targetClass;

    while (currentClass != null) {
      try {
        // The first match wins, so an override in a subclass is found before the superclass
        // version.
        return currentClass.getDeclaredMethod(methodName, parameterTypes);
      } catch (NoSuchMethodException e) {
        currentClass = currentClass.getSuperclass();
      }
    }

    // Reached when no class up to Object declares the method, or when targetClass is null.
    throw new NoSuchMethodException();
  }

  /**
   * Fetch a static field from the class
   *
   * @param className A full qualified class name
   * @param fieldName The field name
   * @return The value of the static field
   * @throws Exception
   */
  @Nullable
  public static Object getStaticField(@NonNull String className, @NonNull String fieldName) throws Exception {
    Class<?> clazz = Class.forName(className);
    // getField finds only public fields, including inherited ones. A non-public field throws
    // NoSuchFieldException.
    Field field = clazz.getField(fieldName);
    field.setAccessible(true);

    return field.get(null);
  }

  /**
   * Instantiates a class using reflection and returns a new instance
   *
   * @param className       the fully qualified name of the class
   * @param baseClass       the base class of the class which will be created
   * @param parameterTypes  an array of parameter types
   * @param arguments       an array of parameter values to be passed to the constructor
   * @param <T>             the subclass type of the class which will be instantiated
   * @return a new instance of a class
   * @throws ClassNotFoundException
   * @throws NoSuchMethodException
   * @throws IllegalAccessException
   * @throws InvocationTargetException
   * @throws InstantiationException
   */
  @NonNull
  public static <T> T instantiateClassWithConstructor(@NonNull String className, @NonNull Class<? extends T> baseClass,
                                                      @NonNull Class[] parameterTypes,
                                                      @NonNull Object[] arguments) throws
          ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException,
          InstantiationException {
    final Class<?> clazz = Class.forName(className);
    // asSubclass throws ClassCastException when the loaded class is not a baseClass subtype. The
    // check runs before any constructor lookup. The parameter types must match the declared
    // constructor exactly.
    final Constructor<?> constructor = clazz.asSubclass(baseClass).getDeclaredConstructor(parameterTypes);
    constructor.setAccessible(true);
    return (T) constructor.newInstance(arguments);
  }

  /**
   * Instantiates a class using reflection and returns a new instance
   *
   * @param className the fully qualified name of the class
   * @param baseClass the base class of the class which will be created
   * @param <T>       the subclass type of the class which will be instantiated
   * @return a new instance of a class
   * @throws ClassNotFoundException
   * @throws NoSuchMethodException
   * @throws IllegalAccessException
   * @throws InvocationTargetException
   * @throws InstantiationException
   */
  @NonNull
  public static <T> T instantiateClassWithEmptyConstructor(@NonNull String className,
                                                           @NonNull Class<? extends T> baseClass) throws
          ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException,
          InstantiationException, NullPointerException {
    final Class<?> clazz = Class.forName(className);
    // A null parameter-type array is treated as an empty one, so this selects the no-argument
    // constructor.
    final Constructor<?> constructor = clazz.asSubclass(baseClass).getDeclaredConstructor((Class[]) null);
    constructor.setAccessible(true);
    return (T) constructor.newInstance();
  }

  /**
   * Sets a static value to a given static field
   *
   * @param className A full qualified class name
   * @param fieldName The field name
   * @param value     The value to be set
   * @throws Exception
   */
  public static void setStaticField(@NonNull String className, @NonNull String fieldName,
                                    @NonNull Object value) throws Exception {
    Class<?> clazz = Class.forName(className);
    // Only public fields are found. The field must be static, since null is passed as the target.
    Field field = clazz.getField(fieldName);
    field.setAccessible(true);
    field.set(null, value);
  }
}
