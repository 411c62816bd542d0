package com.tencent.aai.auth;

/** Stand-in for Tencent Cloud speech recognition SDK (com.tencent.aai): signs requests with a secret key. */
public abstract class AbsCredentialProvider {
}
