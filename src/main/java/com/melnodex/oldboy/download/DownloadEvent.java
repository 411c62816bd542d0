/*
 * Kinds of notice a download raises.
 */
package com.melnodex.oldboy.download;

public enum DownloadEvent {
	STATE_CHANGED,
	PROGRESS_REPORT,
	FILELENGTH_REPORT,
	ERROR
}
