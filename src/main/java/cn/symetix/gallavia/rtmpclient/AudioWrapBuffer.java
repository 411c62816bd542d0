package cn.symetix.gallavia.rtmpclient;

/**
 * Java handle for a native byte ring buffer that is allocated in init and freed in finalize.
 */
public class AudioWrapBuffer {

    private native void init(int size);

    private native void dealloc();

    // mark read position
    public native boolean mark(int markPostion);

    // clear all
    public native void clear();

    // Before next write,read all content before mark,and continue write data
    public native int readFromMark(byte[] content, int offset);

    public native int read(byte[] content, int offset);

    public native int read(byte[] content, int offset, int size);

    public native int write(byte[] content, int offset);


    // 内容大小
    public native int contentSize();

    /**
     * capacity holds the size given at construction; the native side owns the actual storage.
     */
    public native int position();

    // 总大小
    int capacity;

    /**
     * 构造函数 size:最大buff大小
     */
    public AudioWrapBuffer(int size) {
        init(size);
        this.capacity = size;
    }

    /**
     * Native memory is released only when this object is garbage collected.
     */
    @Override
    protected void finalize() throws Throwable {
        dealloc();
        super.finalize();
    }

    public int getCapacity() {
        return capacity;
    }
}
