/*
 * Passed to observers' onDownloadStatusChanged by DownloadManager's notify methods.
 */
package com.melnodex.opera.download;

/**
 * What happened to a download task: started, finished or deleted (DELET).
 */
public enum DownloadEvent {
    START, FINISH, DELET
}
