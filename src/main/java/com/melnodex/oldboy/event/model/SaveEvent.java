/*
 * Memberless BaseEvent subclass carrying no data, only its type.
 */
package com.melnodex.oldboy.event.model;

public class SaveEvent extends BaseEvent {
}
