/*
 * Plain holder for system-wide red pocket limits, with no behaviour.
 */
package com.melnodex.oldboy.live.roomutil.commondef;

/*
*   红包的系统设置信息
*/
public class SysRedevlpInfo {

    public int max_amt;                         // 红包单笔上限
    public long begin_time_allowed;             // 主播允许开红包的时间起点

}
