/*
 * Lists a download's states, each with a fixed integer code. parse maps a code back to its state,
 * and any code outside 0 to 7 falls back to Null, the same as code 0.
 */
package com.melnodex.oldboy.download;

public enum DownloadState {
	Null(0),  // 初始化状态
	WAITING(1),
	PREPARING(2),
	COMPELETED(3), //此状态表示已经下载完成
	DOWNLODING(4),
	FAILED(5),
	PAUSE(6),
	DELET(7);

	private int mCode = 0;

    private DownloadState(int code) {
        mCode = code;
    }

    public static DownloadState parse(int code) {
        switch (code) {
            case 0:
                return Null;
            case 1:
                return  WAITING;
            case 2:
                return    PREPARING;
            case 3:
                return   COMPELETED;
            case 4:
                return  DOWNLODING;
            case 5:
                return   FAILED;
            case 6:
                return  PAUSE;
            case 7:
                return   DELET;
        }
        return Null;
    }

    /**
     * For every constant, passing this code to parse returns that same constant.
     */
    public int code() {
        return mCode;
    }
}
