// Stand-in for the Youku SDK's downloader (com.youku.download; not in the repo, not served): one
// downloaded segment file.
package com.youku.download;

import java.io.Serializable;

public class InnerDownItem implements Serializable {
    private String fileName;

    public InnerDownItem(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
