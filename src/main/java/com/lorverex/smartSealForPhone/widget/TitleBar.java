/*
 * A horizontal bar that inflates its child views into itself and exposes a left area (icon plus
 * text), a centre title, a standalone right-first icon and a right area (text plus icon). The
 * constructor sets a minimum height and gives a default color when the layout supplied no
 * background. It then wires the left and right areas to inner handlers that forward a click to a
 * stored listener only while the matching clickable flag is true. Setters that give the left or
 * right area text or an icon also make that area visible, while setIcon hides any icon whose
 * resource is 0.
 */
package com.lorverex.smartSealForPhone.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.R;

/**
 * 标题栏:左边图标+文字,中间标题,右边第一个图标,右边文字+图标.
 * 蓝色背景,白色文字;左右区域和标题都可以设置点击事件
 */
public class TitleBar extends LinearLayout {
    private LinearLayout llLeft, llRight;
    private ImageView ivLeft, ivRight, ivRightFirst;
    private TextView tvLeft, tvRight, tvTitle;
    /**
     * Set by the click setters at any time; the inner handlers read them at click time, so a
     * listener set after construction still works and a null one ignores the click.
     */
    private OnClickListener leftListener, rightListener;
    /**
     * Both start true and are changed only by the TextAndIcon setters; the values persist for
     * later clicks.
     */
    private boolean leftClickable = true, rightClickable = true;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.title_bar_height));
        // A background given in XML is applied by the super constructor, so the default color is
        // used only when none was supplied.
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.blue1));
        }
        // Inflating with attachToRoot true puts the layout's children inside this LinearLayout; it
        // has to happen before the findViewById calls below, or they would return null.
        LayoutInflater.from(context).inflate(R.layout.layout_title_bar, this, true);
        llLeft = findViewById(R.id.ll_title_bar_left);
        llRight = findViewById(R.id.ll_title_bar_right);
        ivLeft = findViewById(R.id.iv_title_bar_left);
        ivRight = findViewById(R.id.iv_title_bar_right);
        ivRightFirst = findViewById(R.id.iv_title_bar_right_first);
        tvLeft = findViewById(R.id.tv_title_bar_left);
        tvRight = findViewById(R.id.tv_title_bar_right);
        tvTitle = findViewById(R.id.tv_title_bar_title);
        //左右区域的点击先经过是否可点击的判断
        llLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clickable flag is checked before the listener, so an area can look active
                // but swallow taps when it was configured as not clickable.
                if (leftClickable && leftListener != null) {
                    leftListener.onClick(v);
                }
            }
        });
        llRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightClickable && rightListener != null) {
                    rightListener.onClick(v);
                }
            }
        });
    }

    public void setTitleBarText(String text) {
        tvTitle.setText(text);
    }

    public void setTitleBarColor(int color) {
        setBackgroundColor(color);
    }

    public void setLeftDrawable(int resId) {
        setIcon(ivLeft, resId);
        // The area becomes visible even when resId is 0, in which case only the icon itself stays
        // hidden.
        llLeft.setVisibility(VISIBLE);
    }

    public void setRightDrawable(int resId) {
        setIcon(ivRight, resId);
        llRight.setVisibility(VISIBLE);
    }

    /**
     * 右边图标的内边距(px),内边距越大图标显示越小
     */
    public void setRightDrawablePadding(int padding) {
        ivRight.setPadding(padding, padding, padding, padding);
    }

    public void setRightFirstDrawable(int resId) {
        setIcon(ivRightFirst, resId);
    }

    public void setLeftText(String text) {
        tvLeft.setText(text);
        tvLeft.setVisibility(VISIBLE);
        llLeft.setVisibility(VISIBLE);
    }

    public void setRightText(String text) {
        tvRight.setText(text);
        tvRight.setVisibility(VISIBLE);
        llRight.setVisibility(VISIBLE);
    }

    /**
     * 右边文字和图标
     *
     * @param icon      图标资源,0表示不显示图标
     * @param clickable 右边区域是否可以点击
     */
    public void setRightTextAndIcon(String text, int icon, boolean clickable) {
        // setRightText shows the area and its text, then the icon is shown or hidden according to
        // the resource, so text with icon 0 gives a text-only area.
        setRightText(text);
        setIcon(ivRight, icon);
        rightClickable = clickable;
    }

    /**
     * 左边文字和图标
     *
     * @param icon      图标资源,0表示不显示图标
     * @param clickable 左边区域是否可以点击
     */
    public void setLeftTextAndIcon(String text, int icon, boolean clickable) {
        setLeftText(text);
        setIcon(ivLeft, icon);
        leftClickable = clickable;
    }

    public void setLeftVisibility(int visibility) {
        llLeft.setVisibility(visibility);
    }

    public void setRightVisibility(int visibility) {
        llRight.setVisibility(visibility);
    }

    public void setRightFirstVisibility(int visibility) {
        ivRightFirst.setVisibility(visibility);
    }

    public void setTitleBarLeftClick(OnClickListener listener) {
        leftListener = listener;
    }

    public void setTitleBarRightClick(OnClickListener listener) {
        rightListener = listener;
    }

    public void setTitleBarTitleClick(OnClickListener listener) {
        // The title and the right-first icon take their listeners directly, so no clickable flag
        // applies to them.
        tvTitle.setOnClickListener(listener);
    }

    public void setTitleBarRightFirstClick(OnClickListener listener) {
        ivRightFirst.setOnClickListener(listener);
    }

    public ImageView getIvRight() {
        return ivRight;
    }

    /**
     * With resId 0 the drawable is cleared and the view is set to GONE, so it takes no space and
     * the area shrinks to its text.
     */
    private void setIcon(ImageView imageView, int resId) {
        if (resId == 0) {
            imageView.setImageDrawable(null);
            imageView.setVisibility(GONE);
        } else {
            imageView.setImageResource(resId);
            imageView.setVisibility(VISIBLE);
        }
    }
}
