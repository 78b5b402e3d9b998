/*
 * Dialog for typing a free-text report reason. Submit checks the input and hands it to the
 * listener, and the dismiss override closes the soft keyboard first.
 */
package com.melrevo.qingquvideo.view.popwindow;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.melrevo.base.util.KeyBoardUtils;
import com.melrevo.qingquvideo.R;
import com.melrevo.qingquvideo.util.ToastUtil;

public class ReportInputDialog extends Dialog {

    public interface OnSubmitListener {
        void onSubmit(String content);
    }

    private OnSubmitListener onSubmitListener;

    public ReportInputDialog(Context ctx, OnSubmitListener onSubmitListener) {
        super(ctx);
        this.onSubmitListener = onSubmitListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_report_edit);

        setCanceledOnTouchOutside(true);

        EditText editText = findViewById(R.id.edit_report);
        findViewById(R.id.input_close).setOnClickListener(v -> dismiss());
        findViewById(R.id.edit_submit).setOnClickListener(v -> {
            // Without a listener the submit button does nothing and the dialog stays open.
            if (onSubmitListener != null) {
                String input = editText.getText().toString();
                // Empty input only shows a toast, and the dialog stays open for another try.
                if (TextUtils.isEmpty(input)) {
                    ToastUtil.showToast("请输入举报理由");
                    return;
                }

                // The dialog, and with it the keyboard, is closed before the listener runs.
                dismiss();
                onSubmitListener.onSubmit(input);
            }
        });
    }

    @Override
    public void dismiss() {
        // The keyboard is closed before super.dismiss, while the edit view is still part of the
        // dialog.
        KeyBoardUtils.closeKeybord(findViewById(R.id.edit_report), getContext());
        super.dismiss();
    }
}
