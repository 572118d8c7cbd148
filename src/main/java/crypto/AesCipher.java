/*
 * Encrypts and decrypts strings with AES in CBC mode. It uses the UTF-8 bytes of the key and IV
 * strings directly and writes the cipher text as Base64 without line breaks. Each call builds a
 * fresh Cipher through cipher().
 */
package crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES/CBC/PKCS5 with the given key and IV; the cipher text as Base64 (NO_WRAP). */
public final class AesCipher {
    private AesCipher() {
    }

    public static String encrypt(String text, String key, String iv) {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, such as a key or IV of the wrong length, is rethrown unchecked, unlike
            // in decrypt.
            throw new IllegalStateException(e);
        }
    }

    /** Returns "" for text that doesn't decrypt with this key. */
    public static String decrypt(String text, String key, String iv) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // AES accepts a key of 16, 24 or 32 bytes and CBC needs a 16-byte IV. These are counted
        // after UTF-8 encoding, so multi-byte characters change the length.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
