/*
 * BaseEvent subclass with no fields, so receivers can tell it only by type.
 */
package com.melnodex.oldboy.event.model;

public class IntimateIncreaseEvent extends BaseEvent {
}
