/*
 * Copies matching fields by reflection from one object into another. It walks the target's class
 * chain and looks up each field by name anywhere in the source's chain. Nothing is copied when
 * either object is null, and reflection errors go to the caller.
 */
package com.gallavia.base.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Copies field values between two beans by field name: each non-static, non-final field of the
 * target (and its superclasses) takes the value of the source field of the same name when the
 * source has one whose value fits the target's type.
 */
public class BeanCopier {

    public static void copy(Object from, Object to) throws Exception {
        if (from == null || to == null) {
            return;
        }
        // Walks up from the target's class to just below Object, so inherited fields are filled
        // too. A name declared in two classes of the chain gets the same source value in both.
        for (Class<?> c = to.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field target : c.getDeclaredFields()) {
                int mod = target.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
                    continue;
                }
                // The lookup returns the first declaration found from the source's own class
                // upward, so a subclass field shadows a superclass field of the same name.
                Field source = findField(from.getClass(), target.getName());
                if (source == null || Modifier.isStatic(source.getModifiers())) {
                    continue;
                }
                source.setAccessible(true);
                target.setAccessible(true);
                Object value = source.get(from);
                // Primitives are copied only when the types are identical. An int source is not
                // widened into a long target, and an Integer source is not unboxed into an int.
                if (target.getType().isPrimitive()) {
                    if (source.getType() == target.getType()) {
                        target.set(to, value);
                    }
                } else if (value == null || target.getType().isInstance(value)) {
                    target.set(to, value);
                }
            }
        }
    }

    private static Field findField(Class<?> c, String name) {
        for (; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }
}
