/*
 * Carries the portable-device login response: the session token, the logged-in user's profile and
 * permissions, and the registration data of the device in use. Each of the three levels implements
 * Parcelable on its own. The outer writeToParcel nests the two inner objects with writeParcelable,
 * so one call serializes the whole tree, and the Parcel constructor rebuilds it in the same order.
 * All three classes also keep public no-argument constructors, so they can be created empty and
 * filled through setters.
 */
package com.lorverex.smartSealForPhone.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 便携设备登录接口 (/api/v1/public/cloud/login/portable) 的返回。整段 JSON 同时存在 SP "login_json" 中，
 * 其他界面再用 Gson 解析出来；登录后也作为 Parcelable extra "loginbean" 传给主界面，所以只实现
 * Parcelable，不再实现 Serializable（两者都实现时 putExtra 会有歧义）。
 */
public class LoginBean implements Parcelable {

    /**
     * token : 2f1c6a0e9b7d4c3a
     * userLogin : {"id":"12","userType":"EQUIP_COMMON_USER","avatar":"https://avatar.example/132",
     *              "realName":"张三","department":"办公室","username":"user1","phone":"10000000000",
     *              "roleName":"普通用户","receiveMsg":"1","authority":["APPLY","HISTORY"],"passwordStatus":"1"}
     * equipRegisterInfo : {"sn":"A0001","embededSn":"E0001","equipStatus":"0","equipType":"0",
     *                      "blueToothMac":"00:11:22:33:44:55","sealName":"公章"}
     */

    private String token;
    /**
     * Either nested object may be null. writeParcelable and readParcelable carry a null through
     * the Parcel as null, so code reading an unparcelled bean must still check both.
     */
    private UserLogin userLogin;
    private EquipRegisterInfo equipRegisterInfo;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public UserLogin getUserLogin() {
        return userLogin;
    }

    public void setUserLogin(UserLogin userLogin) {
        this.userLogin = userLogin;
    }

    public EquipRegisterInfo getEquipRegisterInfo() {
        return equipRegisterInfo;
    }

    public void setEquipRegisterInfo(EquipRegisterInfo equipRegisterInfo) {
        this.equipRegisterInfo = equipRegisterInfo;
    }

    /**
     * 登录用户信息
     */
    public static class UserLogin implements Parcelable {
        /**
         * id : 12                          用户id
         * userType : EQUIP_COMMON_USER     用户类型 EQUIP_COMMON_USER普通用户 EQUIP_OPERATOR操作员 EQUIP_ADMIN管理员，其他为审核角色
         * avatar : https://avatar.example/132  头像
         * realName : 张三                  真实姓名
         * department : 办公室              部门
         * username : user1                 用户名
         * phone : 10000000000              手机号
         * roleName : 普通用户              角色名称
         * receiveMsg : 1                   是否接收消息
         * authority : ["APPLY","HISTORY"]  权限列表
         * passwordStatus : 1               0 需要修改密码
         */

        private String id;
        private String userType;
        private String avatar;
        private String realName;
        private String department;
        private String username;
        private String phone;
        private String roleName;
        private String receiveMsg;
        /**
         * Permission codes such as APPLY, so a permission check is a list-membership test. A null
         * list survives the round trip through writeStringList and createStringArrayList as null,
         * not as an empty list.
         */
        private List<String> authority;
        /**
         * Text flag, so the must-change-password case is the string "0".
         */
        private String passwordStatus;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUserType() {
            return userType;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getRealName() {
            return realName;
        }

        public void setRealName(String realName) {
            this.realName = realName;
        }

        public String getDepartment() {
            return department;
        }

        public void setDepartment(String department) {
            this.department = department;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getRoleName() {
            return roleName;
        }

        public void setRoleName(String roleName) {
            this.roleName = roleName;
        }

        public String getReceiveMsg() {
            return receiveMsg;
        }

        public void setReceiveMsg(String receiveMsg) {
            this.receiveMsg = receiveMsg;
        }

        public List<String> getAuthority() {
            return authority;
        }

        public void setAuthority(List<String> authority) {
            this.authority = authority;
        }

        public String getPasswordStatus() {
            return passwordStatus;
        }

        public void setPasswordStatus(String passwordStatus) {
            this.passwordStatus = passwordStatus;
        }

        public UserLogin() {
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them. A Parcel carries no
         * field names, so adding, removing or reordering a field on one side only shifts every
         * later value into the wrong field.
         */
        protected UserLogin(Parcel in) {
            id = in.readString();
            userType = in.readString();
            avatar = in.readString();
            realName = in.readString();
            department = in.readString();
            username = in.readString();
            phone = in.readString();
            roleName = in.readString();
            receiveMsg = in.readString();
            // createStringArrayList is the counterpart of writeStringList below. Reading this slot
            // with readString would misalign every field after it.
            authority = in.createStringArrayList();
            passwordStatus = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(userType);
            dest.writeString(avatar);
            dest.writeString(realName);
            dest.writeString(department);
            dest.writeString(username);
            dest.writeString(phone);
            dest.writeString(roleName);
            dest.writeString(receiveMsg);
            dest.writeStringList(authority);
            dest.writeString(passwordStatus);
        }

        @Override
        public int describeContents() {
            // 0 declares that no file descriptors are written, which matches the strings and
            // string list this class writes.
            return 0;
        }

        /**
         * Android looks up this factory by the exact name CREATOR when it unparcels a UserLogin,
         * including from readParcelable in the outer constructor. It must therefore stay public
         * static final under this name.
         */
        public static final Creator<UserLogin> CREATOR = new Creator<UserLogin>() {
            @Override
            public UserLogin createFromParcel(Parcel in) {
                return new UserLogin(in);
            }

            @Override
            public UserLogin[] newArray(int size) {
                // Returns an array of the requested size whose slots are all null until the caller
                // fills them.
                return new UserLogin[size];
            }
        };
    }

    /**
     * 当前登录设备的注册信息
     */
    public static class EquipRegisterInfo implements Parcelable {
        /**
         * sn : A0001                         设备sn
         * embededSn : E0001                  内嵌芯片sn，为空时使用sn
         * equipStatus : 0                    设备状态 -1 时登录后先进入蓝牙连接界面
         * equipType : 0                      设备类型 "0" 时不显示第一个标签页，申请时可选择是否外带
         * blueToothMac : 00:11:22:33:44:55   蓝牙印章mac地址
         * sealName : 公章                    印章名称
         */

        private String sn;
        /**
         * Spelled embededSn to match its own key. StampListBean spells its device serial key
         * embenedSn, so the two classes cannot share one field name.
         */
        private String embededSn;
        private String equipStatus;
        private String equipType;
        private String blueToothMac;
        private String sealName;

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public String getEmbededSn() {
            return embededSn;
        }

        public void setEmbededSn(String embededSn) {
            this.embededSn = embededSn;
        }

        public String getEquipStatus() {
            return equipStatus;
        }

        public void setEquipStatus(String equipStatus) {
            this.equipStatus = equipStatus;
        }

        public String getEquipType() {
            return equipType;
        }

        public void setEquipType(String equipType) {
            this.equipType = equipType;
        }

        public String getBlueToothMac() {
            return blueToothMac;
        }

        public void setBlueToothMac(String blueToothMac) {
            this.blueToothMac = blueToothMac;
        }

        public String getSealName() {
            return sealName;
        }

        public void setSealName(String sealName) {
            this.sealName = sealName;
        }

        public EquipRegisterInfo() {
        }

        /**
         * Six strings in the same order writeToParcel writes them. A field added here must be
         * added at the same position there.
         */
        protected EquipRegisterInfo(Parcel in) {
            sn = in.readString();
            embededSn = in.readString();
            equipStatus = in.readString();
            equipType = in.readString();
            blueToothMac = in.readString();
            sealName = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(sn);
            dest.writeString(embededSn);
            dest.writeString(equipStatus);
            dest.writeString(equipType);
            dest.writeString(blueToothMac);
            dest.writeString(sealName);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<EquipRegisterInfo> CREATOR = new Creator<EquipRegisterInfo>() {
            @Override
            public EquipRegisterInfo createFromParcel(Parcel in) {
                return new EquipRegisterInfo(in);
            }

            @Override
            public EquipRegisterInfo[] newArray(int size) {
                return new EquipRegisterInfo[size];
            }
        };
    }

    /**
     * Empty constructor for building the bean field by field, separate from the Parcel path.
     */
    public LoginBean() {
    }

    protected LoginBean(Parcel in) {
        token = in.readString();
        // readParcelable first reads the class name that writeParcelable stored, then needs a
        // class loader that can find that class. Passing the nested class's own loader lets
        // UserLogin and EquipRegisterInfo be located and rebuilt through their CREATOR fields.
        userLogin = in.readParcelable(UserLogin.class.getClassLoader());
        equipRegisterInfo = in.readParcelable(EquipRegisterInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        // flags are passed down unchanged, so the nested objects are written under the same
        // context as the outer bean.
        dest.writeParcelable(userLogin, flags);
        dest.writeParcelable(equipRegisterInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this factory to rebuild a LoginBean from a Parcel, for example when the bean is
     * read back from an Intent extra. createFromParcel only delegates to the protected
     * constructor.
     */
    public static final Creator<LoginBean> CREATOR = new Creator<LoginBean>() {
        @Override
        public LoginBean createFromParcel(Parcel in) {
            return new LoginBean(in);
        }

        @Override
        public LoginBean[] newArray(int size) {
            return new LoginBean[size];
        }
    };
}
