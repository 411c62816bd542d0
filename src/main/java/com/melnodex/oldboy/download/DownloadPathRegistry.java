/*
 * Keeps a map from a long rid to a local file path. putPath records a path only when the rid has
 * no non-blank entry yet, so the first path stored wins. takePath hands the path back once and
 * forgets it, and isPathInUse scans every stored value for an exact match. getInstance shares one
 * holder-created instance, but the constructor is public, so other instances keep separate maps.
 */
package com.melnodex.oldboy.download;

import android.support.v4.util.LongSparseArray;

import com.melnodex.oldboy.device.dlna.errors.TextHelper;

/**
 * 本地存储路径的注册表
 */
public class DownloadPathRegistry {

    private static final String TAG = "DownloadPathMgr";

    private LongSparseArray<String> paths;

    private static class InstanceHolder{
        private static DownloadPathRegistry INSTANCE = new DownloadPathRegistry();
    }


    public DownloadPathRegistry(){
        paths = new LongSparseArray<String>();
    }

    public static DownloadPathRegistry getInstance(){
        return InstanceHolder.INSTANCE;
    }

    /**
     * 路径是否已被占用
     */
    public boolean isPathInUse(String path){
        // A null or blank path is never reported as in use.
        if(TextHelper.isNullOrBlank(path)){
            return false;
        }

        // Linear scan over all entries, since the map is keyed by rid rather than by path.
        for(int i = 0; i < paths.size(); i++){
            String existPath = paths.valueAt(i);
            if(!TextHelper.isNullOrBlank(existPath) && existPath.equals(path)){
                return true;
            }
        }

        return false;
    }

    /**
     * 取回文件路径并删除
     */
    public String takePath(long mRid){
        // An unknown rid returns null. After a successful take, a second call for the same rid
        // also returns null.
        String path = paths.get(mRid);
        if(!TextHelper.isNullOrBlank(path)){
            paths.remove(mRid);
        }
        return path;
    }

    /**
     * 记录mRid对应的文件路径，已有记录时不覆盖
     */
    public void putPath(long mRid, String path){
        // Blank paths are ignored, so the map only ever holds non-blank values.
        if(TextHelper.isNullOrBlank(path)){
            return;
        }

        if(TextHelper.isNullOrBlank(paths.get(mRid))){
            paths.put(mRid, path);
        }
    }
}
