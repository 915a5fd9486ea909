/*
 * Runs the real-name flow end to end on a game activity started through the FlowTestBase helpers.
 * gateway.data shapes the fake gateway's answers, launch starts the game, dialogWith waits for a
 * dialog holding a tagged view, and submit fills the form. requested, count and waitFor check
 * which calls went out. The tests cover first launch, a minor who may not play, the choice dialog,
 * the overseas exit, a stored birthday, play-time limits, the app-id routes, retried init,
 * activity lifecycle restarts, and a multipart post.
 */
package com.example.swbindingsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import binding.HttpCallback;
import binding.PrefsHelper;

import com.example.swbindingsdk.bean.ServiceInterface;
import com.example.swbindingsdk.bean.UserConfigBean;
import com.example.swbindingsdk.http.OkhttpRequestUtil;

import example.GameActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuthFlowTest extends FlowTestBase {

    /**
     * Writes straight to the "sw" file under "auth_info", the key PrefsHelper reads. commit is
     * synchronous, so the value is in place before the launch.
     */
    private static void storeBirthday(String birthday) {
        RuntimeEnvironment.getApplication().getSharedPreferences("sw", Context.MODE_PRIVATE).edit()
                .putString("auth_info", birthday).commit();
    }

    /**
     * Toasts follow asynchronous replies, so the test polls for the exact text instead of reading
     * it once.
     */
    private static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void firstLaunchVerifiesTheRealNameThenChecksForUpdates() throws Exception {
        launch(1, null);
        Dialog edit = dialogWith("et_name");
        // The first launch posts to userConfig with is_check=1 before any input is given.
        assertTrue(requested("https POST /v3/auth/userConfig ") && requested("is_check=1"));

        view(edit, "tv_commit").performClick();
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        // The gateway rejects this ID with a toast, and the form stays open for another try.
        submit(edit, "张三", "110105194912310021");
        waitForToast("身份证号码不正确");
        assertTrue(edit.isShowing());

        submit(edit, "张三", ADULT_ID);
        waitForToast("实名认证成功");
        assertFalse(edit.isShowing());
        // A successful check stores the birthday under auth_info, then the flow goes on to the
        // update check.
        assertEquals("19491231", PrefsHelper.getInstance().getString("auth_info"));
        waitFor(() -> requested("https GET /v3/game/update/"));
    }

    @Test
    public void aMinorWhoMayNotPlayGetsTheExitDialog() throws Exception {
        // The fake gateway's minor entry is set so that play is not allowed.
        gateway.data.getAsJsonObject("minor").addProperty("can_play", 0);
        Activity activity = launch(1, null);
        submit(dialogWith("et_name"), "李四", MINOR_ID);
        Dialog exit = dialogWith("tv_quit");
        view(exit, "tv_quit").performClick();
        // Quitting from the exit dialog finishes the game activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withTheVirtualAppTheChoiceDialogOffersBothWays() throws Exception {
        // Installing the SDK's app package makes the flow offer the choice dialog. Without any
        // stored details, tv_commit only toasts.
        install(SwAuthBindingManager.SwPackageName);
        launch(1, null);
        view(dialogWith("tv_auth"), "tv_commit").performClick();
        waitForToast("未找到该设备的实名信息，请先实名认证");

        // A new init runs the flow again and brings the choice dialog back.
        SwAuthManager.getInstance().init();
        view(dialogWith("tv_auth"), "tv_auth").performClick();
        submit(dialogWith("et_name"), "张三", ADULT_ID);
        waitForToast("实名认证成功");

        // Even with auth_info removed, the quick path succeeds and writes the birthday back.
        PrefsHelper.getInstance().remove("auth_info");
        SwAuthManager.getInstance().init();
        view(dialogWith("tv_auth"), "tv_commit").performClick();
        waitForToast("快速实名成功");
        assertEquals("19491231", PrefsHelper.getInstance().getString("auth_info"));
    }

    @Test
    public void overseasEndsTheFlowWithoutADialog() throws Exception {
        // An overseas answer skips every dialog and goes straight to the update check.
        gateway.data.addProperty("is_overseas", 1);
        launch(1, null);
        waitFor(() -> requested("GET /v3/game/update/"));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void aStoredBirthdayAsksForTheAddictionConfig() throws Exception {
        // A stored birthday skips the form and fetches the addiction config for that birthday.
        storeBirthday("19491231");
        launch(1, null);
        waitFor(() -> requested("GET /v3/game/update/"));
        assertTrue(requested("GET /v3/auth/addictionConfig/birthday/19491231"));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void aStoredMinorWhoMayNotPlayGetsTheExitDialog() throws Exception {
        gateway.data.getAsJsonObject("minor").addProperty("can_play", 0);
        storeBirthday("20150101");
        launch(1, null);
        dialogWith("tv_quit");
        // A blocked minor stops at the exit dialog, with no update check.
        assertFalse(requested("/v3/game/update"));
    }

    @Test
    public void aMinorsOnlineTimeEndsInOneExitDialog() throws Exception {
        // A short game_time with a 0.2 s tick makes time run out quickly. The socket request
        // carries did and the stored birthday. After a second, only one dialog has been shown, so
        // the time-up dialog does not repeat.
        gateway.data.getAsJsonObject("minor").addProperty("game_time", 3);
        gateway.data.addProperty("tick_seconds", 0.2);
        storeBirthday("20150101");
        launch(1, null);
        dialogWith("tv_quit");
        assertTrue(requested("GET /v3/socket?") && requested("did=") && requested("birthday=20150101"));
        Thread.sleep(1000);
        waitFor(() -> true);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void anAppIdUsesTheAdSdkRoutesAndNoUpdateCheck() throws Exception {
        gateway.data.getAsJsonObject("minor").addProperty("game_time", 1);
        gateway.data.addProperty("tick_seconds", 0.2);
        // With an app id, auth goes to the adsdk route with api_type=7, and the update check is
        // skipped.
        launch(1, "app7");
        submit(dialogWith("et_name"), "李四", MINOR_ID);
        dialogWith("tv_quit");
        assertTrue(requested("POST /v3/adsdk/auth "));
        assertTrue(requested("api_type=7"));
        assertFalse(requested("/v3/game/update"));
    }

    @Test
    public void anInitRetriedUntilTheGameIsInstalledKeepsTheAppId() throws Exception {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("app_id", "app7"));
        // The game package is removed before setup, so the first init cannot complete. After
        // install, the retry must still carry app7, as the adsdk route shows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(packageName);
        controller.setup();
        install(packageName);
        submit(dialogWith("et_name"), "张三", ADULT_ID);
        waitFor(() -> requested("POST /v3/"));
        assertTrue(requested("POST /v3/adsdk/auth "));
    }

    @Test
    public void resumingOrDestroyingUnderADialogRestartsTheFlow() throws Exception {
        launch(1, null);
        Dialog first = dialogWith("et_name");
        // A resume while the form is open closes it and starts the flow again with a new dialog.
        game.pause().resume();
        assertFalse(first.isShowing());
        Dialog second = dialogWith("et_name");
        assertNotSame(first, second);

        // A second activity is left alive, so destroying the game moves the flow restart onto it.
        Robolectric.buildActivity(Activity.class).setup();
        game.pause().stop().destroy();
        assertFalse(second.isShowing());
        assertNotSame(second, dialogWith("et_name"));
    }

    @Test
    public void aDestroyWithNoActivityLeftLeavesNoRestartPending() throws Exception {
        launch(1, null);
        dialogWith("et_name");
        game.pause().stop().destroy();
        launch(1, null);
        submit(dialogWith("et_name"), "张三", ADULT_ID);
        waitFor(() -> requested("GET /v3/game/update/"));

        // Destroying the last activity after the flow has ended must schedule nothing. No
        // addictionConfig call follows, and the update check stays at one.
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
        Thread.sleep(1000);
        waitFor(() -> true);
        assertFalse(requested("addictionConfig"));
        assertEquals(1, count("GET /v3/game/update/"));
    }

    @Test
    public void aPostWithFilesSendsItsFieldsToTheGateway() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("name", "张三");
        params.put("idcard", ADULT_ID);
        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        String[] answer = new String[1];
        // A multipart post carries the photo and the fields. Success records the birthday, and
        // both error paths record the code and message, so a failure shows up in the assertion.
        OkhttpRequestUtil.postWithFiles(RuntimeEnvironment.getApplication(), ServiceInterface.getUserConfig, params,
                Collections.singletonMap("photo", photo), new HttpCallback<UserConfigBean>(null, UserConfigBean.class) {
                    @Override
                    public void onSuccess(UserConfigBean user, int id) {
                        answer[0] = user.getBirthday();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        answer[0] = code + " " + message;
                    }

                    @Override
                    public void onError(int code, String message) {
                        answer[0] = code + " " + message;
                    }
                });
        waitFor(() -> answer[0] != null);
        assertEquals("19491231", answer[0]);
        assertTrue(requested("filename=\"" + photo.getName()));
    }
}
