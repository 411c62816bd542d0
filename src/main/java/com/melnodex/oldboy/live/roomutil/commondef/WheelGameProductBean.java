/*
 * Plain holder for one wheel-game product: id, cost and chances left.
 */
package com.melnodex.oldboy.live.roomutil.commondef;

public class WheelGameProductBean {
    public int id;// 商品id
    public int xcoin;//花费量
    public int chances;// 剩余的转盘次数
}
