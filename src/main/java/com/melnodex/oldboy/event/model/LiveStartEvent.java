/*
 * BaseEvent subclass with no fields; its type alone distinguishes it.
 */
package com.melnodex.oldboy.event.model;

public class LiveStartEvent extends BaseEvent {
}
