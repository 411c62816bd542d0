/*
 * Declares an empty public class with no fields or methods.
 */
package com.melnodex.oldboy.ui.controller;

public class EmptyHolder {
}
