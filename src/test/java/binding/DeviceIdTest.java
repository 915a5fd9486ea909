/*
 * Tests OaidHelper.fetchOaid under Robolectric. The listener must receive exactly one code 200,
 * and the id must end up both in OaidHelper.oaid and in preferences under "oaid_key". setUp points
 * PrefsHelper at the app's preferences and clears the cached id, so each test starts cold. fetch
 * polls the main looper until the callback arrives.
 */
package binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh application, so the preferences start empty in every
        // test.
        PrefsHelper.preferences = app.getSharedPreferences("sw", Context.MODE_PRIVATE);
        OaidHelper.oaid = null;
    }

    private String fetch() throws InterruptedException {
        List<Integer> codes = new ArrayList<>();
        OaidHelper.fetchOaid(app, (msg, code) -> codes.add(code));
        // Polls up to 100 times at 20 ms each, about two seconds in all, idling the main looper
        // each time so that callbacks posted to it run.
        for (int i = 0; i < 100 && codes.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Comparing the list's text checks both that exactly one callback came and that its code
        // was 200.
        assertEquals("[200]", codes.toString());
        return OaidHelper.oaid;
    }

    @Test
    public void aServedMakerGetsTheOaidAndCachesIt() throws Exception {
        ShadowBuild.setManufacturer("HUAWEI");
        String oaid = fetch();
        assertFalse(oaid.isEmpty());
        assertEquals(oaid, PrefsHelper.getInstance().getString("oaid_key"));
        // With only the stored copy left, the second fetch must return the same id.
        OaidHelper.oaid = null;
        assertEquals(oaid, fetch());
    }

    @Test
    public void otherDevicesUseAndroidIdButNotAPlaceholder() throws Exception {
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0000000000000000");
        assertEquals("", fetch());
        assertEquals("", PrefsHelper.getInstance().getString("oaid_key"));

        ShadowBuild.setManufacturer("HUAWEI");
        // A generic fingerprint makes isOaidRestrictedDevice true, so even a maker on the list
        // gets the ANDROID_ID value.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:10");
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", fetch());
        assertTrue(AppInstallChecker.isOaidRestrictedDevice());
        assertEquals("a1b2c3", PrefsHelper.getInstance().getString("oaid_key"));
    }
}
