package com.lorverex.smartSealForPhone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 两端对齐的单行标签:控件比文字宽时,各个字均匀分布在整个宽度上,
 * 用于让"授权时间:""过期时间:"这类标题与上下行对齐
 */
public class AlignTextView extends TextView {

    public AlignTextView(Context context) {
        super(context);
    }

    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlignTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAlignText(String text) {
        setText(text);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence text = getText();
        int contentWidth = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        TextPaint paint = getPaint();
        Layout layout = getLayout();
        if (text == null || text.length() < 2 || layout == null || layout.getLineCount() != 1
                || hasCompoundDrawables() || paint.measureText(text, 0, text.length()) >= contentWidth) {
            super.onDraw(canvas);
            return;
        }
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        Paint.Align oldAlign = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.LEFT);
        float charsWidth = 0;
        int count = text.length();
        float[] widths = new float[count];
        for (int i = 0; i < count; i++) {
            widths[i] = paint.measureText(text, i, i + 1);
            charsWidth += widths[i];
        }
        float gap = (contentWidth - charsWidth) / (count - 1);
        float x = getCompoundPaddingLeft();
        //与TextView相同的垂直对齐
        int boxHeight = getHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom();
        int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        int offset = 0;
        if (layout.getHeight() < boxHeight) {
            if (verticalGravity == Gravity.BOTTOM) {
                offset = boxHeight - layout.getHeight();
            } else if (verticalGravity == Gravity.CENTER_VERTICAL) {
                offset = (boxHeight - layout.getHeight()) / 2;
            }
        }
        float y = getExtendedPaddingTop() + offset + layout.getLineBaseline(0);
        for (int i = 0; i < count; i++) {
            canvas.drawText(text, i, i + 1, x, y, paint);
            x += widths[i] + gap;
        }
        paint.setTextAlign(oldAlign);
    }

    private boolean hasCompoundDrawables() {
        for (Drawable drawable : getCompoundDrawables()) {
            if (drawable != null) {
                return true;
            }
        }
        return false;
    }
}
