/*
 * Plain holder of four int fields (id, count, time, result) with no logic.
 */
package com.melnodex.oldboy.data.bean;

public class WheelGameAwardBean {
    public int id;
    public int count;
    public int time;
    public int result;
}
