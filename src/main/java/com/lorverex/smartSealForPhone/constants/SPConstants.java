/*
 * Keys for values saved and read through a preferences helper; ImageBean reads HQ_UPLOAD to choose
 * its image compression settings.
 */
package com.lorverex.smartSealForPhone.constants;

public class SPConstants {

    public static final String USER_NAME = "user_name";
    public static final String REAL_NAME = "real_name";
    public static final String USER_PSW = "user_psw";
    public static final String ROLENAME = "role_name";
    /**
     * Each value is the literal key stored on the device, so changing a value leaves entries saved
     * under the old key unreadable.
     */
    public static final String PHONE = "PHONE";
    public static final String AVATAR = "user_avatar";
    public static final String DEPARTMENT = "department";
    public static final String USER_TYPE = "user_type";
    public static final String USER_ID = "user_id";
    public static final String AUTHORITY = "user_authority";
    public static final String RECEIVE_MESSAGE = "receive_message";
    /**
     * The stored key string is "is_set_tag", not a form of the constant's name.
     */
    public static final String IS_SET_ALIAS = "is_set_tag";
    public static final String REMEMBERUSER = "remember_user";
    public static final String IPADDRESS = "ip_address";
    public static final String EQUIPSN = "equipSN";
    public static final String CORE_SN = "coreSn";
    public static final String TOKEN = "token";
    /**
     * ImageBean.getValue reads this with a default of true, so high-quality compression applies
     * until the flag is stored as false.
     */
    public static final String HQ_UPLOAD = "highQualityUpload";
    public static final String LOGIN_JSON = "login_json";
}
