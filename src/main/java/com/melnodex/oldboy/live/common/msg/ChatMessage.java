package com.melnodex.oldboy.live.common.msg;

import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;

public class ChatMessage {
    public String getContent() {
        return content;
    }

    public SimpleUserInfo getUserInfo(){ return userInfo;}

    public void setContent(String content) {
        this.content = content;
    }

    public void setUserInfo(SimpleUserInfo userInfo){this.userInfo = userInfo;}

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Two messages are equal when type, sender name and content match. If this message has no
     * userInfo, it equals only itself. A message whose userInfo is missing is never equal to one
     * that has it.
     */
    @Override
    public boolean equals(Object obj) {
        boolean equal;
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ChatMessage)) {
            return false;
        }
        ChatMessage msg = (ChatMessage) obj;
        if (this.getType() != msg.getType()) {
            return false;
        }
        if (userInfo == null || msg.userInfo == null) {
            return false;
        }else if (this.userInfo.name != null) {
            if (!this.userInfo.name.equals(msg.userInfo.name)) {
                return false;
            }
        } else if (msg.userInfo.name != null) {
            return false;
        }
        if (this.getContent() != null) {
            equal = this.getContent().equals(msg.getContent());
        } else if (msg.getContent() != null) {
            equal = false;
        } else {
            equal = true;
        }
        return equal;
    }

    private String content;
    private SimpleUserInfo userInfo;

    public int getType() {
        return type;
    }

    private int type;

    /**
     * Matches equals on name, content and type. A message without userInfo hashes its name
     * part as 0.
     */
    @Override
    public int hashCode() {
        int result = (userInfo != null && userInfo.name != null ? userInfo.name.hashCode() : 0);
        result = 31 * result + (this.getContent() != null ? this.getContent().hashCode() : 0);
        result = 31 * result + this.getType();
        return result;
    }
}
