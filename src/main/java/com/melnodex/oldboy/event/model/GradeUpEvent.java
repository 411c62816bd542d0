/*
 * BaseEvent subclass with no fields; only its type is delivered.
 */
package com.melnodex.oldboy.event.model;

public class GradeUpEvent extends BaseEvent {
}
