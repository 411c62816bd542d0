package com.melnodex.oldboy.device.dlna;

/**
 * A cast target as the players see it when one is picked (DeviceInfo is the one the list holds).
 */
public interface DlnaDevice {

    String getName();
}
