/*
 * Builds a bottom sheet with one row per Option, in the order given, plus a cancel row. Tapping a
 * row closes the sheet and then passes that Option to the listener, while cancel only closes it.
 * The constructor is private, so menus are only made by the static show methods, which build and
 * show one in a single step.
 */
package com.melrevo.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrevo.base.R;

import java.util.Arrays;
import java.util.List;

/** A bottom menu of options and a cancel row. */
public class BottomOptionsMenu extends BaseBottomView {

    public interface OnOptionsListener {
        void onOption(Option option);
    }

    /**
     * super(ctx) has already inflated getLayoutId(), so contentView already holds
     * options_container and options_cancel here.
     */
    private BottomOptionsMenu(Context ctx, List<Option> options, OnOptionsListener listener) {
        super(ctx);
        LinearLayout container = contentView.findViewById(R.id.options_container);
        for (Option option : options) {
            TextView item = (TextView) LayoutInflater.from(ctx).inflate(R.layout.layout_note_detail_report_item, container, false);
            item.setText(option.getLabel());
            // The sheet is closed before the listener runs, so whatever the listener opens is not
            // covered by this menu.
            item.setOnClickListener(v -> {
                dismiss();
                listener.onOption(option);
            });
            container.addView(item);
        }
        contentView.findViewById(R.id.options_cancel).setOnClickListener(v -> dismiss());
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_bottom_options_menu;
    }

    public static void showOptions(Context ctx, OnOptionsListener listener, Option... options) {
        new BottomOptionsMenu(ctx, Arrays.asList(options), listener).show();
    }

    public static void showWeixinShareOptions(Context ctx, OnOptionsListener listener) {
        // The three sharing entries, in this order.
        showOptions(ctx, listener, Option.ShARE_WECHAT, Option.ShARE_MONENTS, Option.SHARE_SAVE);
    }
}
