package com.melnodex.oldboy.net.impl;

import java.net.InetSocketAddress;

/**
 * Describes one access point by APN name and type, plus a proxy address and whether it acts as a
 * proxy.
 */
public interface AccessPoint {
    /**
     * The name string "None", kept as a shared constant on the interface.
     */
    public String INVALID_ACCESS_POINT = "None";

    /**
     * <br>Description	: get the string described the {@link AccessPoint} implementation
     * in Apn with String format
     */
    public String getApnName();

    /**
     * <br>Description	: obtain the {@code InetSocketAddress} of this apn
     */
    public InetSocketAddress getProxyAddress();

    /**
     * <br>Description	: if the access point is an integration of apn and net proxy
     */
    public boolean isProxy();

    /**
     * <br>Description	: get the apn type of this access point
     */
    public String getApnType();
}
