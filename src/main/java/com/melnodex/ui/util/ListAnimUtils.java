package com.melnodex.ui.util;

public class ListAnimUtils {
}
