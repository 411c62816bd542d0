package com.melnodex.ui.utils;

/** The list scroll listener that pauses image loading while a list scrolls. */
public class ListScrollListener extends ScrollPauseListener {
}
