/*
 * Memberless BaseEvent subclass that carries no data, so receivers tell it apart only by type.
 */
package com.melnodex.oldboy.event.model;

public class DialogEvent extends BaseEvent {
}
