/*
 * Answer to a PK request, carrying an agree or reject result, a reason, the room ID and the
 * accelerate URL.
 */
package com.melnodex.oldboy.live.roomutil.commondef;

//主播之间PK请求的应答
public class PKResponse {
    public String type;
    public long timestamp;
    public String result;//agree(同意)，reject(拒绝)
    public String reason;
    public String roomID;
    public String accelerateURL;

}
