/*
 * Unchecked exception for when no network sensor is available; its constructors simply pass the
 * message and cause to RuntimeException.
 */
package com.melnodex.oldboy.net.impl;

/** 无任何网络传感器的异常 */
public class NoneNetworkSensorException
    extends RuntimeException {
    private static final long serialVersionUID = -1150228831418926439L;

    public NoneNetworkSensorException(String detailMessage) {
        super(detailMessage);
    }

    public NoneNetworkSensorException() {
        super();
    }

    public NoneNetworkSensorException(Throwable throwable) {
        super(throwable);
    }

    public NoneNetworkSensorException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
