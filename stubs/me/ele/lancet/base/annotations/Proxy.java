/*
 * Stand-in for me.ele.lancet.base.annotations.Proxy (Lancet build-time hooks, not served): names
 * the method whose calls a hook replaces. Kept in class files only; no weaver runs in this build.
 */
package me.ele.lancet.base.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface Proxy {
    String value();
}
