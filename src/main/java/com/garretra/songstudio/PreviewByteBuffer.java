/*
 * Collects audio chunks in a fixed-capacity heap ByteBuffer and writes them to the
 * RandomAccessFile's channel in batches. hasCanPut copies each chunk in and, when little room is
 * left, schedules a flush on the Handler; on overflow it flushes at once and retries. The flush
 * task writes the buffered bytes, empties the buffer and resets isWriting. The Handler is bound to
 * the Looper of the constructing thread, so the delayed flush runs there.
 */
package com.garretra.songstudio;

import android.os.Handler;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;

public class PreviewByteBuffer  {
    private RandomAccessFile recordFile;
    private ByteBuffer bbuf1;
    public int capacity;
    /**
     * True from the moment a delayed flush is scheduled until the flush task finishes.
     */
    public boolean isWriting = false;
    private Handler mHandler;
    public PreviewByteBuffer(int capacity, RandomAccessFile recordFile){
        this.capacity = capacity;
        this.recordFile = recordFile;
        bbuf1 = ByteBuffer.allocate(capacity);
        mHandler = new Handler();
        mHandler.removeCallbacks(mUpdateTimeTask);
    }
    public  synchronized ByteBuffer getByteBuffer(){
        return bbuf1;
    }
    int getCapacity(){
        return this.capacity;
    }
    //返回buffer 是否可以put全部
    public boolean hasCanPut(byte[] buffer, int offset,int buffersize){
        try{
            bbuf1.put(buffer,offset,buffersize);
            // Checked after the copy: with capacity 4096 and 1024-byte chunks, position 3328
            // leaves 768, below 1024, so a flush is scheduled and false returned although this
            // chunk was stored.
            if ((bbuf1.limit() - bbuf1.position())<buffersize){
                isWriting = true;
                mHandler.postDelayed(mUpdateTimeTask,100);
                return false;
            }
        }catch (BufferOverflowException e){
            mHandler.removeCallbacks(mUpdateTimeTask);
            // Removing the pending callback first keeps the delayed flush from running again on
            // the buffer this call empties.
            mUpdateTimeTask.run();
            bbuf1.put(buffer,offset,buffersize);
        } catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }catch (ReadOnlyBufferException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        // On overflow the buffered bytes are written out first and the chunk goes into the emptied
        // buffer; any other exception from put is only printed and still reports true.
        return true;
    }

    private Runnable mUpdateTimeTask = new Runnable() {

        @Override
        public void run() {
            ((Buffer) bbuf1).flip();
            try {
                recordFile.getChannel().write(bbuf1);
            } catch (IOException e) {
                e.printStackTrace();
            }catch (IllegalArgumentException e){
                e.printStackTrace();
            }
            ((Buffer) bbuf1).clear();
            isWriting = false;
        }
    };
}
