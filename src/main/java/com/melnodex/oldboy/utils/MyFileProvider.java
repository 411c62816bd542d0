/*
 * Subclass of the support FileProvider that adds no behavior of its own.
 */
package com.melnodex.oldboy.utils;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
