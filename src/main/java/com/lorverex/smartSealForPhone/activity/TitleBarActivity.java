/*
 * Wraps each subclass layout in a shared frame with a title bar. onCreate inflates the frame,
 * setContentView places the subclass layout inside the frame's content container and then installs
 * the frame, and findViewById searches the frame first. Subclasses must call setContentView after
 * super.onCreate, because the container is looked up there. The setters forward to the TitleBar.
 */
package com.lorverex.smartSealForPhone.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.IntDef;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.widget.TitleBar;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressLint("Registered")
public class TitleBarActivity extends BaseActivity {
    public TitleBar mTitleBar;
    private LinearLayout mLayoutContent;
    private View mLayoutMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frame is inflated without a parent and is not attached yet, so the two lookups below
        // succeed only because findViewById searches mLayoutMain before the window.
        mLayoutMain = getLayoutInflater().inflate(R.layout.title_bar_content, null);
        mLayoutContent = findViewById(R.id.title_bar_content);
        mTitleBar = findViewById(R.id.title_bar);
        // By default the left button is a back arrow that finishes the activity; subclasses can
        // replace this with setTitleBarLeftClick.
        mTitleBar.setLeftDrawable(R.drawable.ic_action_back);
        mTitleBar.setTitleBarLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public <T extends View> T findViewById(int id) {
        // Searches the frame first, then the window. Views of the subclass layout are found
        // through the frame once they have been added to its container. The cast is unchecked, so
        // a wrong target type fails with a ClassCastException at the caller.
        View view = mLayoutMain.findViewById(id);
        if (view == null) {
            return super.findViewById(id);
        }
        //noinspection unchecked
        return (T) view;
    }

    @Override
    public void setContentView(int layoutResID) {
        View view = getLayoutInflater().inflate(layoutResID, null);
        // The subclass layout fills the container, and the frame rather than the subclass layout
        // becomes the window content.
        mLayoutContent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.setContentView(mLayoutMain);
    }

    public ImageView getRightImageView() {
        return mTitleBar.getIvRight();
    }

    public void setTitleBarText(String text) {
        mTitleBar.setTitleBarText(text);
    }

    public void setTitleBarColor(@ColorRes int color) {
        mTitleBar.setTitleBarColor(ContextCompat.getColor(mContext, color));
    }

    public void setTitleBarLeft(int resId) {
        mTitleBar.setLeftDrawable(resId);
    }

    public void setTitleBarRight(int resId) {
        mTitleBar.setRightDrawable(resId);
    }

    public void setTitleBarRightPadding(int padding) {
        mTitleBar.setRightDrawablePadding(padding);
    }

    public void setTitleBarLeft(String text) {
        mTitleBar.setLeftText(text);
    }

    public void setTitleBarRight(String text) {
        mTitleBar.setRightText(text);
    }

    public void setTitleBarRight(String text, int icon, boolean clickable) {
        mTitleBar.setRightTextAndIcon(text, icon, clickable);
    }

    public void setTitleBarLeft(String text, int icon, boolean clickable) {
        mTitleBar.setLeftTextAndIcon(text, icon, clickable);
    }

    public void setTitleBarLeftVisibility(@Visibility int visibility) {
        mTitleBar.setLeftVisibility(visibility);
    }

    public void setTitleBarRightVisibility(@Visibility int visibility) {
        mTitleBar.setRightVisibility(visibility);
    }

    public void setTitleBarVisibility(@Visibility int visibility) {
        mTitleBar.setVisibility(visibility);
    }

    public void setTitleBarLeftClick(View.OnClickListener listener) {
        mTitleBar.setTitleBarLeftClick(listener);
    }

    public void setTitleBarRightClick(View.OnClickListener listener) {
        mTitleBar.setTitleBarRightClick(listener);
    }

    public void setTitleBarTitleClick(View.OnClickListener listener) {
        mTitleBar.setTitleBarTitleClick(listener);
    }

    public TitleBar getTitleBar() {
        return mTitleBar;
    }

    public void setTitleBarRightFirstClick(View.OnClickListener listener) {
        mTitleBar.setTitleBarRightFirstClick(listener);
    }

    public void setTitleBarRightFirstVisibility(@Visibility int visibility) {
        mTitleBar.setRightFirstVisibility(visibility);
    }

    public void setTitleBarRightFirst(int resId) {
        mTitleBar.setRightFirstDrawable(resId);
    }

    /**
     * Source-only annotation that limits the visibility setters to the three View constants for
     * lint checks.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({View.VISIBLE, View.GONE, View.INVISIBLE})
    @interface Visibility {
    }
}
