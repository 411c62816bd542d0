/*
 * Memberless BaseEvent subclass that carries no data, only its type.
 */
package com.melnodex.oldboy.event.model;

public class MenuEvent extends BaseEvent {
}
