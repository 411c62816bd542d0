/*
 * Computes MD5 digests and renders bytes as lowercase hexadecimal. md5Hex hashes a string and
 * passes the 16-byte digest through toHex, giving 32 characters, and returns null if MD5 is
 * unavailable.
 */
package com.melnodex.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {
	public static String toHex(byte[] bytes) {
		char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		char[] buffer = new char[bytes.length * 2];
		int index = 0;
		for (byte b : bytes) {
			// The mask keeps only the high nibble even though a negative byte is sign-extended
			// when shifted, so byte -1 (0xFF) yields 'f' then 'f'.
			buffer[index++] = HEX_DIGITS[(b >>> 4) & 0xF];
			buffer[index++] = HEX_DIGITS[b & 0xF];
		}
		return new String(buffer);
	}

	public static String md5Hex(String str) {
		try {
			MessageDigest digest;
			digest = MessageDigest.getInstance("MD5");
			// String.getBytes() uses the platform default charset.
			digest.update(str.getBytes());
			return toHex(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

    public static byte[] md5(byte[] src) {
        return md5Bytes(src);
    }

    public static byte[] md5Bytes(byte[] src) {
        byte[] md5 = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(src);
            md5 = digest.digest();
        } catch (NoSuchAlgorithmException e) {
        }
        return md5;
    }
}
