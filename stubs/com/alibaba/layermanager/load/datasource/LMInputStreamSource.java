// Stand-in for Alibaba layermanager's LMInputStreamSource (missing from the repo): a layer
// configuration read from a stream, or from the file a Uri names.
package com.alibaba.layermanager.load.datasource;

import android.net.Uri;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class LMInputStreamSource implements ILMDataSource<InputStream> {
    private InputStream inputStream;

    public LMInputStreamSource(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public LMInputStreamSource(Uri uri) throws FileNotFoundException {
        this(new FileInputStream(uri.getPath()));
    }

    @Override
    public InputStream data() {
        return inputStream;
    }

    @Override
    public void release() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            inputStream = null;
        }
    }
}
