package com.opensource.svgaplayer;

import java.io.File;
import java.security.MessageDigest;

/**
 * Stand-in for SVGAPlayer's file cache: a .svga file is kept under the cache folder named by the
 * MD5 of its URL. SVGAParser.init(Context) sets the folder.
 */
public class SVGACache {
    public static final SVGACache INSTANCE = new SVGACache();

    private File dir;

    private SVGACache() {
    }

    void setDir(File dir) {
        this.dir = dir;
        if (dir != null && !dir.exists()) dir.mkdirs();
    }

    public String buildCacheKey(String url) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(url.hashCode());
        }
    }

    public boolean isCached(String cacheKey) {
        File f = buildCacheFile(cacheKey);
        return f != null && f.isFile() && f.length() > 0;
    }

    File buildCacheFile(String cacheKey) {
        return dir == null ? null : new File(dir, cacheKey + ".svga");
    }
}
