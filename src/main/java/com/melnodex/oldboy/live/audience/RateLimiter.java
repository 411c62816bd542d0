/*
 * Fixed-window rate limiter that counts successful acquisitions inside one time window and starts
 * a fresh window once the configured period has passed. setLimit must be called first, because
 * until then limit is 0 and every tryAcquire call is refused.
 */
package com.melnodex.oldboy.live.audience;

public class RateLimiter {

    private long windowStart = 0;
    private int limit = 0;
    private int periodSeconds = 0;
    private int count = 0;

    /**
     * 获得一个Token
     *
     * @return 是否获取成功
     */
    public boolean tryAcquire() {
        long current = System.currentTimeMillis();
        // A zero windowStart means no window has started yet, either on first use or after
        // setLimit. With setLimit(60, 60), the first 60 calls succeed, and later calls fail until
        // more than 60000 ms have passed since the window began.
        if (windowStart == 0 || (current - windowStart) > (periodSeconds * 1000)) {
            windowStart = current;
            count = 0;
        }
        if (count >= limit) {
            return false;
        } else {
            count++;
            return true;
        }
    }

    /**
     * 设置限制流量
     * 例如：setLimit(60, 60)为每60秒最多60个
     *
     * @param limit          一共多少个token
     * @param periodSeconds  总计的秒数
     */
    public void setLimit(int limit, int periodSeconds) {
        this.limit = limit;
        this.periodSeconds = periodSeconds;
        this.count = 0;
        this.windowStart = 0;
    }

}
