/*
 * Static byte helpers: comparing array ranges, checking offset/count bounds, swapping the byte
 * order of short, int and long values, and rethrowing any throwable without declaring it.
 */
package binding;

import java.nio.charset.Charset;

/**
 * 字节数据工具
 */

public final class ByteUtils {

    public static final Charset UTF_8 = Charset.forName("UTF-8");

    private ByteUtils(){

    }

    /**
     * 判断数组的值是否相等
     * @param dataFst
     * @param firstOffset
     * @param dataScnd
     * @param secondOffset
     * @param byteCount
     * @return
     */
    public static boolean rangeEquals(byte[] dataFst, int firstOffset, byte[] dataScnd, int secondOffset, int byteCount){
        // There is no bounds check here, so an out-of-range offset or count throws
        // ArrayIndexOutOfBoundsException from the array access itself.
        for(int i=0; i < byteCount; i++){
            if(dataFst[i + firstOffset] != dataScnd[i + secondOffset]){
                return false;
            }
        }
        return true;
    }


    public static void checkOffsetAndCount(long arrayLength, long offset, long count){
        // (offset|count)<0 is true if either value is negative, and arrayLength - offset < count
        // avoids the overflow that offset + count could hit; e.g. length 10, offset 4, count 7
        // gives 6 < 7 and throws.
        if((offset|count)<0||offset>arrayLength||arrayLength - offset<count){
            throw new ArrayIndexOutOfBoundsException(
                    String.format("size=%s offset=%s byteCount=%s", arrayLength, offset, count)
            );
        }
    }

    public static int reverseBytes(int i){
        // Each byte moves to its mirrored position, e.g. 0x11223344 becomes 0x44332211; >>> stops
        // the top byte from sign-extending.
        return ((i&0xff)<<24)|
                ((i&0xff000000)>>>24)|
                ((i&0xff00)<<8)|
                ((i&0xff0000)>>>8);
    }

    public static long reverseBytes(long i){
        return ((i&0xffL)<<56)|
                ((i&0xff00000000000000L)>>>56)|
                ((i&0xff00L)<<40)|
                ((i&0xff000000000000L)>>>40)|
                ((i&0xff0000L)<<24)|
                ((i&0xff0000000000L)>>>24)|
                ((i&0xff000000L)<<8)|
                ((i&0xff00000000L)>>>8);
    }

    public static short reverseByte(short s){
        // Masking to 16 bits stops a negative short from filling the upper bits with ones before
        // the swap.
        int i = s & 0xffff;
        return (short) (((i&0xff)<<8)|((i&0xff00)>>>8));
    }

    /**
     * 抛出异常
     * @param t 需要抛出的异常
     */
    public static void sneakyThrow(Throwable t) {
        // T is inferred as Error, which is unchecked, so callers need no throws clause; the cast
        // is erased, so t itself is thrown unchanged.
        ByteUtils.<Error>sneakyRethrow(t);

    }
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyRethrow(Throwable t) throws T {
        throw (T) t;
    }

}
