// Stand-in for AndroidVideoCache's com.danikula.videocache.file.FileNameGenerator (not served): the
// cache file name for a url.
package com.danikula.videocache.file;

public interface FileNameGenerator {
    String generate(String url);
}
