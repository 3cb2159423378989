/*
 * Converts dp to pixels with the density cached in SmartSeal, or the system display density while
 * that value is not positive.
 */
package com.lorverex.smartSealForPhone.utils;

import android.content.res.Resources;

import com.lorverex.smartSealForPhone.application.SmartSeal;

/**
 * 尺寸换算
 */
public class DisplayUtil {

    /**
     * dp转px,四舍五入
     */
    public static int dp2px(float dpValue) {
        float density = SmartSeal.screenDensity > 0 ? SmartSeal.screenDensity
                : Resources.getSystem().getDisplayMetrics().density;
        // For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28 after truncation.
        return (int) (dpValue * density + 0.5f);
    }
}
