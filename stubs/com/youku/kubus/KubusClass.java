package com.youku.kubus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Stand-in for the Youku Kubus event bus's marker of classes that take part in it. */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface KubusClass {
}
