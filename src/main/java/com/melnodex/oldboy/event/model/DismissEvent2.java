/*
 * Memberless BaseEvent subclass; receivers can tell it apart only by its type.
 */
package com.melnodex.oldboy.event.model;

public class DismissEvent2 extends BaseEvent {
}
