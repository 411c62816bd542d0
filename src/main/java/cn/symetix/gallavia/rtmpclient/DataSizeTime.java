/*
 * Plain holder pairing a copied byte count with a stream time, both zero until filled in.
 */
package cn.symetix.gallavia.rtmpclient;

/**
 * Result of pulldatatime: how many bytes were copied and the stream time of that data.
 */
public class DataSizeTime {
    public int size = 0;
    public long time = 0;

    @Override
    public String toString() {
        return "size: " + size + "; time: " + time;
    }
}
