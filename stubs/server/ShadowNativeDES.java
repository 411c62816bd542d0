/*
 * Stand-in for the app's native url_encode library (NativeDES), which is not in the sources and has
 * no JVM build. Registered in robolectric.properties, so under Robolectric (tests and the start
 * runner) the app's NativeDES encrypts and decrypts with DES and this stand-in's own key; the server
 * stand-in uses the same two methods to read the app's encrypted posts and to encrypt its answers.
 */
package server;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@Implements(className = "com.melnodex.oldboy.utils.NativeDES")
public class ShadowNativeDES {

    private static final SecretKeySpec KEY = new SecretKeySpec("standin8".getBytes(StandardCharsets.UTF_8), "DES");

    @Implementation
    public String Encrypt(String plainString) {
        return encrypt(plainString);
    }

    @Implementation
    public String Decrypt(String cryptString) {
        return decrypt(cryptString);
    }

    public static String encrypt(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KEY);
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    /** The plain text, or null when the text is not this key's cipher text. */
    public static String decrypt(String crypt) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, KEY);
            return new String(cipher.doFinal(Base64.getDecoder().decode(crypt)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
