/*
 * Read-only view of a GDT ad failure for the callers handling it.
 */
package com.melnodex.mobads.gdt;

/**
 * Why a GDT ad was not shown: the SDK's error code and message.
 */
public interface IGdtAdError {
    int getErrorCode();

    String getErrorMsg();
}
