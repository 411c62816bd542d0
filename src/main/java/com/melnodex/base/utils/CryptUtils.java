package com.melnodex.base.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts the texts sent to the server (phone numbers, codes, login data) with the server's RSA
 * public key, block by block, and gives them as Base64.
 */
public final class CryptUtils {

    /**
     * The server's public key (X.509, Base64). It is not in the project, so encrypt throws until
     * it is set here; callers treat that as a failed request.
     */
    private static final String PUBLIC_KEY = "";

    private static final int KEY_BITS = 1024;
    private static final int BLOCK = KEY_BITS / 8 - 11;

    private CryptUtils() {
    }

    public static String encrypt(String content) throws Exception {
        if (PUBLIC_KEY.isEmpty()) {
            throw new GeneralSecurityException("no RSA public key");
        }
        byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] data = content.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += BLOCK) {
            out.write(cipher.doFinal(data, offset, Math.min(BLOCK, data.length - offset)));
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
