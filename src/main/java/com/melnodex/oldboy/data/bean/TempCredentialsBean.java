/*
 * Gson target for a temporary credentials response: each SerializedName maps a capitalized JSON
 * key onto a field, and the nested CredentialsDTO receives the Credentials object's token and
 * temporary id and key.
 */
package com.melnodex.oldboy.data.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TempCredentialsBean implements Serializable {

    @SerializedName("Credentials")
    public CredentialsDTO credentials;
    @SerializedName("ExpiredTime")
    public long expiredTime;
    @SerializedName("Expiration")
    public String expiration;
    @SerializedName("RequestId")
    public String requestId;

    public static class CredentialsDTO implements Serializable {

        @SerializedName("Token")
        public String token;
        @SerializedName("TmpSecretId")
        public String tmpSecretId;
        @SerializedName("TmpSecretKey")
        public String tmpSecretKey;
    }
}
