/*
 * Abstract, memberless root type that the event classes in this package, except ComponentHolder,
 * extend.
 */
package com.melnodex.oldboy.event.model;

public abstract class BaseEvent {

}
