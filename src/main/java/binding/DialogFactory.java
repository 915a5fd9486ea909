/*
 * Builds the SDK's modal dialogs on top of whichever activity ActivityTracker reports as topmost,
 * and returns null when there is none. Every dialog uses the DialogTheme_dim style and cannot be
 * cancelled by back or by an outside touch, so it closes only through its own controls or through
 * the returned reference. The exit, choice and edit dialogs inflate asset layouts from ViewLoader,
 * find their controls by tag and report button presses through ResultCallback with a status code.
 * The ad and update dialogs download their image on a new thread, then size, fill and show the
 * window inside a task handed to DelayedTaskRunner.post.
 */
package binding;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.swbindingsdk.R;
import com.example.swbindingsdk.SwAuthBindingManager;
import com.example.swbindingsdk.bean.ResultCallback;
import com.example.swbindingsdk.bean.SwIntroductionBean;
import com.example.swbindingsdk.bean.UserAuthBean;
import com.example.swbindingsdk.http.OkhttpRequestUtil;

public class DialogFactory {

    public static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Returns null when no top activity is known. Otherwise the dialog is returned at once, but it
     * is sized and shown only after the image has downloaded on a background thread. A failed
     * download leaves it unshown.
     */
    public static Dialog showAdDialog(Context context, SwIntroductionBean.AdImageBean adImageBean) {
        // The dialog is attached to the top activity, while its views are built with the passed
        // context. With no activity, nothing is created.
        final Activity rootActivity = ActivityTracker.getTopActivity();
        if (rootActivity == null) return null;

        // Neither back nor an outside tap closes this dialog. The close icon is the only control
        // in it that can.
        final Dialog dialog = new Dialog(rootActivity, R.style.DialogTheme_dim);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        ImageView ivBg = new ImageView(context);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        ImageView ivX = new ImageView(context);
        // The close icon is a 36dp square pinned to the end edge of the vertical column, above the
        // image.
        LinearLayout.LayoutParams lpX = new LinearLayout.LayoutParams(DensityUtil.dp2px(36), DensityUtil.dp2px(36));
        lpX.gravity = Gravity.END;
        ivX.setLayoutParams(lpX);
        // The close drawable is loaded through the resource host context held by
        // SwAuthBindingManager, not through the passed context.
        ivX.setImageDrawable(SwAuthBindingManager.getInstance().getResHostContext().getResources().getDrawable(R.mipmap.ic_dialog_close));

        // The 5dp top margin separates the image from the close icon. The 20dp side margins add up
        // to the extra 40dp of dialog width computed below.
        ViewGroup.MarginLayoutParams ivBgParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ivBgParams.topMargin = DensityUtil.dp2px(5);
        ivBgParams.leftMargin = DensityUtil.dp2px(20);
        ivBgParams.rightMargin = DensityUtil.dp2px(20);
        ivBg.setLayoutParams(ivBgParams);

        LinearLayout.LayoutParams rootParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setLayoutParams(rootParam);

        root.addView(ivX);
        root.addView(ivBg);
        root.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

        // Download and sizing run off the calling thread, and the window is only touched inside
        // the posted task. If downloadBitmap returns null the thread just ends, so the dialog is
        // never shown even though the caller already holds it.
        new Thread(() -> {
            Bitmap bitmap = OkhttpRequestUtil.downloadBitmap(adImageBean.getImg());
            if (bitmap == null) {
                return;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int maxWidth = DensityUtil.dp2px(300);
            int maxHeight = DensityUtil.dp2px(360);
            // Each side is clamped on its own, so the aspect ratio is not kept. Example, assuming
            // dp2px triples its input: a 1200x400 px bitmap gives imageWidth 900 (capped by 300dp)
            // and imageHeight 400 (under the 1080 cap).
            int imageWidth = width > maxWidth ? maxWidth : width;
            int imageHeight = height > maxHeight ? maxHeight : height;
            // leave room for the close button and margins
            int dialogWidth = DensityUtil.dp2px(40) + imageWidth;
            // Continuing the example, dialogWidth = 120 + 900 = 1020 and dialogHeight = 126 + 400
            // = 526.
            int dialogHeight = DensityUtil.dp2px(42) + imageHeight;
            DelayedTaskRunner.post(() -> {

                // Window size, gravity and content are set before show(). If the dialog has no
                // window, only the bitmap is set before showing.
                if (dialog.getWindow() != null) {
                    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setGravity(Gravity.CENTER);
                    // The window gets exact pixel sizes rather than WRAP_CONTENT, so it matches
                    // the clamped image plus its margins.
                    lp.width = dialogWidth;
                    lp.height = dialogHeight;
                    dialog.getWindow().setAttributes(lp);

                    dialog.getWindow().setContentView(root);
                }
                ivBg.setImageBitmap(bitmap);
                dialog.show();
            });
        }).start();

        // Tapping the image opens jump_url with ACTION_VIEW from the activity on top at tap time,
        // which may differ from the one that owns the dialog. An empty url makes the tap do
        // nothing, and the tap never dismisses the dialog.
        ivBg.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(adImageBean.getJump_url())) {
                Uri uri = Uri.parse(adImageBean.getJump_url());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                final Activity topActivity = ActivityTracker.getTopActivity();
                if (topActivity == null) return;
                topActivity.startActivity(intent);
            }
        });

        // The close icon's click goes to a DismissListener built around this dialog.
        ivX.setOnClickListener(new DismissListener(dialog));
        return dialog;
    }

    public static Dialog showExitDialog(Context context, ResultCallback callback) {
        final Activity rootActivity = ActivityTracker.getTopActivity();
        if (rootActivity == null) return null;

        final Dialog dialog = new Dialog(rootActivity, R.style.DialogTheme_dim);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        // Unlike the ad dialog, the tip layout is inflated and the dialog shown synchronously on
        // the calling thread.
        View root = ViewLoader.createTipView(context);

        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // WRAP_CONTENT lets the inflated layout decide the window size. The transparent
            // background leaves only the layout's own drawing visible.
            lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().setContentView(root);
        }

        // The tip layout must contain a TextView tagged "tv_quit", since findViewWithTag matches
        // the tag with equals.
        TextView tv_quit = root.findViewWithTag("tv_quit");
        // Quitting reports an empty string with code 200 before dismissing, so the callback runs
        // while the dialog is still showing.
        tv_quit.setOnClickListener(v -> {
            if (callback != null) {
                callback.onResult("", 200);
            }
            dialog.dismiss();
        });

        dialog.show();
        return dialog;
    }

    public static Dialog showAuthEditDialog(Context context, ResultCallback callback) {
        final Activity rootActivity = ActivityTracker.getTopActivity();
        if (rootActivity == null)
            return null;

        final Dialog dialog = new Dialog(rootActivity, R.style.DialogTheme_dim);
        try {
            // Inflation, window setup, listener wiring and show() are all deferred into the posted
            // task, so the dialog the caller receives has no content yet. The try wraps only the
            // post call itself.
            DelayedTaskRunner.post(() -> {

                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);

                View root = ViewLoader.createEditView(context);

                if (dialog.getWindow() != null) {
                    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                    lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setAttributes(lp);
                    dialog.getWindow().setContentView(root);
                }

                // The edit layout must tag its name field "et_name", its id-card field
                // "ev_identity" and its submit view "tv_commit".
                EditText username = root.findViewWithTag("et_name");
                EditText idcard = root.findViewWithTag("ev_identity");
                View commit = root.findViewWithTag("tv_commit");
                commit.setOnClickListener(v -> {
                    // Both inputs are trimmed, so an entry of only whitespace counts as empty. The
                    // name is checked first, so with both fields empty only the name prompt is
                    // shown.
                    String name = username.getText().toString().trim();
                    String card = idcard.getText().toString().trim();

                    if (TextUtils.isEmpty(name)) {
                        Toast.makeText(context.getApplicationContext(), "请输入真实姓名", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(card)) {
                        Toast.makeText(context.getApplicationContext(), "请输入身份证号码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A UserAuthBean is passed with code 200 only when both fields are non-empty.
                    // The commit handler never dismisses the dialog, so closing it is left to
                    // whoever holds the returned reference.
                    UserAuthBean bean = new UserAuthBean(name, card);
                    if (callback != null) {
                        callback.onResult(bean, 200);
                    }
                });

                dialog.show();
            });
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return dialog;
    }

    public static Dialog showAuthChoiceDialog(Context context, ResultCallback callback) {
        final Activity rootActivity = ActivityTracker.getTopActivity();
        if (rootActivity == null)
            return null;

        final Dialog dialog = new Dialog(rootActivity, R.style.DialogTheme_dim);

        // Any exception while inflating, wiring or showing is printed, and the method then returns
        // null instead of the created dialog.
        try {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            View root = ViewLoader.createSelectView(context);

            if (dialog.getWindow() != null) {
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setAttributes(lp);
                dialog.getWindow().setContentView(root);
            }

            // The select layout needs views tagged "tv_auth" and "tv_commit". Both send an empty
            // string and then dismiss, and they differ only in the code: 199 for tv_auth, 200 for
            // tv_commit.
            TextView auth = root.findViewWithTag("tv_auth");
            TextView commit = root.findViewWithTag("tv_commit");
            auth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onResult("", 199);
                    }
                    dialog.dismiss();
                }
            });
            commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onResult("", 200);
                    }
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return dialog;
    }

    public static Dialog showUpdateDialog(Context context, SwIntroductionBean.UpdateGamePluginBean bean) {
        final Activity rootActivity = ActivityTracker.getTopActivity();
        if (rootActivity == null)
            return null;

        final Dialog dialog = new Dialog(rootActivity, R.style.DialogTheme_dim);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        // There is no close control here. The dialog is non-cancelable and tapping the image only
        // launches something, so the dialog stays until it is dismissed through the returned
        // reference.
        ImageView ivBg = new ImageView(context);
        FrameLayout root = new FrameLayout(context);
        ivBg.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(ivBg);
        root.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

        new Thread(() -> {
            Bitmap bitmap = OkhttpRequestUtil.downloadBitmap(bean.getImg());
            if (bitmap == null) {
                return;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int maxWidth = DensityUtil.dp2px(330);
            int maxHeight = DensityUtil.dp2px(360);
            // Here the window equals the clamped image with no margin allowance, and the width cap
            // is 330dp rather than 300dp. Example, assuming dp2px triples its input: an 800x1500
            // px bitmap yields an 800 x 1080 window.
            int dialogWidth = width > maxWidth ? maxWidth : width;
            int dialogHeight = height > maxHeight ? maxHeight : height;
            DelayedTaskRunner.post(() -> {

                if (dialog.getWindow() != null) {
                    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setGravity(Gravity.CENTER);
                    lp.width = dialogWidth;
                    lp.height = dialogHeight;
                    dialog.getWindow().setAttributes(lp);

                    dialog.getWindow().setContentView(root);
                }
                ivBg.setImageBitmap(bitmap);
                dialog.show();
            });
        }).start();

        // The launch target is chosen at tap time. The first of the two launcher packages that
        // AppInstallChecker reports as installed gets an explicit component plus a gamehub URI
        // carrying the game id. With neither installed, a web page is opened at jump_url followed
        // by the game id and ".html"; a jump_url ending "game/" with id 12 gives a path ending
        // "game/12.html".
        ivBg.setOnClickListener(v -> {
            final Activity topActivity = ActivityTracker.getTopActivity();
            Intent intent = new Intent();
            if (AppInstallChecker.isAppInstalled("com.gamehub.virtual")) {
                intent.setComponent(new ComponentName("com.gamehub.virtual", "io.xmbz.virtualapp.ui.MainActivity"));
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse("gamehub://launcher.example/client?gameId=" + SwAuthBindingManager.getInstance().getGameId());
                intent.setData(uri);
            } else if (AppInstallChecker.isAppInstalled("com.gamehub.gamestore")) {
                intent.setComponent(new ComponentName("com.gamehub.gamestore", "io.xmbz.virtualapp.ui.MainActivity"));
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse("gamehub://launcher.example/client?gameId=" + SwAuthBindingManager.getInstance().getGameId());
                intent.setData(uri);
            } else {
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(bean.getJump_url() + SwAuthBindingManager.getInstance().getGameId() + ".html");
                intent.setData(uri);

            }
            // resolveActivity with MATCH_DEFAULT_ONLY checks that something can handle the intent.
            // When nothing resolves, the tap is silently ignored instead of throwing
            // ActivityNotFoundException.
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null) {
                topActivity.startActivity(intent);
            }
        });
        return dialog;
    }
}
