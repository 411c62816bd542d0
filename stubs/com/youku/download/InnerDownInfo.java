// Stand-in for the Youku SDK's downloader (com.youku.download; not in the repo, not served): the
// saved record of one download (password, name, segments, bytes done, stopped).
package com.youku.download;

import java.util.ArrayList;
import java.util.List;

public class InnerDownInfo extends DownInfo {
    private String password;
    private String name;
    private List<InnerDownItem> downLoadItems = new ArrayList<>();
    private long hasdownByte;
    private boolean isstop;

    public void setPassword(String password) {
        this.password = password;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<InnerDownItem> getDownLoadItems() {
        return downLoadItems;
    }

    public long getHasdownByte() {
        return hasdownByte;
    }

    public void setHasdownByte(long hasdownByte) {
        this.hasdownByte = hasdownByte;
    }

    public void setIsstop(boolean isstop) {
        this.isstop = isstop;
    }
}
