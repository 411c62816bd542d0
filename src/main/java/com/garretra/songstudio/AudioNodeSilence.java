/*
 * Drives a graph from its own thread instead of a hardware clock: the worker repeatedly calls
 * render with a fresh zeroed buffer, which pulls from the input node and then the render callback,
 * until stopNode sets shouldStop or a render comes back short.
 */
package com.garretra.songstudio;

import com.melnodex.oldboy.log.Logger;

public class AudioNodeSilence extends AudioNode implements Runnable {
    AudioNode.RenderCallback callback;

    AudioNode mInputNode;

    Thread mThread;
    boolean shouldStop;

    boolean isRunning = false;

    public AudioNodeSilence() {
        setType(AudioNodeType.AudioNodeType_Silence);
    }

    @Override
    public int render(byte[] buffer, int size) {
        int len = 0;

        if (mInputNode != null) {
            len = mInputNode.render(buffer, size);
        }

        if (callback != null) {
            // The callback gets the full size, not the input's length, and its return replaces
            // len; with neither input nor callback len stays 0.
            len = callback.renderCallback(0, buffer, size);
        }

        return super.render(buffer, len);
    }

    @Override
    public void setInputNode(int bus, AudioNode node) {
        mInputNode = node;
    }

    @Override
    public void setRenderCallback(int inBusNumber, AudioNode.RenderCallback callback) {
        this.callback = callback;
    }

    @Override
    public void startNode() {
        if (isRunning) {
            return;
        }

        shouldStop = false;
        mThread = new Thread(this);
        mThread.start();

        isRunning = true;
    }

    @Override
    public void stopNode() {
        if (!isRunning) {
            return;
        }

        shouldStop = true;

        try {
            mThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        shouldStop = false;

        isRunning = false;
    }

    @Override
    public void run() {
        Logger.log("AudioNodeSilence", "Thread running");

        while (!shouldStop) {
            byte [] bytes = new byte[sampleSize * 512];

            // Any short render ends the loop; with no effect attached, a node lacking both sources
            // returns 0 and the thread exits after one pass.
            if (render(bytes, 512) < 512) {
                break;
            }
        }

        Logger.log("AudioNodeSilence", "Thread exit");
    }

}
