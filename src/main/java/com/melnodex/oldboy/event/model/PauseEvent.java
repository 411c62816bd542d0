/*
 * BaseEvent subclass with no fields; its type alone is delivered.
 */
package com.melnodex.oldboy.event.model;

public class PauseEvent extends BaseEvent {
}
