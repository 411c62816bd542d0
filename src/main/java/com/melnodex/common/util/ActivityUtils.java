package com.melnodex.common.util;

public class ActivityUtils {
}
