package com.melnodex.oldboy.event.model;

/**
 * Asks the live room to show the login dialog.
 */
public class ShowLoginDialogEvent extends BaseEvent {
}
