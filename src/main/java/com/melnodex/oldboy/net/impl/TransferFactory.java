/*
 * Creates transfer objects for the "http" schema only, and only after a network sensor has been
 * set on the shared singleton. The same sensor tells whether the current connection is WIFI.
 * setSensor must run before createTransfer, or creation throws.
 */
package com.melnodex.oldboy.net.impl;

public class TransferFactory {

    private static TransferFactory instance;

    private TransferFactory() {
    }

    public static Transfer createTransfer(String schema) {
        if (schema == null || schema.length() == 0) {
            throw new IllegalArgumentException("no specify schema");
        }

        if (getInstance().getSensor() == null) {
            throw new NoneNetworkSensorException("context lack of network sensor");
        }

        if (!schema.equalsIgnoreCase("http")) {
            throw new UnsupportedProtocolException("unknown schema: " + schema);
        }

        // instance is not null here because getInstance already ran in the sensor check above.
        return new HttpTransfer(TransferFactory.instance);
    }

    public static synchronized TransferFactory getInstance() {
        if (instance == null) {
            instance = new TransferFactory();
        }
        return instance;
    }

    private AccessPoint sensor = null;

    public AccessPoint getSensor() {
        return sensor;
    }

    public boolean isWifi() {
        if (null == sensor) {
            return false;
        }

        return "WIFI".equalsIgnoreCase(sensor.getApnName());
    }

    public void setSensor(AccessPoint mSensor) {
        this.sensor = mSensor;
    }
}
