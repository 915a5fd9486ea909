/*
 * Runs the binding path, modes 2 and 3, against the fake gateway and checks its ad, update and
 * toast rules. The tests adjust the games/1001 entries in gateway.data between launches. Each
 * further launch is simulated by calling getBindingConfig and waiting until that many config
 * requests have been answered and no call is still running. Stored counters such as ad_count and
 * update_count carry over between runs, and package installs change which dialogs appear and what
 * links open.
 */
package com.example.swbindingsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import binding.HttpClientHolder;
import binding.PrefsHelper;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindingFlowTest extends FlowTestBase {

    private JsonObject game(String part) {
        // Returns the per-game section of the fake gateway data, which the tests edit to change
        // later answers.
        return gateway.data.getAsJsonObject("games").getAsJsonObject("1001").getAsJsonObject(part);
    }

    private JsonObject ad() {
        return game("binding").getAsJsonObject("ad_image");
    }

    /** The image of a showing dialog (the ad's root holds the close button, then the image). */
    private static ImageView image(Dialog dialog, int index) {
        ViewGroup content = dialog.findViewById(android.R.id.content);
        return (ImageView) ((ViewGroup) content.getChildAt(0)).getChildAt(index);
    }

    private static Dialog showingDialog() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until this many config requests went out and were answered. */
    private void configsAnswered(int configs) throws InterruptedException {
        // The count alone is not enough, because the reply may still be in flight. Waiting for the
        // dispatcher to go idle and then idling the main looper lets the UI work posted for that
        // reply run.
        waitFor(() -> count("GET /v3/binding/config/") == configs
                && HttpClientHolder.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        ShadowLooper.idleMainLooper();
    }

    /** One more launch of the binding path. */
    private void bindingLaunch(int configs) throws InterruptedException {
        // Calling getBindingConfig stands for another game start. configs is the running total of
        // config requests expected so far.
        SwBindingManager.getInstance().getBindingConfig();
        configsAnswered(configs);
    }

    @Test
    public void modeTwoShowsTheAdWithItsImageCloseButtonAndLink() throws Exception {
        launch(2, null);
        Dialog dialog = showingDialog();
        assertTrue(requested("GET /v3/game/update/") && requested("GET /v3/binding/config/"));
        // Mode 2 shows a toast along with the ad dialog.
        assertEquals("下载闪玩，海量游戏免费玩", ShadowToast.getTextOfLatestToast());
        assertNotNull(image(dialog, 1).getDrawable());

        image(dialog, 1).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // Clicking the image opens the ad's link with ACTION_VIEW.
        assertEquals("http://gateway.example/app/download", opened.getDataString());
        image(dialog, 0).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void adAndToastRules() throws Exception {
        // A duration_minute of 1 holds the ad back. Only after 61 s of main-looper time does the
        // dialog show.
        ad().addProperty("duration_minute", 1);
        launch(2, null);
        configsAnswered(1);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        Dialog first = showingDialog();
        image(first, 0).performClick();

        ad().addProperty("duration_minute", 0);
        // With start_num 3, the next two runs only raise ad_count to 2 and show nothing. The run
        // after them shows a new dialog.
        ad().addProperty("start_num", 3);
        bindingLaunch(2);
        bindingLaunch(3);
        assertEquals(2, PrefsHelper.getInstance().getInt("ad_count"));
        assertFalse(first.isShowing());
        bindingLaunch(4);
        Dialog second = showingDialog();
        assertTrue(second != first);
        // Over all these runs, exactly two toasts have been shown.
        assertEquals(2, ShadowToast.shownToastCount());

        // A package-added broadcast for the SDK's app package closes the showing ad.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + SwAuthBindingManager.SwPackageName)));
        ShadowLooper.idleMainLooper();
        assertFalse(second.isShowing());

        // A toast num of 0, with the alternate package installed, gives no new dialog and no new
        // toast on the next run.
        game("binding").getAsJsonObject("toast").addProperty("num", 0);
        install(SwAuthBindingManager.SwPackageName2);
        bindingLaunch(5);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void anAdImageThatCannotBeDownloadedShowsNoDialogAndCrashesNothing() throws Exception {
        List<Throwable> uncaught = new ArrayList<>();
        // The default handler collects exceptions thrown on background threads. It is reset to
        // null afterwards so later tests are not affected.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        ad().addProperty("img", "https://images.example/ad.png");
        launch(2, null);
        // The image host cannot be reached, yet the toast still shows. No dialog appears and
        // nothing is thrown.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        Thread.sleep(1000);
        waitFor(() -> true);
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(Collections.emptyList(), uncaught);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void updatePromptOpensTheStoreAppOrTheGamePage() throws Exception {
        // The update settings trigger on the second start, and the ad is held back by start_num 9.
        // So the first run only counts update_count up to 1.
        game("update").addProperty("version_code", 5);
        game("update").addProperty("start_num", 2);
        ad().addProperty("start_num", 9);
        launch(2, null);
        configsAnswered(1);
        assertEquals(1, PrefsHelper.getInstance().getInt("update_count"));

        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("http://gateway.example/game/1001.html"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        browser.isDefault = true;
        // A default browser is registered for the game page, so the click below has an activity to
        // resolve.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(page, browser);
        SwBindingManager.getInstance().getBindingConfig();
        Dialog update = showingDialog();
        // The update dialog appears on this run while the config request count stays at 1.
        assertEquals(1, count("GET /v3/binding/config/"));
        image(update, 0).performClick();
        assertEquals(page.getData(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());

        // Once the virtual-app package is installed, the same click opens that package's activity
        // with a gameId link instead of the page.
        install("com.gamehub.virtual");
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("gamehub://launcher.example/client?gameId=1001"))
                .setComponent(new ComponentName("com.gamehub.virtual", "io.xmbz.virtualapp.ui.MainActivity"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(store, browser);
        image(update, 0).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(store.getComponent(), opened.getComponent());
        assertEquals(store.getData(), opened.getData());
    }

    @Test
    public void modeThreeRunsTheBindingPathAfterRealName() throws Exception {
        // Mode 3 goes through real-name auth first, and only after a successful submit does it run
        // the binding path with its update check.
        launch(3, null);
        submit(dialogWith("et_name"), "张三", ADULT_ID);
        configsAnswered(1);
        assertTrue(requested("GET /v3/game/update/"));
    }
}
