/*
 * BaseEvent subclass with no fields; receivers see only its type.
 */
package com.melnodex.oldboy.event.model;

public class LogoutEvent extends BaseEvent {
}
