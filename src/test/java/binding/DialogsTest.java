/*
 * Drives the SDK's dialogs through their tagged views under Robolectric. The real-name form, shown
 * either as AuthDialog or as SimpleAuthDialog, is checked for its validation toasts and its
 * callback. The DialogFactory exit and choice dialogs are checked for the codes they report and
 * for closing themselves. Every callback writes into one results list, so each test reads its
 * outcome from that list in call order.
 */
package binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.swbindingsdk.SwAuthBindingManager;
import com.example.swbindingsdk.bean.ResultCallback;
import com.example.swbindingsdk.bean.UserAuthBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * JUnit builds a new instance for each test method, so every test gets its own activity and an
     * empty results list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Object> results = new ArrayList<>();
    /**
     * Each call appends two entries, the message and then the code. One successful commit
     * therefore leaves size 2, with the bean at index 0 and the code at index 1.
     */
    private final ResultCallback record = (msg, code) -> {
        results.add(msg);
        results.add(code);
    };

    /**
     * Looks views up by tag through the window's decor view, not by resource id. It returns null
     * when no view carries the tag.
     */
    private static View find(Dialog dialog, String tag) {
        return dialog.getWindow().getDecorView().findViewWithTag(tag);
    }

    /** Commits empty, then filled, and checks what was called back. */
    private void checkEditForm(Dialog dialog) {
        assertEquals("真实姓名", ((EditText) find(dialog, "et_name")).getHint().toString());
        // The first commit has both fields empty. It must only toast and must leave results empty,
        // so a callback fired on bad input fails here.
        find(dialog, "tv_commit").performClick();
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());
        ((EditText) find(dialog, "et_name")).setText("张三");
        find(dialog, "tv_commit").performClick();
        assertEquals("请输入身份证号码", ShadowToast.getTextOfLatestToast());
        ((EditText) find(dialog, "ev_identity")).setText(" 11010519491231002X ");
        find(dialog, "tv_commit").performClick();
        assertEquals(2, results.size());
        UserAuthBean bean = (UserAuthBean) results.get(0);
        assertEquals("张三", bean.getName());
        assertEquals("11010519491231002X", bean.getNum());
        // A valid commit reports code 200 together with the bean.
        assertEquals(200, results.get(1));
    }

    @Test
    public void authDialogChecksItsFieldsAndCallsBack() {
        AuthDialog dialog = new AuthDialog(activity);
        dialog.setResultCallback(record);
        dialog.show();
        checkEditForm(dialog);
    }

    @Test
    public void simpleAuthDialogTakesItsViewsFromTheInitContext() {
        // The manager is initialised with this activity before the dialog is built, as the
        // SimpleAuthDialog path expects.
        SwAuthBindingManager.getInstance().init(1, 7, activity);
        SimpleAuthDialog dialog = new SimpleAuthDialog(activity);
        dialog.setResultCallback(record);
        dialog.show();
        checkEditForm(dialog);
    }

    @Test
    public void exitAndChoiceDialogsReportTheirViews() {
        SwAuthBindingManager.getInstance().init(1, 7, activity);
        // These callbacks record only the code, so results holds one entry per click.
        Dialog exit = DialogFactory.showExitDialog(activity, (msg, code) -> results.add(code));
        assertTrue(exit.isShowing());
        assertEquals("退出游戏", ((TextView) find(exit, "tv_quit")).getText().toString());
        find(exit, "tv_quit").performClick();
        // Clicking quit both reports and closes the exit dialog.
        assertFalse(exit.isShowing());

        Dialog choice = DialogFactory.showAuthChoiceDialog(activity, (msg, code) -> results.add(code));
        find(choice, "tv_auth").performClick();
        assertFalse(choice.isShowing());
        // A new choice dialog is opened so that the second button can be clicked on a showing
        // dialog.
        choice = DialogFactory.showAuthChoiceDialog(activity, (msg, code) -> results.add(code));
        find(choice, "tv_commit").performClick();
        assertEquals(3, results.size());
        assertEquals(200, results.get(0));
        // The order of the codes follows the clicks: quit gave 200, tv_auth gave 199, and
        // tv_commit gave 200.
        assertEquals(199, results.get(1));
        assertEquals(200, results.get(2));

        Dialog edit = DialogFactory.showAuthEditDialog(activity, (msg, code) -> results.add(code));
        // The edit dialog is checked only after the main looper has run its pending tasks.
        ShadowLooper.idleMainLooper();
        assertTrue(edit.isShowing());
        assertNotNull(find(edit, "ev_identity"));
    }
}
