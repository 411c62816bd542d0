/*
 * Memberless BaseEvent subclass carrying no data beyond its type.
 */
package com.melnodex.oldboy.event.model;

public class JoinEvent extends BaseEvent {
}
