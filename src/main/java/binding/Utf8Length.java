/*
 * Counts how many bytes a string, or a range of its chars, would take when encoded as UTF-8,
 * without encoding it.
 */
package binding;

/**
 * UTF-8长度
 */

public final class Utf8Length {
    private Utf8Length() {
    }

    public static long utf8Length(String string) {
        return utf8Length(string, 0, string.length());
    }
    /**
     * 在[beginIndex, endIndex)中计算出UTF-8的有多少字节
     *
     * @param string 字符串
     * @param beginIndex 开始位置
     * @param endIndex 末尾
     * @return UTF-8 长度
     */
    public static long utf8Length(String string, int beginIndex, int endIndex) {
        // The range is half-open, and equal indexes are allowed and give 0.
        if (string == null) {
            throw new IllegalArgumentException("string == null");
        }
        if (beginIndex < 0) {
            throw new IllegalArgumentException("beginIndex < 0: " + beginIndex);
        }
        if (endIndex < beginIndex) {
            throw new IllegalArgumentException(
                    "endIndex < beginIndex: " + endIndex + " < " + beginIndex);
        }
        if (endIndex > string.length()) {
            throw new IllegalArgumentException(
                    "endIndex > string.length: " + endIndex + " > " + string.length());
        }
        // Chars below 0x80 count 1 byte, chars below 0x800 count 2, and other non-surrogates count
        // 3; e.g. "a中" gives 1 + 3 = 4.
        long result = 0;
        for (int i = beginIndex; i < endIndex; ) {
            int c = string.charAt(i);

            if (c < 0x80) {//128
                result++;
                i++;
            } else if (c < 0x800) {//2048
                result += 2;
                i++;
            } else if (c < 0xd800 || c > 0xdfff) {//55296
                result += 3;
                i++;
            } else {
                // 代理对：合法时按 4 字节计并跳过两个 char，否则按 1 字节计
                int low = i + 1 < endIndex ? string.charAt(i + 1) : 0;
                // A pair needs a high surrogate (0xd800–0xdbff) followed by a low one
                // (0xdc00–0xdfff); otherwise the single char counts as 1 byte. A valid pair such
                // as the two chars of U+1F600 adds 4 and moves i forward by 2.
                if (c > 0xdbff || low < 0xdc00 || low > 0xdfff) {
                    result++;
                    i++;
                } else {
                    result += 4;
                    i += 2;
                }
            }
        }

        return result;
    }
}
