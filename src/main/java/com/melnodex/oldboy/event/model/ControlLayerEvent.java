package com.melnodex.oldboy.event.model;

/**
 * Shows (visible true) or hides the live room's control layer; with fullScreen only the button
 * that brings the layer back changes.
 */
public class ControlLayerEvent extends BaseEvent {

    public boolean visible;
    public boolean fullScreen;

    public ControlLayerEvent(boolean visible, boolean fullScreen) {
        this.visible = visible;
        this.fullScreen = fullScreen;
    }
}
