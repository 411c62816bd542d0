/*
 * Holds a user-signature response: identifier strings, a message, a return code and the signature,
 * with plain getters and setters plus isSuccess as the one derived check.
 */
package com.melnodex.oldboy.data.bean;

import java.io.Serializable;

public class UserSigBean implements Serializable {
    private String MelnodexId;
    private String Message;
    private Integer RetCode;
    private String TencentId;
    private String UserSig;

    public String getMelnodexId() {
        return MelnodexId;
    }

    public void setMelnodexId(String melnodexId) {
        MelnodexId = melnodexId;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public Integer getRetCode() {
        return RetCode;
    }

    public void setRetCode(Integer retCode) {
        RetCode = retCode;
    }

    public String getTencentId() {
        return TencentId;
    }

    public void setTencentId(String tencentId) {
        TencentId = tencentId;
    }

    public String getUserSig() {
        return UserSig;
    }

    public void setUserSig(String userSig) {
        UserSig = userSig;
    }

    /**
     * RetCode is unboxed for the comparison, so it must be non-null before this is called; only
     * the value 200 gives true.
     */
    public boolean isSuccess() {
        return RetCode == 200;
    }
}
