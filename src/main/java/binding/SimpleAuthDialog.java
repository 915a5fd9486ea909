/*
 * Shows the same name and identity form as AuthDialog. Here the view is built from the resource
 * context supplied by SwAuthBindingManager, and the dialog stays cancelable. Submit trims both
 * fields, shows a toast for the first empty one, and otherwise reports a UserAuthBean with code
 * 200 to the ResultCallback, if one is set. The dialog does not close itself after submit. onStart
 * makes the window transparent, centred and sized to its content.
 */
package binding;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.example.swbindingsdk.R;
import com.example.swbindingsdk.SwAuthBindingManager;
import com.example.swbindingsdk.bean.ResultCallback;
import com.example.swbindingsdk.bean.UserAuthBean;

public class SimpleAuthDialog extends Dialog {

    private ResultCallback callback;

    public SimpleAuthDialog(Context context) {
        super(context, R.style.DialogTheme_dim);
        initView();
    }

    private void initView() {
        // The views are inflated with the manager's resource context, while the toasts use the
        // dialog's own context from getContext.
        Context context = SwAuthBindingManager.getInstance().getResHostContext();
        View contentView = ViewLoader.createEditView(context);
        setContentView(contentView);

        EditText etName = contentView.findViewWithTag("et_name");
        EditText etIdentity = contentView.findViewWithTag("ev_identity");
        View tvSubmit = contentView.findViewWithTag("tv_commit");

        // Tag lookups return null if ViewLoader's tags differ, and the listener setup would then
        // throw.
        tvSubmit.setOnClickListener(v -> submit(etName, etIdentity, v));
        // 调整contentView的大小
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                contentView.getLayoutParams();
        // This relies on setContentView having attached the view, so its layout params exist. The
        // height is forced to wrap the content rather than fill the window.
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(params);
    }

    private void submit(EditText etName, EditText etIdentity, View v) {
        String name = etName.getText().toString().trim();
        String identity = etIdentity.getText().toString().trim();
        // The name is validated first, so with both fields empty only the name toast shows.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(getContext().getApplicationContext(), "请输入真实姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(identity)) {
            Toast.makeText(getContext().getApplicationContext(), "请输入身份证号码", Toast.LENGTH_SHORT).show();
            return;
        }

        UserAuthBean authBean = new UserAuthBean(name, identity);
        // Without a callback the valid result is dropped. The dialog stays open either way.
        if (callback != null) {
            callback.onResult(authBean, 200);
        }
    }

    public void setResultCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getWindow() != null) {
            // 设置背景
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 设置居中
            getWindow().setGravity(Gravity.CENTER);

            // 调整窗口的大小
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Together with CENTER gravity, this sizes the window to the form and centres it on
            // screen.
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(params);
        }
    }
}
