/*
 * BaseEvent subclass with no fields, distinguished only by its type.
 */
package com.melnodex.oldboy.event.model;

public class NewSystemMessageEvent extends BaseEvent {
}
