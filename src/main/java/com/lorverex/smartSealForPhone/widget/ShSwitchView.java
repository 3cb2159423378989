/*
 * A tap-to-toggle switch view: it asks for 50x30 dp plus padding, and draws a rounded track with a
 * round knob. The track uses the on color with the knob at the right end, or the off color with
 * the knob at the left end. performClick flips the state through setOn before the base class runs
 * any click listener, so listeners already see the new value.
 */
package com.lorverex.smartSealForPhone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.lorverex.smartSealForPhone.R;

/**
 * 开关:点击切换.打开时蓝色底、圆钮在右,关闭时灰色底、圆钮在左
 */
public class ShSwitchView extends View {
    /**
     * One paint is shared by the track and the knob, so its color is set again before each shape
     * is drawn.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int onColor, offColor, knobColor;
    private boolean isOn;

    public ShSwitchView(Context context) {
        this(context, null);
    }

    public ShSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onColor = ContextCompat.getColor(context, R.color.blue1);
        offColor = ContextCompat.getColor(context, R.color.grey1);
        knobColor = ContextCompat.getColor(context, R.color.white);
        setClickable(true);
    }

    /**
     * Redraws only when the value actually changes, so repeated calls with the same state cost
     * nothing.
     */
    public void setOn(boolean on) {
        if (isOn != on) {
            isOn = on;
            invalidate();
        }
    }

    public boolean isOn() {
        return isOn;
    }

    @Override
    public boolean performClick() {
        // The toggle comes before super.performClick so that the click listener and accessibility
        // events observe the new state.
        setOn(!isOn);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps this wanted size unless the spec is EXACTLY or a smaller AT_MOST; at
        // density 2 the width is (int)(100 + 0.5) = 100 px plus horizontal padding.
        int width = resolveSize((int) (50 * density + 0.5f) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (30 * density + 0.5f) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        // Padding can leave no room, and drawing then would give a zero or negative radius, so
        // nothing is drawn.
        if (right - left <= 0 || height <= 0) {
            return;
        }
        float radius = height / 2f;
        //底
        paint.setColor(isOn ? onColor : offColor);
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, paint);
        //圆钮
        float knobRadius = radius - Math.max(2f, height / 15f);
        // The knob centre sits one track radius in from the end, so the knob is concentric with
        // the rounded cap of the track.
        float cx = isOn ? right - radius : left + radius;
        paint.setColor(knobColor);
        canvas.drawCircle(cx, top + radius, knobRadius, paint);
    }
}
