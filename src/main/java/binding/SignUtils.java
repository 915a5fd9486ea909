/*
 * Builds request signatures and digests. signParams copies the non-empty parameters into an
 * ordered map and adds a sign entry from computeSign. computeSign merges the signable headers with
 * the parameters, sorts the key=value pairs, joins them with &, appends the secret and takes an
 * MD5 digest. md5Params digests the parameters in map order with no separator and no secret.
 * encryptInfo digests the output of StringUtil.encrypt. Every digest goes through md5, which
 * renders the 16-byte hash as 32 lowercase hex characters.
 */
package binding;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 加签工具
 */
public class SignUtils {
    /**
     * 签名参数名称
     */
    private static final String SIGN_PARAM = "sign";

    /**
     * 签名使用的密钥
     */
    private static final String SIGN_SECRET = "YOUR_SIGN_SECRET";

    private SignUtils() {
    }

    /**
     * 计算 md5
     *
     * @param str 待加密的字符串
     * @return 加密后得到的字符串
     */
    private static String md5(String str) {
        //定义一个字节数组
        byte[] secretBytes;
        // Lookup table from a 4-bit value (0 to 15) to its lowercase hex digit.
        char[] hexChars = {
                '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            // 生成一个MD5加密计算摘要
            secretBytes = str.getBytes();
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 对字符串进行摘要计算
            md.update(secretBytes);
            //获得摘要后的数据
            byte[] temp = md.digest();
            int j = temp.length;
            char[] s = new char[j * 2];
            int k = 0;
            for (byte byte0 : temp) {  //移位 输出字符串
                // The byte is promoted to int with sign extension, and & 0xf keeps just one
                // nibble. For example, byte 0xA3 writes 'a' and then '3'.
                s[k++] = hexChars[byte0 >>> 4 & 0xf];
                s[k++] = hexChars[byte0 & 0xf];
            }
            return new String(s);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sorts the caller's list in place by whole "key=value" strings. For example, ["b=2","a=1"]
     * becomes "a=1&b=2", with no trailing &.
     */
    private static String joinSorted(List<String> list) {
        Collections.sort(list);
        Iterator<String> it = list.iterator();
        StringBuffer sb = new StringBuffer();
        while (it.hasNext()) {
            sb.append(it.next());
            if (it.hasNext()) {
                sb.append("&");
            }
        }

        return sb.toString();
    }

    /**
     * 签名操作，将需要签名的参数放进 sign 参数中
     */
    public static Map<String, String> signParams(Map<String, Object> paramMap,
                                                 Map<String, String> headers) {
        // 将传入的参数拷贝出去
        Map<String, String> holder = new LinkedHashMap<>();
        // String.valueOf turns a null value into "null". That string is not empty, so such entries
        // are kept.
        Set<String> keys = paramMap.keySet();
        for (String key : keys) {
            String value = String.valueOf(paramMap.get(key));
            if (!TextUtils.isEmpty(value)) {
                holder.put(key, value);
            }
        }
        // 添加签名
        holder.put(SIGN_PARAM, computeSign(paramMap, headers));
        return holder;
    }

    /**
     * 将参数拼接后计算 md5
     */
    public static String md5Params(Map<String, Object> paramMap) {
        StringBuilder builder = new StringBuilder();
        if (paramMap != null) {
            Set<String> keys = paramMap.keySet();
            for (String key : keys) {
                // Order follows the map's own iteration order, and pairs are joined with no
                // separator. For example, a=1 then b=2 gives "a=1b=2", so the same entries in a
                // different order give a different digest.
                String value = String.valueOf(paramMap.get(key));
                if (!TextUtils.isEmpty(value)) {
                    // 无需按照 key 排序
                    builder.append(key + "=" + value);
                }
            }
        }
        return md5(builder.toString());
    }

    public static String encryptInfo(String info) {
        String encrypted = StringUtil.encrypt(info, SIGN_SECRET);
        return md5(encrypted);
    }

    private static String computeSign(Map<String, Object> paramMap,
                                      Map<String, String> headers) {
        List<String> sortList = new ArrayList<>();
        HashMap<String, Object> allParamsMap = new HashMap<>();
        Set<String> headerKeys = headers.keySet();
        for (String hKey : headerKeys) {
            // The listed headers are left out of the signature. Every other header is signed as if
            // it were a parameter.
            if ("vers-code".equals(hKey) || "agent-code".equals(hKey)
                    || "wwwid".equals(hKey)
                    || "token".equals(hKey)
                    || "system-version".equals(hKey)
                    || "mobile-version".equals(hKey)
                    || "brand".equals(hKey)) {
                // these headers are not signed
            } else {
                allParamsMap.put(hKey, headers.get(hKey));
            }
        }
        // Parameters go in after the headers, so a parameter with the same name as a header
        // replaces the header's value.
        allParamsMap.putAll(paramMap);
        Set<String> allParamsSet = allParamsMap.keySet();
        for (String pKey : allParamsSet) {
            String value = String.valueOf(allParamsMap.get(pKey));
            if (!TextUtils.isEmpty(value)) {
                sortList.add(pKey + "=" + value);
            }
        }
        // The secret is appended directly after the last pair, with no separator.
        String toSign = joinSorted(sortList) + SIGN_SECRET;
        return md5(toSign);
    }
}
