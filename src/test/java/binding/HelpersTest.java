/*
 * Unit checks for the small helpers: UTF-8 byte counting, byte range and byte order utilities,
 * picking keys out of JSON, parsing JSON with Gson, and PrefsHelper storage. Each assertion pins a
 * rule for an edge case: out-of-range indexes throw, bad JSON gives an empty or null result, and
 * empty keys or maps are skipped on write. The prefs test injects a real SharedPreferences file
 * into PrefsHelper before it first uses the helper.
 */
package binding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.example.swbindingsdk.bean.UserConfigBean;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void utf8LengthCountsBytesAndChecksItsRange() {
        // The expected value is 1 + 2 + 3 + 4. 'a' takes one byte, 'é' two, '中' three, and the
        // surrogate pair forms one code point of four bytes.
        assertEquals(1 + 2 + 3 + 4, Utf8Length.utf8Length("aé中\uD83D\uDE00"));
        // The surrogates are in reversed order, so they form no pair, and each one alone counts as
        // a single byte, giving 2.
        assertEquals(2, Utf8Length.utf8Length("\uDE00\uD83D"));
        // The half-open range [1, 2) covers only '中', which gives 3 bytes.
        assertEquals(3, Utf8Length.utf8Length("a中b", 1, 2));
        try {
            // An end index of 4 is past a length of 3, so the call throws instead of clamping.
            Utf8Length.utf8Length("abc", 2, 4);
            fail("endIndex past the end");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void byteUtilsRulesHold() {
        // Two bytes are compared from index 1 of each array: {2,3} against {2,3}. The differing
        // first bytes lie outside the range.
        assertTrue(ByteUtils.rangeEquals(new byte[]{1, 2, 3}, 1, new byte[]{9, 2, 3}, 1, 2));
        assertFalse(ByteUtils.rangeEquals(new byte[]{1, 2}, 0, new byte[]{1, 3}, 0, 2));
        assertEquals(0x78563412, ByteUtils.reverseBytes(0x12345678));
        assertEquals(0x0807060504030201L, ByteUtils.reverseBytes(0x0102030405060708L));
        assertEquals((short) 0x3412, ByteUtils.reverseByte((short) 0x1234));
        // Swapping the two bytes moves 0xff00 to 0x00ff, even when the short is negative.
        assertEquals((short) 0x00ff, ByteUtils.reverseByte((short) 0xff00));
        // An offset of 4 plus a count of 6 ends exactly at size 10, which is allowed. A count of 7
        // would end at 11 and throw.
        ByteUtils.checkOffsetAndCount(10, 4, 6);
        try {
            ByteUtils.checkOffsetAndCount(10, 4, 7);
            fail("count past the end");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void jsonUtilsPicksKeysAndParses() {
        // Only the listed keys are returned. Values come back as strings, so the number 200
        // becomes "200", and " ok " is trimmed. A key that is not present is left out rather than
        // mapped to null.
        Map<String, String> picked = JsonUtils.parseJsonMap("{\"code\":200,\"msg\":\" ok \",\"data\":{\"can_play\":1}}",
                new String[]{"code", "msg", "missing"});
        assertEquals("200", picked.get("code"));
        assertEquals("ok", picked.get("msg"));
        assertFalse(picked.containsKey("missing"));
        // Input that cannot be parsed gives an empty map and no exception.
        assertTrue(JsonUtils.parseJsonMap("not json", new String[]{"code"}).isEmpty());

        UserConfigBean bean = JsonUtils.parseGson("{\"can_play\":1,\"birthday\":\"20000101\"}", UserConfigBean.class);
        assertEquals(1, bean.getCan_play());
        assertEquals("20000101", bean.getBirthday());
        // Empty input and truncated JSON both give null, so callers must check the result.
        assertNull(JsonUtils.parseGson("", UserConfigBean.class));
        assertNull(JsonUtils.parseGson("[1", UserConfigBean.class));
    }

    @Test
    public void prefsHelperStoresAndSkipsEmptyEntries() {
        // The static preferences field is set before getInstance, so the helper reads and writes
        // the "sw" file.
        PrefsHelper.preferences = RuntimeEnvironment.getApplication().getSharedPreferences("sw", Context.MODE_PRIVATE);
        PrefsHelper prefs = PrefsHelper.getInstance();
        // Missing keys give 0 for ints and "" for strings, not null.
        assertEquals(0, prefs.getInt("count"));
        assertEquals("", prefs.getString("auth_info"));

        Map<String, String> strings = new HashMap<>();
        strings.put("a", "1");
        strings.put("b", "");
        prefs.putStrings(strings);
        // "b" was stored as "", and the empty key falls back to the "" default, so all three reads
        // look alike.
        assertArrayEquals(new String[]{"1", "", ""}, prefs.getStrings("a", "b", ""));

        Map<String, Boolean> booleans = new HashMap<>();
        booleans.put("on", true);
        // The entry with an empty key is skipped on write. Reading it back gives the default,
        // false.
        booleans.put("", true);
        prefs.putBooleans(booleans);
        assertArrayEquals(new boolean[]{true, false}, prefs.getBooleans(new String[]{"on", ""}));
        // An empty array of keys gives null, not an empty array.
        assertNull(prefs.getBooleans(new String[0]));

        prefs.putMap("m", Collections.singletonMap("k", 2), new TypeToken<Map<String, Integer>>() {
        }.getType());
        // Putting an empty map leaves the earlier value in place, so "k" still reads as 2.
        prefs.putMap("m", Collections.emptyMap(), Map.class);
        Map<String, Integer> map = prefs.getMap("m", new TypeToken<Map<String, Integer>>() {
        }.getType());
        assertEquals(Integer.valueOf(2), map.get("k"));
        // An absent key gives an empty map, not null.
        assertTrue(prefs.getMap("none", Map.class).isEmpty());

        // remove takes several keys at once. Both "a" and "m" fall back to their defaults
        // afterwards.
        prefs.remove("a", "m");
        assertEquals("", prefs.getString("a"));
        assertTrue(prefs.getMap("m", Map.class).isEmpty());
    }
}
