/*
 * Declares an empty class with no fields or methods.
 */
package com.melnodex.oldboy.network;

public class NetworkPlaceholder {}
