/*
 * Memberless BaseEvent subclass; posting it delivers nothing beyond its type.
 */
package com.melnodex.oldboy.event.model;

public class OpenEvent extends BaseEvent {
}
