/*
 * Inflates a fixed title bar layout into itself and configures it from custom XML attributes:
 * title and title color, right text with color and size, right and left icons, an optional bottom
 * line and a background color. The values are first read into fields, either by initAttr or by the
 * attribute-less constructor's defaults. init then copies them onto the child views, so it must
 * run after the fields are set. After construction, the public setters and listener methods change
 * the child views directly.
 */
package com.melrevo.qingquvideo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrevo.qingquvideo.R;

public class NavigationTitleBar extends RelativeLayout {

    /**
     * These fields hold attribute values only until init applies them, and the setters never write
     * back to them.
     */
    private String title;
    private int titleTextColor;
    private String rightText;
    private int rightTextColor;
    private int rightTextSize;
    @DrawableRes
    private int rightIcon;
    @DrawableRes
    private int leftIcon;
    private boolean showBottomLine;
    private int backgroundColor;

    private ImageView backImageView;
    private TextView titleTextView;
    private TextView rightTextView;
    private ImageView rightImageView;
    private View bottomLineView;

    public NavigationTitleBar(Context context) {
        super(context);
        // the defaults that initAttr gives a bar without these attributes
        titleTextColor = rightTextColor = ContextCompat.getColor(context, R.color.c333333);
        rightTextSize = 14;
        rightIcon = leftIcon = -1;
        backgroundColor = ContextCompat.getColor(context, R.color.white);
        init();
    }

    public NavigationTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttr(context, attrs);
        init();
    }

    public NavigationTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttr(context, attrs);
        init();
    }

    private void initAttr(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NavigationTitleBar);
            if (typedArray != null) {
                title = typedArray.getString(R.styleable.NavigationTitleBar_ntb_title);
                titleTextColor = typedArray.getColor(R.styleable.NavigationTitleBar_ntb_title_color, ContextCompat.getColor(context,R.color.c333333));
                rightText = typedArray.getString(R.styleable.NavigationTitleBar_ntb_right_text);
                rightTextColor = typedArray.getColor(R.styleable.NavigationTitleBar_ntb_right_text_color, ContextCompat.getColor(context, R.color.c333333));
                // The size is read as a plain integer and init applies it in sp, so a value of 14
                // gives 14sp text.
                rightTextSize = typedArray.getInteger(R.styleable.NavigationTitleBar_ntb_right_text_size, 14);
                // -1 is returned when the attribute is absent, and the icon checks in init and
                // setRightIcon treat it as no icon.
                rightIcon = typedArray.getResourceId(R.styleable.NavigationTitleBar_ntb_right_icon, -1);
                leftIcon = typedArray.getResourceId(R.styleable.NavigationTitleBar_ntb_left_icon, -1);
                showBottomLine = typedArray.getBoolean(R.styleable.NavigationTitleBar_ntb_bottom_line, false);
                backgroundColor = typedArray.getColor(R.styleable.NavigationTitleBar_ntb_background_color, ContextCompat.getColor(context, R.color.white));
                // The array is recycled once every value has been copied out, so it must not be
                // read after this.
                typedArray.recycle();
            }
        }
    }

    private void init() {
        // With attachToRoot set to true, the layout is added as a child of this bar and the
        // returned view is the bar itself, so the lookups below search the inflated children.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_navigation_title_bar, this, true);
        RelativeLayout containerLayout = contentView.findViewById(R.id.navigation_container_layout);
        backImageView = contentView.findViewById(R.id.back);
        titleTextView = contentView.findViewById(R.id.title_text);
        rightTextView = contentView.findViewById(R.id.right_text);
        rightImageView = contentView.findViewById(R.id.right_image);
        bottomLineView = contentView.findViewById(R.id.bottom_line_view);

        // Order matters here. The icon is shown first, then the text, and setRightTextColor hides
        // the icon while the text is visible, so the text wins. With both a right icon and the
        // text "More", only "More" stays on screen.
        setTitle(title);
        setRightIcon(rightIcon);
        setRightText(rightText);
        setRightTextColor(rightTextColor);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, rightTextSize);

        if (showBottomLine) {
            bottomLineView.setVisibility(VISIBLE);
        } else {
            bottomLineView.setVisibility(GONE);
        }

        if (leftIcon != -1) {
            backImageView.setImageResource(leftIcon);
        }
        containerLayout.setBackground(new ColorDrawable(backgroundColor));
        titleTextView.setTextColor(titleTextColor);
    }

    public void setBackClickListener(OnClickListener backClickListener) {
        backImageView.setOnClickListener(backClickListener);
    }

    public void setRightTextClickListener(OnClickListener rightTextClickListener) {
        rightTextView.setOnClickListener(rightTextClickListener);
    }

    public void setRightImageClickListener(OnClickListener rightImageClickListener) {
        rightImageView.setOnClickListener(rightImageClickListener);
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setRightIcon(@DrawableRes int resId) {
        // Any id of zero or below, including the -1 default, hides the image instead of loading
        // it.
        if(resId>0) {
            rightImageView.setVisibility(VISIBLE);
            rightImageView.setImageResource(resId);
        }else {
            rightImageView.setVisibility(GONE);
        }
    }

    public void setBackIcon(@DrawableRes int resId) {
        // A non-positive id is ignored and the current back image stays.
        if(resId>0) {
            backImageView.setImageResource(resId);
        }
    }

    public void setRightText(String text) {
        // Null or empty text hides the view rather than showing a blank label.
        if(TextUtils.isEmpty(text)) {
            rightTextView.setVisibility(GONE);
        }else {
            rightTextView.setText(text);
            rightTextView.setVisibility(VISIBLE);
        }
    }

    public void setRightTextColor(int resId) {
        // The argument goes to setTextColor, so it is a color int. It is applied only while the
        // text is visible, so a call made before non-empty text is set has no effect. Applying it
        // also hides the right image.
        if(rightTextView.getVisibility()==VISIBLE) {
            rightTextView.setTextColor(resId);
            rightTextView.setVisibility(VISIBLE);
            rightImageView.setVisibility(GONE);
        }
    }

    public TextView getRightTextView() {
        return rightTextView;
    }
}
