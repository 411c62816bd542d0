// Stand-in for the Youku SDK's downloader (com.youku.download; not in the repo, not served): one
// downloaded video and where its files are.
package com.youku.download;

public class DownInfo implements java.io.Serializable {
    private transient BaseDownTask downLoadTask;
    private transient boolean operating;
    private String vid;
    private String fileAbsPath;
    private String m3u8Path;
    private boolean done;
    private int videoQuality;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getFileAbsPath() {
        return fileAbsPath;
    }

    public void setFileAbsPath(String fileAbsPath) {
        this.fileAbsPath = fileAbsPath;
    }

    public String getM3u8Path() {
        return m3u8Path;
    }

    public void setM3u8Path(String m3u8Path) {
        this.m3u8Path = m3u8Path;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public int getVideoQuality() {
        return videoQuality;
    }

    public void setVideoQuality(int videoQuality) {
        this.videoQuality = videoQuality;
    }

    public BaseDownTask getDownLoadTask() {
        return downLoadTask;
    }

    public void setDownLoadTask(BaseDownTask downLoadTask) {
        this.downLoadTask = downLoadTask;
    }

    /** Set while a start, stop or retry is under way; cleared when the task reports back. */
    public boolean isOperating() {
        return operating;
    }

    public void setOperating(boolean operating) {
        this.operating = operating;
    }
}
