/*
 * Shows a modal form that collects a name and an identity number. The form view comes from
 * ViewLoader.createEditView, and its fields are found by tag. On submit, both trimmed fields must
 * be non-empty, or a toast asks for the missing one and nothing is reported. When both are
 * present, a UserAuthBean is passed to the registered ResultCallback with code 200.
 * setResultCallback must be called before the user submits, or the result is dropped. onStart
 * sizes the window to its content on a transparent background.
 */
package binding;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.example.swbindingsdk.R;
import com.example.swbindingsdk.bean.ResultCallback;
import com.example.swbindingsdk.bean.UserAuthBean;

public class AuthDialog extends Dialog {

    private ResultCallback callback;

    public AuthDialog(Context context) {
        super(context, R.style.DialogTheme_dim);
        View contentView = ViewLoader.createEditView(context);
        setContentView(contentView);

        // Together these calls stop both outside taps and the back key from closing the dialog.
        // submit never dismisses it either, so closing is left to the code that shows it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // The tags must match those set inside ViewLoader.createEditView. findViewWithTag returns
        // null on a mismatch, and the listener setup below would then throw.
        EditText etName = contentView.findViewWithTag("et_name");
        EditText etIdentity = contentView.findViewWithTag("ev_identity");
        View tvSubmit = contentView.findViewWithTag("tv_commit");

        tvSubmit.setOnClickListener(v -> submit(etName, etIdentity, context, v));
    }

    private void submit(EditText etName, EditText etIdentity, Context context, View v) {
        String name = etName.getText().toString().trim();
        String identity = etIdentity.getText().toString().trim();
        // The name is checked first, so with both fields empty only the name toast appears.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(context.getApplicationContext(), "请输入真实姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(identity)) {
            Toast.makeText(context.getApplicationContext(), "请输入身份证号码", Toast.LENGTH_SHORT).show();
            return;
        }

        UserAuthBean authBean = new UserAuthBean(name, identity);
        // With no callback set, valid input is accepted silently and nothing else happens.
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
            // The edited attributes only take effect once they are written back through
            // setAttributes below.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setAttributes(lp);
        }
    }
}
