package com.melnodex.common.util;

public class FileUtils2 {
}
