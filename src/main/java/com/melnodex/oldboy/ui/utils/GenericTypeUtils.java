/*
 * Reflection helper: getTypeArgument finds the Class given as a type argument to an object's
 * generic superclass, and createGenericInstance calls that class's no-argument constructor.
 * getInstance and newTypeArgInstance are plain aliases of createGenericInstance.
 */
package com.melnodex.oldboy.ui.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Builds an instance of a generic type argument, e.g. the presenter P of BaseActivity&lt;P&gt;:
 * the first parameterized superclass of the object's class is read, and its argument at index is
 * built with its no-argument constructor.
 */
public class GenericTypeUtils {

    /**
     * Returns null when no superclass carries a class argument at index, or when that class cannot
     * be built (abstract, interface, no no-argument constructor).
     */
    public static Object createGenericInstance(Object obj, int index) {
        Class<?> clazz = getTypeArgument(obj, index);
        if (clazz == null) {
            return null;
        }
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            // Lets a private no-argument constructor be used as well.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    public static Object getInstance(Object obj, int index) {
        return createGenericInstance(obj, index);
    }

    public static Object newTypeArgInstance(Object obj, int index) {
        return createGenericInstance(obj, index);
    }

    /**
     * The class given at index to the nearest parameterized superclass of obj's class, or null.
     */
    public static Class<?> getTypeArgument(Object obj, int index) {
        if (obj == null) {
            return null;
        }
        Class<?> clazz = obj.getClass();
        // Walks up while the superclasses are plain classes: for B extends A and A extends
        // BaseActivity<MyPresenter>, B is skipped and A's superclass gives MyPresenter for index
        // 0.
        while (clazz != null && clazz != Object.class) {
            Type type = clazz.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) type).getActualTypeArguments();
                if (index >= 0 && index < args.length) {
                    Type arg = args[index];
                    if (arg instanceof ParameterizedType) {
                        // An argument such as List<String> yields the raw class List.
                        arg = ((ParameterizedType) arg).getRawType();
                    }
                    if (arg instanceof Class) {
                        return (Class<?>) arg;
                    }
                }
                // The search ends at the first parameterized superclass, even when index is out of
                // range or the argument is a type variable, as in A<T> extends Base<T>; ancestors
                // further up are not looked at.
                return null;
            }
            clazz = clazz.getSuperclass();
        }
        return null;
    }
}
