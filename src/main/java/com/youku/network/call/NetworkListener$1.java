package com.youku.network.call;

import anetwork.channel.aidl.ParcelableInputStream;

import java.io.ByteArrayOutputStream;

import mtopsdk.network.util.NetworkUtils;

/**
 * Drains the response stream into the listener's buffer off the calling thread, then either
 * delivers a finish event that already arrived or marks that reading is done so the event can be
 * delivered later.
 */
class NetworkListener$1 implements Runnable {
    final /* synthetic */ NetworkListener this$0;
    final /* synthetic */ Object val$context;
    final /* synthetic */ ParcelableInputStream val$inputStream;

    NetworkListener$1(NetworkListener networkListener, ParcelableInputStream inputStream, Object context) {
        this.this$0 = networkListener;
        this.val$inputStream = inputStream;
        this.val$context = context;
    }

    public void run() {
        try {
            // A non-positive reported length falls back to the listener's default size; this only
            // sizes the initial buffer, which grows as needed.
            int length = this.val$inputStream.length() > 0 ? this.val$inputStream.length() : this.this$0.defaultBufferSize;
            this.this$0.outputStream = new ByteArrayOutputStream(length);
            byte[] buffer = new byte[4096];
            while (true) {
                int read = this.val$inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                this.this$0.outputStream.write(buffer, 0, read);
            }
        } catch (Exception e) {
            // Leaving the buffer null tells later consumers that the body could not be read.
            this.this$0.outputStream = null;
        } catch (Throwable t) {
            // Non-Exception throwables (errors) still close both streams before propagating, and
            // they skip the finish handoff.
            if (this.val$inputStream != null) {
                try {
                    this.val$inputStream.close();
                } catch (Exception ignored) {
                }
            }
            NetworkUtils.closeQuietly(this.this$0.outputStream);
            throw t;
        }
        if (this.val$inputStream != null) {
            try {
                this.val$inputStream.close();
            } catch (Exception e) {
            }
        }
        NetworkUtils.closeQuietly(this.this$0.outputStream);
        // Locked on the listener so this check and the finish path cannot both see "not ready" and
        // drop the event; whichever runs second delivers it.
        synchronized (this.this$0) {
            if (this.this$0.pendingEvent != null) {
                this.this$0.notifyListener(this.this$0.pendingEvent, this.val$context);
            } else {
                this.this$0.pendingFinish = true;
            }
        }
    }
}
