/*
 * Holds app-wide state in public static fields that any code can read or reassign: display title,
 * contact and image strings, a self-check status, connection and alarm flags, mode label strings
 * and a version flag.
 */
package com.lorverex.smartSealForPhone.constants;

public class GlobalData {
    public static String title = "印章管理系统";
    public static String tel = "";
    public static String adminName = "";
    public static String appImageLogin = "";
    public static String appImageEquip = "";
    public static String appImageMainAdmin = "";
    public static String appImageMain = "";
    public static String selfCheckStatus = "0";
    public static boolean isConnect = false;
    public static boolean hasAlarm;

    /**
     * These mode labels are not final, so any code can reassign them at runtime.
     */
    public static String BOSSMODE = "bossMode";
    public static String BOSSMODEEND = "bossModeEnd";
    public static String REPLACESEAL = "replaceSeal";
    public static String USESEAL = "useSeal";
    public static boolean isInFixMode;

    public static boolean versionV2 = false;
}
