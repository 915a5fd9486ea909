/*
 * Rebuilds the request signature and the encrypted ID field by hand and compares them with
 * SignUtils. This pins which fields are signed, in what order, and how the key is applied. The
 * signature is a lowercase MD5 hex of the sorted query string followed by the key. encryptInfo is
 * the MD5 of the AES-CBC Base64 text.
 */
package binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.Base64;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignUtilsTest {

    private static String md5(String text) throws Exception {
        // BigInteger drops leading zero bytes, so %032x pads the hex back to 32 lowercase digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes())));
    }

    @Test
    public void signCoversSortedUnsignedHeadersAndNonEmptyParams() throws Exception {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("b", 2);
        params.put("a", "x");
        params.put("empty", "");
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("method", "auth.userConfig");
        headers.put("brand", "left-out");
        headers.put("vers-code", "195");

        // The parameters are inserted out of order with an empty value, and three headers are
        // given, to test sorting, dropping and header selection at once.
        Map<String, String> signed = SignUtils.signParams(params, headers);

        assertFalse(signed.containsKey("empty"));
        assertEquals("x", signed.get("a"));
        assertEquals("2", signed.get("b"));
        // Worked case: the keys are sorted as a, b, method, and "empty" is dropped. Only the
        // method header joins; brand and vers-code stay out. The key is appended with no separator
        // before hashing.
        assertEquals(md5("a=x&b=2&method=auth.userConfigYOUR_SIGN_SECRET"), signed.get("sign"));
    }

    @Test
    public void encryptInfoIsMd5OfTheAesText() throws Exception {
        // This is the same cipher setup as the SDK: AES/CBC/PKCS5, the key's bytes as the AES key,
        // and TypedCallback.aesIv as the IV. The result is Base64 with no line wraps.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("YOUR_SIGN_SECRET".getBytes(), "AES"),
                new IvParameterSpec(TypedCallback.aesIv.getBytes()));
        String aes = Base64.encodeToString(cipher.doFinal("110105".getBytes()), Base64.NO_WRAP);
        assertEquals(aes, StringUtil.encrypt("110105", "YOUR_SIGN_SECRET"));
        // encryptInfo must equal the MD5 hex of exactly that Base64 string.
        assertEquals(md5(aes), SignUtils.encryptInfo("110105"));
    }
}
