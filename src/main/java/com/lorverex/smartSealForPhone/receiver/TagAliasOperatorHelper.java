/*
 * Holds one static counter, starting at 1, shared process-wide with no synchronization; nothing
 * here increments it.
 */
package com.lorverex.smartSealForPhone.receiver;

/**
 * 极光推送设置标签、别名时使用的请求序号，回调中用它对应是哪一次请求。
 */
public class TagAliasOperatorHelper {
    public static int sequence = 1;
}
