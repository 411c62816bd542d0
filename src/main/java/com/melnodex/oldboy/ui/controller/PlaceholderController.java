/*
 * Declares an empty controller class with no fields or methods.
 */
package com.melnodex.oldboy.ui.controller;

public class PlaceholderController {
}
