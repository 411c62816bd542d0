/*
 * BaseEvent subclass with no fields; receivers tell it apart only by type.
 */
package com.melnodex.oldboy.event.model;

public class SvgaGiftEvent extends BaseEvent {

}
