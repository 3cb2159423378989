/*
 * ViewPager that does not respond to touch, so swiping cannot change pages and pages are switched
 * from code.
 */
package com.lorverex.smartSealForPhone.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 主页面容器:页面只由底部标签切换(MainTabsActivity不监听滑动翻页),所以禁止手势滑动
 */
public class MainTabsViewPager extends ViewPager {

    public MainTabsViewPager(Context context) {
        super(context);
    }

    public MainTabsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting leaves touches to the child pages, so their own scrolling and clicks
        // still work.
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false means the pager never consumes a swipe on itself, so drags do not turn
        // pages.
        return false;
    }
}
