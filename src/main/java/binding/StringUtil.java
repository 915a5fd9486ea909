/*
 * String helpers. builderOf starts a StringBuilder. encrypt AES-encrypts UTF-8 text with the
 * cipher settings shared with TypedCallback and returns the result as Base64.
 */
package binding;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 字符串工具
 */
public class StringUtil {

    private StringUtil() {
    }

    public static StringBuilder builderOf(String start) {
        return new StringBuilder(start);
    }

    /**
     * AES with the key's bytes and TypedCallback's IV and transformation, as Base64 text; null
     * when the cipher fails.
     */
    public static String encrypt(String info, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TypedCallback.CIPHER_TRANSFORMATION);
            // The key's UTF-8 bytes are used directly, so they must be 16, 24 or 32 bytes long for
            // AES; any other length fails in init and the method returns null.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(ByteUtils.UTF_8), "AES"),
                    new IvParameterSpec(TypedCallback.aesIv.getBytes(ByteUtils.UTF_8)));
            // NO_WRAP keeps the Base64 text on one line with no trailing newline.
            return Base64.encodeToString(cipher.doFinal(info.getBytes(ByteUtils.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
