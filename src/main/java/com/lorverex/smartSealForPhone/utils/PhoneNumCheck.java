/*
 * Accepts exactly 11 digits that start with 1 and a second digit from 3 to 9; null or empty input
 * gives false.
 */
package com.lorverex.smartSealForPhone.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 手机号校验
 */
public class PhoneNumCheck {
    //11位,1开头,第二位3-9
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isMobileNo(String mobiles) {
        if (TextUtils.isEmpty(mobiles)) {
            return false;
        }
        return MOBILE.matcher(mobiles).matches();
    }
}
