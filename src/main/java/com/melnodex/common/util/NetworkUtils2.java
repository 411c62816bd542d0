package com.melnodex.common.util;

public class NetworkUtils2 {
}
