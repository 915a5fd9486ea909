/*
 * Runs GameActivity under Robolectric from a plain main method and logs what the UI shows. main
 * runs this class through JUnitCore, so the Robolectric runner sets up the Android environment
 * before run starts. run builds the launch Intent from system properties and starts the Activity.
 * It then loops in 100 ms steps, idling the main looper and printing every newly shown dialog and
 * any new toast. describe walks a dialog's view tree recursively to build the text that is
 * printed.
 */
package example;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts GameActivity under Robolectric (the device) and runs its main looper for -Dseconds,
 * printing each dialog the SDK shows and each toast as they appear. The JVM's proxy properties
 * point the SDK at the backend stand-in. Not a test: run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    public static void main(String[] args) {
        // The exit status is 0 only when run finished without throwing, so a crash in the code
        // under test exits with 1.
        System.exit(new JUnitCore().run(ExampleLauncher.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws InterruptedException {
        // The extras use the keys GameActivity reads. -Dmode and -DgameId default to 1 and 1001,
        // and appId defaults to an empty string rather than null.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("mode", Integer.getInteger("mode", 1))
                .putExtra("game_id", Integer.getInteger("gameId", 1001))
                .putExtra("app_id", System.getProperty("appId", ""));
        // setup drives the Activity through create, start and resume, so GameActivity.onCreate has
        // already called init before the loop begins.
        Robolectric.buildActivity(GameActivity.class, intent).setup();
        int dialogs = 0;
        int toasts = 0;
        // Each step covers 100 ms, so the default of 10 seconds gives 100 steps; multiplying by a
        // long avoids int overflow for a large -Dseconds.
        for (long step = 0; step < Integer.getInteger("seconds", 10) * 10L; step++) {
            // The real sleep gives background threads time to work; idling then runs whatever they
            // posted to the main looper in that window.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // dialogs counts the dialogs already handled, so each one is reported once even though
            // getShownDialogs returns the whole history.
            for (; dialogs < shown.size(); dialogs++) {
                // A dialog without a window is skipped but still counted, so it is never looked at
                // again.
                if (shown.get(dialogs).getWindow() != null) {
                    System.out.println("dialog:" + describe(shown.get(dialogs).getWindow().getDecorView()));
                }
            }
            // Only the latest toast's text is printed, so when several toasts appear within one
            // step the earlier ones are not shown.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
    }

    /**
     * Concatenates the text of TextViews, the sizes of ImageViews with a drawable and,
     * recursively, the children of ViewGroups, depth-first in child order; other views add
     * nothing. For example, a layout holding a TextView "OK" and a 48x48 image gives " [OK] [image
     * 48x48]".
     */
    private static String describe(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Empty text adds nothing, and the hint is added whenever it is non-null, even when
            // text is also present.
            text.append(textView.getText().length() > 0 ? " [" + textView.getText() + "]" : "")
                    .append(textView.getHint() != null ? " [hint: " + textView.getHint() + "]" : "");
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            text.append(" [image ").append(((ImageView) view).getDrawable().getIntrinsicWidth()).append("x")
                    .append(((ImageView) view).getDrawable().getIntrinsicHeight()).append("]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(describe(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
