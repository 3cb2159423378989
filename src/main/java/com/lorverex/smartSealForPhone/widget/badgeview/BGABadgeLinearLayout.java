/*
 * A LinearLayout that can paint a red dot over its children. showCirclePointBadge and hiddenBadge
 * only set a flag and invalidate; dispatchDraw then draws the dot after the children on each pass
 * while the flag is set.
 */
package com.lorverex.smartSealForPhone.widget.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lorverex.smartSealForPhone.R;

/**
 * 可以在右上角显示红点的LinearLayout
 */
public class BGABadgeLinearLayout extends LinearLayout {
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showBadge;

    public BGABadgeLinearLayout(Context context) {
        this(context, null);
    }

    public BGABadgeLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BGABadgeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        badgePaint.setColor(ContextCompat.getColor(context, R.color.red));
    }

    /**
     * 显示红点
     */
    public void showCirclePointBadge() {
        showBadge = true;
        invalidate();
    }

    /**
     * 隐藏红点
     */
    public void hiddenBadge() {
        showBadge = false;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so the dot ends up on top of them.
        super.dispatchDraw(canvas);
        if (showBadge) {
            float density = getResources().getDisplayMetrics().density;
            float radius = 4 * density;
            float margin = 4 * density;
            //宽的格子里红点靠近中间的图标,窄的就在右上角
            float cx = Math.min(getWidth() - margin - radius, getWidth() / 2f + 16 * density);
            canvas.drawCircle(cx, margin + radius, radius, badgePaint);
        }
    }
}
