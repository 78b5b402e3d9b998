package com.melrevo.base.view;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;

/** A menu that slides up from the bottom of the screen, showing the layout of getLayoutId(). */
public abstract class BaseBottomView {

    public interface MenuClickListener {
        void onClick(View view, BaseBottomView menu);
    }

    protected View contentView;
    private final BottomSheetDialog mDialog;

    public BaseBottomView(Context ctx) {
        contentView = LayoutInflater.from(ctx).inflate(getLayoutId(), null);
        mDialog = new BottomSheetDialog(ctx);
        mDialog.setContentView(contentView);
    }

    public abstract int getLayoutId();

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
