/*
 * Click listener that closes the dialog it was built with, passing the clicked view to
 * DialogFactory.dismissDialog as well.
 */
package binding;

import android.app.Dialog;
import android.view.View;

/**
 * 点击关闭弹框
 */
public class DismissListener implements View.OnClickListener {

    private final Dialog dialog;

    public DismissListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        DialogFactory.dismissDialog(dialog, v);
    }
}
