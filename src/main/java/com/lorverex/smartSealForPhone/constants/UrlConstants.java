/*
 * Relative server API paths grouped by feature: login, user management, stamp applications and
 * approvals, device status and keys, boss mode, alarms, notices, fault reports and version checks.
 * Paths come in three forms: complete paths, prefixes ending in "page=" or "/" that expect a value
 * appended by concatenation, and String.format templates with %d or %s placeholders. Two non-final
 * fields, ROOTURL and CLOUD_MAINTAIN_URL, start empty and can be assigned at runtime. Every other
 * field is a final constant.
 */
package com.lorverex.smartSealForPhone.constants;

/**
 * Each comment above a constant names its feature; constants without one follow the group above
 * them.
 */
public class UrlConstants {

    //登录
    public static final String LOGIN = "/api/v1/public/login/portable";
    //用户信息
    public static final String EDIT_USERINFO = "/api/v1/user/personInfo";
    //用户编辑头像
    public static final String EDIT_USER_AVATAR = "/api/v1/user/avatarEdit";
    //手机修改
    public static final String MESSAGE_VERIFY = "/api/v1/user/phoneVerify";
    //个人修改密码
    public static final String SET_SELF_PASS = "/api/v1/user/password";
    //获取用户列表
    public static final String GET_USERS = "/api/v1/user/userManage/list?page=";
    //增加用户
    public static final String ADD_USER = "/api/v1/user/userManage/add";
    //删除用户
    public static final String DELETE_USER = "/api/v1/user/userManage/delete/";
    //重置用户密码
    public static final String RESET_USER_PASS = "/api/v1/user/userManage/passwordReset/";
    //申请用印
    public static final String APPLY_STAMP = "/api/v1/seal/apply";
    //用印申请历史列表
    public static final String HISTORY_LIST = "/api/v1/sealApply/history?page=";
    //设备状态查询
    public static final String GET_DEVICE_STATE = "/api/v1/equip/status/";
    //设备注册信息
    public static final String GET_DEVICE_INFO = "/api/v1/equip/regInfo";
    //用印审批列表
    public static final String GET_SEAL_LIST = "/api/v1/sealCheck/sealCheckList?page=";
    //用印详情
    public static final String GET_CHECK_DETAIL = "/api/v1/sealCheck/sealCheckDetail/";
    //复审记录
    public static final String STAMP_LIST = "/api/v1/sealApply/checkedList?size=20&page=%d";
    /**
     * Search variant of STAMP_LIST; both are templates that take one int page with the page size
     * fixed at 20, so String.format(STAMP_SEARCH_LIST, 2) yields
     * "/api/v1/sealApply/checkedList/search?size=20&page=2".
     */
    public static final String STAMP_SEARCH_LIST = "/api/v1/sealApply/checkedList/search?size=20&page=%d";
    //更换印章申请
    public static final String SEAL_CHANGE_APPLY = "/api/v1/equip/replace/seal";
    //更换印章列表
    public static final String GET_SEAL_CHANGE_LIST = "/api/v1/equip/replace/seal/history?page=";
    //服务器时间
    public static final String GET_SERVER_TIME = "/api/v1/public/sysDatetime";
    /**
     * Not final and empty at start, unlike the endpoint paths, so it holds a base address that is
     * set at runtime.
     */
    public static String ROOTURL = "";
    //老板模式请求
    public static final String BOSSMODE_BEGIN = "/api/v1/equip/bossmode/";
    //老板模式申请
    public static final String APPLY_BOSS_MODE = "/api/v1/equip/bossmode/apply";
    //老板模式列表
    public static final String BOSS_MODE_LIST = "/api/v1/equip/bossmode/apply/history?page=";
    //印章变更结果上传
    public static final String SEAL_CHANGE_RESULT = "/api/v1/seal/replace/result";
    //获得四级密钥
    public static final String FETCH_FOUR_KEY = "/api/v1/acquireKey/%s";

    //云服务检测
    public static final String CHECK_SN = "/api/v1/public/cloud/equip/registable/check";
    //云服务增加设备
    public static final String ADD_EQUIP = "/api/v1/public/cloud/equip/registable/add";
    //用印记录
    public static final String SEAL_RECOREDS = "/api/v1/sealCheck/sealRecords/";
    //管理员
    public static final String MANAGER_EQUIP_INFO = "/api/v1/sealCheck/ManageEquipInfo?page=";
    //搜索二次审批
    public static final String SEARCH_CHECK = "/api/v1/sealCheck/searchCheck?page=";
    //暂停用印
    public static final String STOP_STAMP = "/api/v1/seal/suspend";
    //查询预警信息
    public static final String GET_ALERT_INFO = "/api/v1/equip/equipAlarmTimeoutList?size=10&page=%d";
    //上传预警信息
    public static final String STAMP_ALERT = "/api/v1/equip/equipAlarm";
    //预警信息超时关闭
    public static final String UPLOAD_ALERT = "/api/v1/equip/equipAlarmOvertime";
    //第一次审核
    public static final String FIRST_CHECK = "/api/v1/sealCheck/firstCheck";
    //第二次审核
    public static final String REVIEW_CHECK = "/api/v1/sealCheck/reviewCheck";
    //用印授权
    public static final String STAMP = "/api/v1/sealApply/getAuthority";
    //用印回退
    public static final String STAMP_ROLLBACK = "/api/v1/sealRecord/rollback";
    //上传图片
    public static final String UPLOAD_PIC = "/api/v1/public/file/common/image/upload";
    //用印结果上报
    public static final String STAMP_RESULT = "/api/v1/sealApply/authority/result/report";
    //获取用印授权
    public static final String GET_STAMP_TIMES = "/api/v1/public/sealApply/authority/";
    /**
     * Template form of GET_STAMP_TIMES: the %s takes the value that would otherwise be
     * concatenated after the trailing slash.
     */
    public static final String GET_STAMP_REMAIN_TIMES_NEW = "/api/v1/public/sealApply/authority/%s";
    //申请用印新增
    public static final String HISTORY_LIST_NEW = "/api/v1/sealApply/history?page=%d";
    /**
     * The templates below use %d for page numbers and %s for identifiers; with String.format,
     * passing a String where %d is expected throws IllegalFormatConversionException.
     */
    public static final String HISTORY_SEARCH_NEW = "/api/v1/sealApply/history/search?page=%d";
    /**
     * Paged failed-review list, filled the same way as HISTORY_LIST_NEW, e.g. page 3 gives
     * "/api/v1/sealApply/review/failedList?page=3".
     */
    public static final String REVIEW_LIST_NEW = "/api/v1/sealApply/review/failedList?page=%d";
    /**
     * %s takes the application identifier for its detail.
     */
    public static final String DETAIL_NEW = "/api/v1/sealApply/detail/%s";
    public static final String RESET_REPAIR_STATUS = "/api/v1/affirmResetRepairStatus/%s";
    /**
     * The rejected-detail and delete-picture paths below both take a single %s identifier.
     */
    public static final String APPLY_STAMP_REJECTED = "/api/v1/sealApply/rejectDetail/%s";
    public static final String APPLY_STAMP_REJECTED_DELETE = "/api/v1/sealApply/deletePic/%s";
    /**
     * Same path as GET_DEVICE_STATE, written as a template instead of a prefix for concatenation.
     */
    public static final String GET_DEVICE_STATE_NEW = "/api/v1/equip/status/%s";
    /**
     * %s takes the identifier of the review item to mark as read.
     */
    public static final String REVIEW_ILLEGAL_READ = "/api/v1/sealApply/hasRead/%s";
    //获取审核与复审数量
    public static final String GET_AUDITOR_SEAL_TIME = "/api/v1/sealCheck/getCountForCheckAndRecheck";
    //上传蓝牙Mac地址
    public static final String UPLOAD_MAC_ADDRESS = "/api/v1/equip/portable/blueTooth/mac";
    //获取待审核人
    public static final String FETCH_AUDITOR_APPROVAL = "/api/v1/sealApply/getAuditors/%s";
    //获取申请类型
    public static final String FETCH_APPLY_SEAL_TYPE = "/api/v1/sealApply/getSealTypeList";
    //获取申请章类型理由
    public static final String FETCH_APPLY_SEAL_REASON = "/api/v1/sealApply/getReasonType/%d";
    //获取工作密钥
    public static final String FETCH_WORK_KEY = "/api/v1/workKey/%s";
    //获取申请章的时候的待审理人
    public static final String FETCH_APPLY_SEAL_APPROVAL = "/api/v1/sealApply/obtainCkecker?sealId=%s";
    //获取消息列表
    public static final String FETCH_MSG_LIST = "/api/v1/public/notice/getAll?page=%d&pageSize=20";
    //获取消息数
    public static final String FETCH_UNREAD_MSG = "/api/v1/sealApply/status/count";
    /**
     * Unlike FETCH_UNREAD_MSG, which counts stamp-application statuses, this counts unread notices
     * under the public path.
     */
    public static final String FETCH_UNREAD_MSG_COUNT = "/api/v1/public/notice/getUnreadCount";
    //获取消息详情
    public static final String FETCH_MSG_DETAIL = "/api/v1/public/notice/readNotice?msgId=%s";
    //运维上报问题
    public static final String BUG_REPORT = "/api/v1/public/failure/create";
    //运维问题类型
    public static final String FETCH_BUG_REPORT_TYPE = "/api/v1/public/failure/getFailureTypes";

    /**
     * Uses the same public secretKeyManage path as VERIFY_MAINTAIN_KEY below and takes no
     * placeholder.
     */
    public static final String FETCH_MAINTAIN_KEY = "/api/v1/public/equip/secretKeyManage/acquireMkey";

    public static final String VERIFY_MAINTAIN_KEY = "/api/v1/public/equip/secretKeyManage/verifyMkey";
    /**
     * Second runtime base address; also not final and empty until assigned.
     */
    public static String CLOUD_MAINTAIN_URL = "";

    //App 版本更新
    public static final String VERSION = "/api/v1/public/equip/app/newVersion";
    //固件版本 版本更新
    public static final String FIRMWARE_VERSION = "/api/v1/equip/embedAndFirmware/newVersion";
    //取消申请报修
    public static final String BUG_REVERT = "/api/v1/public/failure/cancel";
    //系统基础数据
    public static final String BASE_DATA = "/api/v1/public/system/baseData";
}
