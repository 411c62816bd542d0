/*
 * Collects a download's bytes in memory. onStart creates a buffer and each onData appends to it.
 * onFinish hands the whole array to the BytesCallback only when state is 0, then drops the buffer.
 */
package com.melnodex.oldboy.http;

import com.melnodex.oldboy.net.impl.DefaultDownloadListener;

import java.io.ByteArrayOutputStream;

/**
 * 缓存全部response到内存的Handler
 * 
 */
public class BufferedResponseHandler extends DefaultDownloadListener {

    private static final int BUFFER_SIZE = 2048;
    private ByteArrayOutputStream buffer = null; 
    private BytesCallback callback = null;

    public interface BytesCallback {
        void onData(byte[] data)  throws Exception;
    }

    public BufferedResponseHandler() {
        this(null);
    }

    public BufferedResponseHandler(BytesCallback cb) {
        this.setCallback(cb);
    }

    @Override
    public boolean onStart(int state, int code) {
        // Each start replaces the buffer, so bytes from an earlier download are not carried over;
        // 2048 is only the initial capacity.
        buffer=new ByteArrayOutputStream(BUFFER_SIZE);
        return true;
    }

    @Override
    public void onFinish(int state, int code) throws Exception{
        if(buffer!=null){
            buffer.close();
        }

        if(state==0&&callback!=null){
            byte[] content=buffer.toByteArray();
            callback.onData(content);
        }
        buffer=null;
    }

    @Override
    public boolean onData(byte[] buf, int offset, int len) {
        // Chunks that arrive before onStart or after onFinish are discarded.
        if (buffer != null) {
            buffer.write(buf, offset, len);
        }
        return true;
    }

    public void setCallback(BytesCallback cb) {
        this.callback = cb;
    }

}
