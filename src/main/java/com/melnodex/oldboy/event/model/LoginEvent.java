/*
 * Memberless BaseEvent subclass carrying no data; only its type matters.
 */
package com.melnodex.oldboy.event.model;

public class LoginEvent extends BaseEvent {
}
