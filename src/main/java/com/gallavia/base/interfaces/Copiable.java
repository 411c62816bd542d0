/*
 * Contract for copying field values in either direction between this object and another.
 */
package com.gallavia.base.interfaces;

/**
 * A bean whose field values can be copied from or to another object.
 */
public interface Copiable {

    void copyFrom(Object other);

    void copyTo(Object other);
}
