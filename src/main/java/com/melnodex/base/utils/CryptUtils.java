/*
 * The key is decoded and a new Cipher built on every call, so concurrent calls share no cipher
 * state. The text's UTF-8 bytes are cut into chunks that each fit one RSA block. Each chunk is
 * encrypted on its own, and the ciphertexts are joined before Base64.
 */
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
     * The server's public key (X.509, Base64): the half of the server stand-in's key pair
     * (stubs/server/server-key.b64 holds the private half).
     */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQClOk3gehnxlkIxzlAmZ7gbQR4NXRqfVNZwtIGyrr/QO7XDQlxIIYYEgiH5OYWLmJE/IwlN1FyA6gcY0s4DXyBFq1qG0zQr0otUrOR1oCsNYM3oZtMqWf0d87NCDGjbp2f7+9D5M9i5O9rd9LpfNPlk4NeMQbjQUwdqbc7VH0EAFwIDAQAB";

    private static final int KEY_BITS = 1024;
    /**
     * PKCS#1 v1.5 padding takes 11 bytes of each 128-byte block of a 1024-bit key, leaving 117 for
     * data; KEY_BITS must match the key's size.
     */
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
        // Example: 250 bytes go as 117, 117 and 16, giving three 128-byte blocks, 384 bytes in
        // all.
        for (int offset = 0; offset < data.length; offset += BLOCK) {
            out.write(cipher.doFinal(data, offset, Math.min(BLOCK, data.length - offset)));
        }
        // NO_WRAP keeps the Base64 text on one line.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
