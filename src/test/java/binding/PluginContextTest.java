/*
 * Checks that PluginContextWrapper, built over a host activity and an APK file, serves that APK's
 * own assets, path, colors and drawables instead of the host's. It also checks that ViewLoader can
 * inflate the real-name edit view from that context, with the tagged fields the dialogs look up.
 */
package binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.example.swbindingsdk.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginContextTest {

    @Test
    public void pluginContextServesTheApksResourcesAndLayouts() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The path is relative to the working directory. The resource assertions below need the
        // APK to be there.
        File apk = new File("target/resources.apk");
        PluginContextWrapper plugin = new PluginContextWrapper(host, apk, getClass().getClassLoader());

        assertNotSame(host.getAssets(), plugin.getAssets());
        assertEquals(apk.getAbsolutePath(), plugin.getPackageResourcePath());
        // The expected value is the ARGB of mainColor as packed in the APK, read through the
        // wrapper's theme.
        assertEquals(0xFFFF8A00, plugin.getResources().getColor(R.color.mainColor, plugin.getTheme()));
        assertNotNull(plugin.getResources().getDrawable(R.mipmap.ic_dialog_close, plugin.getTheme()));

        // The view is built from the plugin context and found by tags, the same tags the dialogs
        // use.
        View edit = ViewLoader.createEditView(plugin);
        assertEquals("身份证号码", ((EditText) edit.findViewWithTag("ev_identity")).getHint().toString());
        assertNotNull(edit.findViewWithTag("et_name"));
        assertNotNull(edit.findViewWithTag("tv_commit"));
    }
}
