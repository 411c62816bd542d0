/*
 * BaseEvent subclass with no fields, so posting it carries only its type.
 */
package com.melnodex.oldboy.event.model;

public class EasyMsgEvent extends BaseEvent {
}
