/*
 * Empty abstract base type that local item wrappers extend.
 */
package com.melnodex.local.event;

public abstract class LocalItemBase {
}
