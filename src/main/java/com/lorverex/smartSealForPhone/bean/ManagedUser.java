/*
 * Holds one user entry from user management: id, type, login name, real name, phone, department
 * and an avatar address. It is a plain holder with no checks in any setter, and toString prints
 * every field in a fixed order.
 */
package com.lorverex.smartSealForPhone.bean;

/**
 * 用户管理中的一个用户。用户列表把它转成 JSON 放在 extra "user_info" 里，UserDetailActivity 再解析回来。
 * 注意 userId 的 getter 是小写 u 开头的 getuserId()。
 */
public class ManagedUser {

    /**
     * userId : 12                          用户id
     * userType : EQUIP_COMMON_USER         用户类型
     * userName : user1                     用户名
     * realName : 张三                      真实姓名
     * phone : 10000000000                  手机号
     * department : 办公室                  部门
     * avatar : https://avatar.example/132  头像
     */

    private String userId;
    /**
     * A type code such as EQUIP_COMMON_USER kept as text, so comparisons must use string equality.
     */
    private String userType;
    private String userName;
    private String realName;
    private String phone;
    private String department;
    /**
     * An image address string. Nothing here checks its form, so a null or empty value is passed on
     * as is.
     */
    private String avatar;

    public String getuserId() {
        return userId;
    }

    public void setuserId(String userId) {
        this.userId = userId;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public String toString() {
        // Null fields print as the text null inside quotes, e.g. userId='null', so this output
        // cannot tell a missing value from the literal string "null".
        return "ManagedUser{" +
                "userId='" + userId + '\'' +
                ", userType='" + userType + '\'' +
                ", userName='" + userName + '\'' +
                ", realName='" + realName + '\'' +
                ", phone='" + phone + '\'' +
                ", department='" + department + '\'' +
                ", avatar='" + avatar + '\'' +
                '}';
    }
}
