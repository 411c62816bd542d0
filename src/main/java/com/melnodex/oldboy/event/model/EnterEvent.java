/*
 * BaseEvent subclass with no fields; receivers distinguish it only by type.
 */
package com.melnodex.oldboy.event.model;

public class EnterEvent extends BaseEvent {
}
