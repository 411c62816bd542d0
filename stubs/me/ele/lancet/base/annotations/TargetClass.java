/*
 * Stand-in for me.ele.lancet.base.annotations.TargetClass (Lancet build-time hooks, not served):
 * names the class whose method a hook replaces, and the scope. Kept in class files only; no
 * weaver runs in this build.
 */
package me.ele.lancet.base.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import me.ele.lancet.base.Scope;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface TargetClass {
    String value();

    Scope scope() default Scope.SELF;
}
