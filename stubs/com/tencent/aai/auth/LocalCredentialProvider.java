package com.tencent.aai.auth;

/** Stand-in for Tencent Cloud speech recognition SDK (com.tencent.aai): a credential provider holding the secret key locally. */
public class LocalCredentialProvider extends AbsCredentialProvider {
    private final String secretKey;

    public LocalCredentialProvider(String secretKey) {
        this.secretKey = secretKey;
    }
}
