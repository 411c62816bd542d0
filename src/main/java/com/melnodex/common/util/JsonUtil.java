package com.melnodex.common.util;

public class JsonUtil {
}
