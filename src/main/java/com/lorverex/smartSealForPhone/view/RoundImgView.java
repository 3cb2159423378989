/*
 * ImageView that clips its drawing to the largest circle that fits inside the padded content area.
 * It uses center crop unless the layout sets scaleType.
 */
package com.lorverex.smartSealForPhone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片(头像),图片裁剪在内容区的内切圆中.布局未指定scaleType时默认居中裁剪
 */
public class RoundImgView extends ImageView {
    /**
     * Reused on every draw so onDraw allocates no new Path.
     */
    private final Path clipPath = new Path();

    public RoundImgView(Context context) {
        this(context, null);
    }

    public RoundImgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only an explicit android:scaleType in XML keeps its own value; views created in code
        // start center-cropped.
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "scaleType") == null) {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout, or when padding takes all the space, there is no circle to clip, so the
        // image draws unclipped.
        if (width <= 0 || height <= 0) {
            super.onDraw(canvas);
            return;
        }
        clipPath.reset();
        // For example, 100x60 content with left padding 10 and top padding 5 gives center (60, 35)
        // and radius 30.
        clipPath.addCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f,
                Math.min(width, height) / 2f, Path.Direction.CW);
        // Restoring to the saved count removes the clip, so anything drawn after onDraw is not
        // clipped.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
