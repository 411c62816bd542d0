/*
 * Memberless BaseEvent subclass that carries no data; its type alone distinguishes it.
 */
package com.melnodex.oldboy.event.model;

public class DismissEvent3 extends BaseEvent {
}
