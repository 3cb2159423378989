/*
 * Stand-in for the tenant's server (the seal-management service that the app reaches through
 * utils/OkHttpUtil, at UrlConstants.ROOTURL and CLOUD_MAINTAIN_URL). It cannot be had, so this is a small
 * working replacement on 127.0.0.1: every path the app calls, answered from what the app sent and what
 * was stored before, in memory, seeded from stubs/server/seed.json. Envelope:
 * {returnCode:"200", returnMsg, returnData:{...}}; any other returnCode carries the message the app shows.
 * Only the JDK (com.sun.net.httpserver) and Gson are used.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public final class SealServer {

    // ------------------------------------------------------------------ model (seed.json shapes)

    static final class Seed {
        List<Tenant> tenants = new ArrayList<>();
        List<User> users = new ArrayList<>();
        List<Device> devices = new ArrayList<>();
        List<Item> sealTypes = new ArrayList<>();
        List<Item> reasonTypes = new ArrayList<>();
        List<Notice> notices = new ArrayList<>();
        AppVersion app = new AppVersion();
        Firmware firmware = new Firmware();
        boolean sealChangeAutoApprove = true;
    }

    static final class Tenant {
        String companyCode, systemName, systemAdmin, phone, orgName;
        String appImageLogin, appImageMain, appImageEquip, appImageMainAdmin;
    }

    static final class User {
        String id, companyCode, username, password, userType, roleName, realName, department, phone, avatar,
                receiveMsg, passwordStatus;
        List<String> authority = new ArrayList<>();
        boolean deleted;
    }

    static final class Device {
        String companyCode, sn, embeddedSn, blueToothMac, sealName, equipType, equipStatus;
        String firstMKey, secondMKey, firstWKey, secondWKey, firmwareVersion, resetKey, resetRepairKey, orgName;
        String deleteFlag = "0";
    }

    static final class Item {
        String id, name, need;
    }

    static final class Notice {
        String id, userId, title, content, created;
    }

    static final class AppVersion {
        String softwareVersion = "1.0.0", updateContent = "";
    }

    static final class Firmware {
        String firmwareVersion = "02000001";
        String md5;
    }

    /** One application to use a seal, from the applicant's submit through first check, stamping and re-check. */
    static final class Apply {
        String id, creatorId, companyCode, deviceSn, applicantUserName, phone, applyType, applyDate;
        int applyTimes, remainTimes;
        long start, end, created, authTime, reviewTime;
        String sealRegId, sealName, embedEquipOutFlag, reasonTypeId, reasonTypeName, applyReason, curTaster;
        int docPicsCount;
        /** 0审核中 1使用中 2审核失败 3未审核过期 4审核成功后过期 5用章完成 6复审成功 7复审失败 8补拍完成 9驳回 10驳回过期 */
        String status = "0";
        String isValid = "0";
        String avatar = "";
        List<Pic> docPics = new ArrayList<>();
        String authOperator = "", authFailReason = "", rejectEditable = "0";
        String reviewOperator = "", reviewResultType = "", reviewFailReason = "", latestReviewRecordId = "";
        List<String> reshootRecordIds = new ArrayList<>();
        int picCount;
        String reviewFailedResultHasReadFlag = "1";
        List<Map<String, Object>> audits = new ArrayList<>();
    }

    static final class Pic {
        String id, url;

        Pic(String id, String url) {
            this.id = id;
            this.url = url;
        }
    }

    /** One stamping: made by getAuthority, reported, photographed, re-checked. */
    static final class Record {
        String id, applyId, operatorId, locationName = "", rollbackKey;
        double longitude = -200, latitude = -200;
        /** 0授权 1已盖章 2图片上传完成 3复核失败 4图片补拍 5补拍图片上传 */
        String status = "0";
        long authTime, resultTime, picTime;
        String picId = "", picUrl = "";
        boolean rolledBack;
    }

    static final class SealChange {
        String id, creatorId, companyCode, oldSealName, newSealName, reason, status, isValid = "0", auditReason = "", stampCode = "";
        long created, auditDate;
    }

    /** An uploaded or generated file served under /files, /firmware or /app. */
    static final class Raw {
        final byte[] bytes;
        final String type;

        Raw(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    /** A failed call: the app gets {returnCode:code, returnMsg:msg}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    // ------------------------------------------------------------------ state

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final int PAGE = 20;

    private final Seed seed;
    private final List<Apply> applies = new ArrayList<>();
    private final List<Record> records = new ArrayList<>();
    private final List<SealChange> sealChanges = new ArrayList<>();
    private final List<Map<String, Object>> alarms = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> phoneCodes = new HashMap<>();
    private final Map<String, Raw> files = new LinkedHashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 100;
    private String lastPhoneCode;
    private volatile boolean firmwareWithoutLength;
    private HttpServer http;
    private ExecutorService pool;
    private String base;

    private SealServer(Seed seed) {
        this.seed = seed;
        routes();
    }

    // ------------------------------------------------------------------ public API for tests and the start

    /** A fresh stand-in from stubs/server/seed.json (relative to the working directory) on a free port of 127.0.0.1. */
    public static SealServer start() {
        try {
            Seed seed = GSON.fromJson(Files.readString(Path.of("stubs", "server", "seed.json")), Seed.class);
            SealServer server = new SealServer(seed);
            server.listen();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("server stand-in: cannot start: " + e, e);
        }
    }

    /** "http://127.0.0.1:PORT", the value for the system property smartseal.server. */
    public String url() {
        return base;
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    /** The last phone verification code issued (also printed to System.out). */
    public synchronized String lastPhoneCode() {
        return lastPhoneCode;
    }

    /** The status code of an application (see Apply.status), or null when there is none. */
    public synchronized String applicationStatus(String sealApplyId) {
        Apply a = findApply(sealApplyId);
        if (a == null) return null;
        refresh(a);
        return a.status;
    }

    /** The remaining stamp count of an application, or -1 when there is none. */
    public synchronized int remainTimes(String sealApplyId) {
        Apply a = findApply(sealApplyId);
        return a == null ? -1 : a.remainTimes;
    }

    /** The ids of all applications, oldest first. */
    public synchronized List<String> applicationIds() {
        return applies.stream().map(a -> a.id).collect(Collectors.toList());
    }

    /** equipStatus of the device with this sn or embedded sn ("-1" until its Bluetooth MAC is uploaded). */
    public synchronized String equipStatus(String sn) {
        Device d = deviceBySn(sn);
        return d == null ? null : d.equipStatus;
    }

    /** Alarms and warnings received (equipAlarm and equipAlarmOvertime), as sent plus kind and time. */
    public synchronized List<Map<String, Object>> alarms() {
        return new ArrayList<>(alarms);
    }

    /** Lower-case hex MD5 of the served firmware file. */
    public String firmwareMd5() {
        return md5(firmwareBytes(seed.firmware.firmwareVersion));
    }

    /** Sets the latest app version the update check offers (the seed's equals the app's). */
    public synchronized void setLatestAppVersion(String version) {
        seed.app.softwareVersion = version;
    }

    /** Marks the device bound, as the Bluetooth MAC upload does (equipStatus "1"). */
    public synchronized void bindDevice(String sn) {
        deviceBySn(sn).equipStatus = "1";
    }

    /** Marks the device unbound again (equipStatus "-1"), as it is before its Bluetooth MAC is uploaded. */
    public synchronized void unbindDevice(String sn) {
        deviceBySn(sn).equipStatus = "-1";
    }

    /** Sets the latest firmware the check offers and the MD5 it states for it (null: the served file's own). */
    public synchronized void setLatestFirmware(String version, String md5) {
        seed.firmware.firmwareVersion = version;
        seed.firmware.md5 = md5;
    }

    /** false: sends the firmware file without its length (chunked), as a server behind a streaming proxy may. */
    public void sendFirmwareLength(boolean sent) {
        firmwareWithoutLength = !sent;
    }

    /** Sets what the firmware check says of the device: its type and the key reset flags ("1": reset). */
    public synchronized void setDeviceFlags(String sn, String equipType, String resetKey, String resetRepairKey) {
        Device d = deviceBySn(sn);
        d.equipType = equipType;
        d.resetKey = resetKey;
        d.resetRepairKey = resetRepairKey;
    }

    // ------------------------------------------------------------------ routes

    private interface Handler {
        Object handle(Req r) throws Exception;
    }

    private enum Access { PUBLIC, OPTIONAL, TOKEN }

    private static final class Route {
        final Pattern pattern;
        final Access access;
        final Handler handler;

        Route(String path, Access access, Handler handler) {
            this.pattern = Pattern.compile(path.replace("{}", "([^/]+)"));
            this.access = access;
            this.handler = handler;
        }
    }

    private void on(Access access, Handler handler, String... paths) {
        for (String p : paths) routes.add(new Route(p, access, handler));
    }

    private void routes() {
        Access P = Access.PUBLIC, O = Access.OPTIONAL, T = Access.TOKEN;
        // files
        on(P, r -> file(r.g(1)), "/files/{}", "/firmware/{}", "/app/{}");
        // public
        on(P, this::baseData, "/api/v1/public/cloud/system/baseData");
        on(P, this::login, "/api/v1/public/cloud/login/portable");
        on(P, this::appVersion, "/api/v1/public/equip/app/newVersion");
        on(P, this::firmwareVersion, "/api/v1/equip/embedAndFirmware/newVersion");
        on(P, r -> m("sysDatime", fmt(System.currentTimeMillis())), "/api/v1/public/sysDatetime");
        on(P, this::checkSn, "/api/v1/public/cloud/equip/registable/check");
        on(P, this::addEquip, "/api/v1/public/cloud/equip/registable/add");
        on(P, this::upload, "/api/v1/public/file/common/image/upload");
        on(P, this::acquireMkey, "/api/v1/public/equip/secretKeyManage/acquireMkey");
        on(P, this::verifyMkey, "/api/v1/public/equip/secretKeyManage/verifyMkey");
        on(O, this::unreadCount, "/api/v1/public/notice/getUnreadCount");
        // users
        on(T, this::password, "/api/v1/user/password");
        on(T, this::phoneVerify, "/api/v1/user/phoneVerify");
        on(T, this::userList, "/api/v1/user/userManage/list");
        on(T, this::userDelete, "/api/v1/user/userManage/delete/{}");
        on(T, this::userReset, "/api/v1/user/userManage/passwordReset/{}");
        // applications
        on(T, this::sealTypes, "/api/v1/sealApply/getSealTypeList");
        on(T, r -> rows(r, seed.reasonTypes.stream().map(i -> m("id", i.id, "name", i.name, "applyReasonTypeId", i.id,
                "applyReasonTypeName", i.name)).collect(Collectors.toList())), "/api/v1/sealApply/getReasonType/{}");
        on(T, this::checkers, "/api/v1/sealApply/obtainCkecker");
        on(T, this::apply, "/api/v1/seal/apply");
        on(T, r -> list(r, a -> a.creatorId.equals(r.user.id), this::historyRow, false), "/api/v1/sealApply/history");
        on(T, r -> list(r, a -> a.creatorId.equals(r.user.id) && a.status.equals("7"), this::historyRow, false),
                "/api/v1/sealApply/review/failedList");
        on(T, r -> list(r, a -> stampable(r.user, a), this::stampRow, false), "/api/v1/sealApply/checkedList");
        on(T, r -> list(r, a -> stampable(r.user, a), this::stampRow, true), "/api/v1/sealApply/checkedList/search");
        on(T, r -> rejectDetail(apply(r.g(1))), "/api/v1/sealApply/rejectDetail/{}");
        on(T, this::deletePic, "/api/v1/sealApply/deletePic/{}");
        on(T, r -> detail(apply(r.g(1))), "/api/v1/sealApply/detail/{}");
        on(T, this::hasRead, "/api/v1/sealApply/hasRead/{}");
        on(T, this::reshoot, "/api/v1/sealApply/{}/{}/reshoot");
        on(T, this::equipStatusCheck, "/api/v1/equip/status/{}");
        on(T, this::authority, "/api/v1/public/sealApply/authority/{}");
        on(T, this::getAuthority, "/api/v1/sealApply/getAuthority");
        on(T, this::report, "/api/v1/sealApply/authority/result/report");
        on(T, this::rollback, "/api/v1/sealRecord/rollback");
        on(T, this::suspend, "/api/v1/seal/suspend");
        on(T, r -> alarm(r, "equipAlarm"), "/api/v1/equip/equipAlarm");
        on(T, r -> alarm(r, "equipAlarmOvertime"), "/api/v1/equip/equipAlarmOvertime");
        // auditing
        on(T, this::auditCounts, "/api/v1/sealCheck/getCountForCheckAndRecheck");
        on(T, r -> list(r, a -> true, a -> auditorRow(a, r.user), false), "/api/v1/sealCheck/sealCheckList");
        on(T, r -> list(r, a -> true, a -> auditorRow(a, r.user), true), "/api/v1/sealCheck/searchCheck");
        on(T, r -> auditorDetail(apply(r.g(1)), r.user), "/api/v1/sealCheck/sealCheckDetail/{}");
        on(T, this::firstCheck, "/api/v1/sealCheck/firstCheck");
        on(T, this::sealRecords, "/api/v1/sealCheck/sealRecords/{}");
        on(T, this::reviewCheck, "/api/v1/sealCheck/reviewCheck");
        on(T, r -> rows(r, tenantDevices(r.user.companyCode).stream().map(this::managedDevice)
                .collect(Collectors.toList())), "/api/v1/sealCheck/ManageEquipInfo");
        // device
        on(T, r -> keys(device(r.g(1))), "/api/v1/acquireKey/{}");
        on(T, r -> m("firstWKey", device(r.g(1)).firstWKey, "secondWKey", device(r.g(1)).secondWKey,
                "timeStamp", String.valueOf(System.currentTimeMillis())), "/api/v1/workKey/{}");
        on(T, r -> { device(r.g(1)).resetRepairKey = "0"; return m(); }, "/api/v1/affirmResetRepairStatus/{}");
        on(T, this::bindMac, "/api/v1/equip/portable/blueTooth/mac");
        on(T, r -> deviceInfo(userDevice(r)), "/api/v1/equip/regInfo");
        on(T, this::sealChangeApply, "/api/v1/equip/replace/seal");
        on(T, r -> rows(r, reversed(sealChanges.stream().filter(c -> c.companyCode.equals(r.user.companyCode))
                .map(this::sealChangeRow).collect(Collectors.toList()))), "/api/v1/equip/replace/seal/history");
        on(T, this::sealChangeResult, "/api/v1/seal/replace/result");
    }

    // ------------------------------------------------------------------ public handlers

    private Object baseData(Req r) {
        Tenant t = tenant(r.s("companyCode"));
        return m("companyCode", t.companyCode, "systemName", t.systemName, "systemAdmin", t.systemAdmin, "phone", t.phone,
                "appImageLogin", abs(t.appImageLogin), "appImageMain", abs(t.appImageMain),
                "appImageEquip", abs(t.appImageEquip), "appImageMainAdmin", abs(t.appImageMainAdmin));
    }

    private Object login(Req r) {
        Tenant t = tenant(r.s("companyCode"));
        String username = r.s("username");
        User u = seed.users.stream().filter(x -> !x.deleted && x.companyCode.equals(t.companyCode)
                && x.username.equals(username)).findFirst().orElse(null);
        if (u == null || !u.password.equalsIgnoreCase(nz(r.s("password")))) throw fail("用户名或密码错误");
        String token = hex(16);
        tokens.put(token, u.id);
        Device d = tenantDevices(t.companyCode).stream().findFirst().orElse(null);
        Map<String, Object> equip = d == null ? m("sn", "", "embededSn", "", "equipStatus", "-1", "equipType", "",
                "blueToothMac", "", "sealName", "")
                : m("sn", d.sn, "embededSn", d.embeddedSn, "equipStatus", d.equipStatus, "equipType", d.equipType,
                "blueToothMac", d.blueToothMac, "sealName", d.sealName);
        return m("token", token, "userLogin", userLogin(u), "equipRegisterInfo", equip);
    }

    private Map<String, Object> userLogin(User u) {
        return m("id", u.id, "userType", u.userType, "avatar", abs(u.avatar), "realName", u.realName,
                "department", u.department, "username", u.username, "phone", u.phone, "roleName", u.roleName,
                "receiveMsg", u.receiveMsg, "authority", u.authority, "passwordStatus", u.passwordStatus);
    }

    private Object appVersion(Req r) {
        String latest = seed.app.softwareVersion;
        boolean newer = compareVersions(latest, nz(r.s("softwareVersion"))) > 0;
        return m("hasNewVersion", newer ? "1" : "0", "softwareVersion", latest,
                "downloadUrl", base + "/app/app-" + latest + ".apk", "updateContent", seed.app.updateContent);
    }

    private Object firmwareVersion(Req r) {
        String sn = r.s("equipSn");
        Device d = sn == null ? headerDevice(r) : device(sn);
        String latest = seed.firmware.firmwareVersion;
        String current = nz(r.s("firmwareVersion"));
        String has = "0";
        if (compareVersions(latest, current) > 0) has = "0".equals(d.equipType) ? "2" : "1";
        return m("firmwareVersion", latest, "firmhasNewVersion", has,
                "firmdownloadUrl", base + "/firmware/seal_firm_" + latest + ".bin",
                "fileMD5", seed.firmware.md5 != null ? seed.firmware.md5 : firmwareMd5(), "resetKey", d.resetKey, "resetRepairKey", d.resetRepairKey,
                "equipType", d.equipType);
    }

    private Object checkSn(Req r) {
        Device d = registrable(r);
        return m("registable", "1", "sn", d.sn, "embededSn", d.embeddedSn, "equipType", d.equipType);
    }

    private Object addEquip(Req r) {
        Device d = registrable(r);
        Tenant t = tenant(r.s("companyCode"));
        d.companyCode = t.companyCode;
        d.orgName = t.orgName;
        d.equipStatus = "-1";
        return m("sn", d.sn, "embededSn", d.embeddedSn, "equipStatus", d.equipStatus);
    }

    private Device registrable(Req r) {
        String sn = r.s("sn");
        if (sn == null) throw fail("请输入设备序列号");
        Device d = deviceBySn(sn);
        if (d == null) throw fail("设备不存在");
        if (!nz(d.companyCode).isEmpty()) throw fail("设备已被注册");
        return d;
    }

    /**
     * Multipart field "file", named type_taskId_userId_date_backId_companyCode.ext: 0 applicant avatar,
     * 1 application document, 2 stamp-record photo (taskId=applyId, backId=sealRecordId), 3 reshoot photo
     * (taskId=latestReviewRecordId, backId=sealRecordId).
     */
    private Object upload(Req r) {
        Part part = r.parts.stream().filter(p -> "file".equals(p.name)).findFirst().orElse(null);
        if (part == null || part.filename == null) throw fail("没有收到文件");
        String fn = part.filename;
        String stem = fn.contains(".") ? fn.substring(0, fn.lastIndexOf('.')) : fn;
        String[] f = stem.split("_", 6);
        if (f.length < 6) throw fail("文件名格式错误");
        String type = f[0], taskId = f[1], backId = f[4], code = f[5];
        if (seed.tenants.stream().noneMatch(t -> t.companyCode.equals(code))) throw fail("租户不存在");
        String url = store(part.bytes, fn);
        String fileId = url.substring(url.lastIndexOf('/') + 1);
        long now = System.currentTimeMillis();
        switch (type) {
            case "0" -> apply(taskId).avatar = url;
            case "1" -> apply(taskId).docPics.add(new Pic(String.valueOf(++nextId), url));
            case "2", "3" -> {
                Record rec = record(backId);
                Apply a = findApply(rec.applyId);
                if (type.equals("2") && !rec.applyId.equals(taskId)) throw fail("用印记录与申请不符");
                if (type.equals("3") && (a == null || !taskId.equals(a.latestReviewRecordId))) throw fail("复审记录不符");
                rec.picUrl = url;
                rec.picId = fileId;
                rec.picTime = now;
                rec.status = type.equals("2") ? "2" : "5";
            }
            default -> throw fail("未知的图片类型");
        }
        return m("url", url, "fileName", fn);
    }

    private Object acquireMkey(Req r) {
        Device d = device(r.s("equipActualSn"));
        return m("firstMkey", d.firstMKey, "secondMkey", d.secondMKey);
    }

    /** Checks each key the app sent against the device's; master keys alone (init1) or all four clear the reset flags. */
    private Object verifyMkey(Req r) {
        Device d = device(r.s("equipActualSn"));
        String[][] pairs = {{r.s("firstMKey"), d.firstMKey}, {r.s("secondMKey"), d.secondMKey},
                {r.s("firstWKey"), d.firstWKey}, {r.s("secondWKey"), d.secondWKey}};
        int checked = 0;
        for (String[] p : pairs) {
            if (p[0] == null) continue;
            if (!p[0].equalsIgnoreCase(p[1])) throw fail("密钥校验失败");
            checked++;
        }
        if (checked == 0) throw fail("缺少密钥");
        if (r.s("firstMKey") != null && r.s("secondMKey") != null) {
            d.resetKey = "0";
            if (r.s("firstWKey") != null) d.resetRepairKey = "0";
        }
        return m();
    }

    private Object unreadCount(Req r) {
        return m("unreadCount", r.user == null ? 0 : visibleNotices(r.user).size());
    }

    private List<Notice> visibleNotices(User u) {
        return seed.notices.stream().filter(n -> n.userId == null || n.userId.isEmpty() || n.userId.equals(u.id))
                .collect(Collectors.toList());
    }

    private void notify(String userId, String title, String content) {
        Notice n = new Notice();
        n.id = String.valueOf(++nextId);
        n.userId = userId;
        n.title = title;
        n.content = content;
        n.created = fmt(System.currentTimeMillis());
        seed.notices.add(n);
    }

    // ------------------------------------------------------------------ users

    private Object password(Req r) {
        User u = r.user;
        String userId = r.s("userId");
        if (userId != null && !userId.equals(u.id)) throw fail("只能修改自己的密码");
        if (!u.password.equalsIgnoreCase(nz(r.s("oldPassword")))) throw fail("原密码错误");
        String pw = r.s("nnewPassword");
        if (pw == null) throw fail("请输入新密码");
        u.password = pw.toLowerCase(Locale.ROOT);
        u.passwordStatus = "1";
        return m();
    }

    /** An empty verifyCode issues a 4-digit code for (user, phone); a second call must bring the same code. */
    private Object phoneVerify(Req r) {
        String phone = r.s("phone");
        if (phone == null || !phone.matches("1\\d{10}")) throw fail("手机号码格式错误");
        String key = r.user.id + "|" + phone;
        String code = r.s("verifyCode");
        if (code == null) {
            code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
            phoneCodes.put(key, code);
            lastPhoneCode = code;
            System.out.println("[server stand-in] 手机验证码 phone=" + phone + " user=" + r.user.username + " code=" + code);
            return m("verifyMessage", "验证码已发送至" + phone, "verifyMatch", "0");
        }
        boolean match = code.equals(phoneCodes.get(key));
        if (match) {
            phoneCodes.remove(key);
            r.user.phone = phone;
        }
        return m("verifyMatch", match ? "1" : "0", "verifyMessage", match ? "验证成功" : "验证码错误");
    }

    private Map<String, Object> managedUser(User u) {
        return m("userId", u.id, "userType", u.userType, "userName", u.username, "realName", u.realName,
                "phone", u.phone, "department", u.department, "avatar", abs(u.avatar), "roleName", u.roleName);
    }

    private Object userList(Req r) {
        admin(r.user);
        return rows(r, seed.users.stream().filter(u -> !u.deleted && u.companyCode.equals(r.user.companyCode))
                .map(this::managedUser).collect(Collectors.toList()));
    }

    private Object userDelete(Req r) {
        admin(r.user);
        User u = tenantUser(r, r.g(1));
        if (u.id.equals(r.user.id)) throw fail("不能删除自己");
        u.deleted = true;
        tokens.values().removeIf(id -> id.equals(u.id));
        return m();
    }

    private Object userReset(Req r) {
        admin(r.user);
        User u = tenantUser(r, r.g(1));
        String pw = r.s("nnewPassword");
        if (pw == null) throw fail("请输入新密码");
        u.password = pw.toLowerCase(Locale.ROOT);
        u.passwordStatus = "0";
        return m();
    }

    // ------------------------------------------------------------------ applications

    private Object sealTypes(Req r) {
        return rows(r, seed.sealTypes.stream().map(i -> m("id", i.id, "sealRegId", i.id, "name", i.name, "sealName", i.name,
                "need", i.need, "embedEquipOutFlag", i.need)).collect(Collectors.toList()));
    }

    private Object checkers(Req r) {
        return rows(r, seed.users.stream().filter(u -> !u.deleted && u.companyCode.equals(r.user.companyCode)
                        && u.userType.equals("EQUIP_AUDITOR"))
                .map(u -> m("userId", u.id, "id", u.id, "realName", u.realName, "name", u.realName, "username", u.username,
                        "phone", u.phone)).collect(Collectors.toList()));
    }

    /** Creates an application, or updates a rejected one of the same user when sealApplyId is given. */
    private Object apply(Req r) {
        User u = r.user;
        String id = r.s("sealApplyId");
        Apply a;
        if (id != null) {
            a = apply(id);
            refresh(a);
            if (!a.creatorId.equals(u.id)) throw fail("只能修改自己的申请");
            if (!a.status.equals("9") || !a.rejectEditable.equals("1")) throw fail("该申请不可编辑");
        } else {
            a = new Apply();
            a.creatorId = u.id;
            a.companyCode = u.companyCode;
        }
        String type = r.s("applyType");
        if (!"COUNT_LIMIT".equals(type) && !"TIME_LIMIT".equals(type)) throw fail("申请类型错误");
        String name = r.s("applicantUserName"), phone = r.s("phone");
        if (name == null || phone == null) throw fail("请填写申请人信息");
        int times = 0;
        long start, end;
        String date;
        if (type.equals("COUNT_LIMIT")) {
            try {
                times = Integer.parseInt(nz(r.s("applyTimes")));
            } catch (NumberFormatException e) {
                throw fail("用印次数错误");
            }
            if (times < 1 || times > 50) throw fail("用印次数应在1到50之间");
            start = parseTime(r.s("applyDate"));
            if (start < 0) throw fail("请选择用印时间");
            start = dayStart(start);
            end = start + 86_400_000L - 1000;
            date = day(start);
        } else {
            start = parseTime(r.s("applyStartTimeReal"));
            end = parseTime(r.s("applyEndTimeReal"));
            if (start < 0 || end < 0) throw fail("请选择用印起止时间");
            if (end <= start) throw fail("结束时间应晚于开始时间");
            date = day(start);
        }
        Item reason = seed.reasonTypes.stream().filter(i -> i.id.equals(r.s("applyReasonTypeId"))).findFirst()
                .orElseThrow(() -> fail("请选择用印理由"));
        Device d = tenantDevices(u.companyCode).stream().findFirst().orElseThrow(() -> fail("没有可用的印章设备"));
        String sealReg = r.s("sealRegId");
        Item sealType = sealReg == null ? null : seed.sealTypes.stream().filter(i -> i.id.equals(sealReg)).findFirst()
                .orElseThrow(() -> fail("印章不存在"));
        String taster = r.s("curTaster");
        if (taster != null && seed.users.stream().noneMatch(x -> x.id.equals(taster) && !x.deleted)) throw fail("审批人不存在");
        a.deviceSn = d.sn;
        a.applicantUserName = name;
        a.phone = phone;
        a.applyType = type;
        a.applyTimes = times;
        a.remainTimes = times;
        a.applyDate = date;
        a.start = start;
        a.end = end;
        a.sealRegId = sealReg;
        a.sealName = sealType != null ? sealType.name : d.sealName;
        a.embedEquipOutFlag = or(r.s("embedEquipOutFlag"), "1");
        a.reasonTypeId = reason.id;
        a.reasonTypeName = reason.name;
        a.applyReason = or(r.s("applyReason"), "");
        a.curTaster = taster;
        a.docPicsCount = parseInt(r.s("docPicsCount"), 0);
        a.status = "0";
        a.isValid = "0";
        a.created = System.currentTimeMillis();
        a.authOperator = "";
        a.authFailReason = "";
        a.rejectEditable = "0";
        if (id == null) {
            a.id = String.valueOf(++nextId);
            applies.add(a);
        }
        return m("sealApplyId", a.id);
    }

    private Object deletePic(Req r) {
        String picId = r.g(1);
        for (Apply a : applies) {
            if (a.docPics.removeIf(p -> p.id.equals(picId))) {
                if (!a.creatorId.equals(r.user.id)) throw fail("只能修改自己的申请");
                return m();
            }
        }
        throw fail("图片不存在");
    }

    private Object hasRead(Req r) {
        Apply a = apply(r.g(1));
        a.reviewFailedResultHasReadFlag = "1";
        return m();
    }

    /** The applicant answers a re-check that asked for new photos: the application becomes 8 (补拍完成). */
    private Object reshoot(Req r) {
        Apply a = apply(r.g(1));
        refresh(a);
        if (!a.creatorId.equals(r.user.id)) throw fail("只能处理自己的申请");
        if (!a.status.equals("7") || !a.reviewResultType.equals("RESHOOT")) throw fail("该申请不需要补拍");
        if (!a.latestReviewRecordId.equals(r.g(2))) throw fail("复审记录不符");
        int count = parseInt(r.s("picCount"), 0);
        if (count != a.reshootRecordIds.size()) throw fail("补拍图片数量应为" + a.reshootRecordIds.size() + "张");
        a.status = "8";
        a.reviewFailedResultHasReadFlag = "1";
        return m("sealApplyId", a.id, "latestReviewRecordId", a.latestReviewRecordId,
                "reshootRecordIds", String.join(",", a.reshootRecordIds));
    }

    /** useSeal (query embenedSn) and replaceSeal: may the tenant's device be used now. */
    private Object equipStatusCheck(Req r) {
        String sn = r.s("embenedSn");
        Device d = sn != null ? deviceBySn(sn) : userDevice(r);
        String msg = "";
        if (!is(r.g(1), "useSeal", "replaceSeal")) msg = "未知的操作";
        else if (d == null || !r.user.companyCode.equals(d.companyCode)) msg = "设备不存在";
        else if (!"0".equals(d.deleteFlag)) msg = "设备已解除注册";
        else if ("-1".equals(d.equipStatus)) msg = "设备未绑定，请先连接设备";
        return m("allowed", msg.isEmpty(), "message", msg.isEmpty() ? "允许操作" : msg);
    }

    private Object authority(Req r) {
        Apply a = apply(r.g(1));
        usable(r.user, a);
        return m("sealApplyId", a.id, "applyType", a.applyType, "remainTimes", a.remainTimes, "applyTimes", a.applyTimes,
                "applyStartTimeReal", fmt(a.start), "applyEndTimeReal", fmt(a.end));
    }

    /** Gives one authorisation: a seal record with a rollback key; COUNT_LIMIT counts one time down. */
    private Object getAuthority(Req r) {
        Apply a = apply(r.s("sealApplyId"));
        usable(r.user, a);
        if (a.applyType.equals("COUNT_LIMIT")) {
            if (a.remainTimes <= 0) throw fail("剩余次数为0，不能用印");
            a.remainTimes--;
        }
        Record rec = new Record();
        rec.id = String.valueOf(++nextId);
        rec.applyId = a.id;
        rec.operatorId = r.user.id;
        rec.longitude = parseDouble(r.s("longtitude"));
        rec.latitude = parseDouble(r.s("latitude"));
        rec.locationName = or(r.s("locationName"), "");
        rec.rollbackKey = hex(8);
        rec.authTime = System.currentTimeMillis();
        records.add(rec);
        return m("sealApplyId", a.id, "sealRecordId", rec.id, "rollbackKey", rec.rollbackKey, "remainTimes", a.remainTimes);
    }

    private Object report(Req r) {
        Record rec = record(r.s("sealRecordId"));
        if (rec.rolledBack) throw fail("该授权已回退");
        if (rec.status.equals("0")) {
            rec.status = "1";
            rec.resultTime = System.currentTimeMillis();
        }
        Apply a = apply(rec.applyId);
        if (a.applyType.equals("COUNT_LIMIT") && a.remainTimes == 0 && a.status.equals("1")) a.status = "5";
        return m("sealRecordId", rec.id, "remainTimes", a.remainTimes);
    }

    private Object rollback(Req r) {
        Record rec = record(r.s("sealRecordId"));
        if (rec.rolledBack) throw fail("该授权已回退");
        if (!rec.rollbackKey.equals(r.s("rollbackKey"))) throw fail("回退密钥错误");
        if (!rec.status.equals("0")) throw fail("已盖章的授权不能回退");
        rec.rolledBack = true;
        Apply a = apply(rec.applyId);
        if (a.applyType.equals("COUNT_LIMIT")) a.remainTimes++;
        if (a.status.equals("5") && a.remainTimes > 0 && System.currentTimeMillis() <= a.end) a.status = "1";
        return m("sealApplyId", a.id, "remainTimes", a.remainTimes);
    }

    private Object suspend(Req r) {
        Apply a = apply(r.s("sealApplyId"));
        refresh(a);
        if (!a.status.equals("1")) throw fail("该申请不在用印中");
        if (r.user.userType.equals("EQUIP_COMMON_USER") && !a.creatorId.equals(r.user.id)) throw fail("无权操作该申请");
        a.status = reported(a).isEmpty() ? "4" : "5";
        return m("sealApplyId", a.id, "status", a.status);
    }

    private Object alarm(Req r, String kind) {
        Map<String, Object> x = new LinkedHashMap<>(r.fields());
        if (kind.equals("equipAlarmOvertime")) {
            String sn = r.s("ascSn");
            Device d = sn == null ? null : deviceBySn(sn);
            Record last = d == null ? null : records.stream().filter(rec -> !rec.rolledBack
                    && d.sn.equals(findApply(rec.applyId).deviceSn)).reduce((p, q) -> q).orElse(null);
            if (last == null) throw fail("没有找到用印记录");
            x.put("sealRecordId", last.id);
            x.put("sealApplyId", last.applyId);
        }
        x.put("kind", kind);
        x.put("alarmId", String.valueOf(++nextId));
        x.put("userId", r.user.id);
        x.put("createdDate", System.currentTimeMillis());
        alarms.add(x);
        return m("alarmId", x.get("alarmId"));
    }

    // ------------------------------------------------------------------ auditing

    private Object auditCounts(Req r) {
        applies.forEach(this::refresh);
        long check = applies.stream().filter(a -> tenantOf(r.user, a) && "0".equals(buttonShow(a, r.user))).count();
        long recheck = applies.stream().filter(a -> tenantOf(r.user, a) && "1".equals(buttonShow(a, r.user))).count();
        return m("checkCount", check, "recheckCount", recheck, "firstCheckCount", check, "reviewCheckCount", recheck);
    }

    /** Pass ("1"), fail ("2") or reject for editing ("9") of an application waiting for its first check. */
    private Object firstCheck(Req r) {
        auditor(r.user);
        Apply a = apply(r.s("sealApplyId"));
        refresh(a);
        if (!a.status.equals("0")) throw fail("该申请不在待审批状态");
        if (!nz(a.curTaster).isEmpty() && !a.curTaster.equals(r.user.id)) throw fail("您不是该申请的审批人");
        String to = r.s("status");
        if (!is(to, "1", "2", "9")) throw fail("审批结果错误");
        String reason = or(r.s("authFailReason"), "");
        if (!to.equals("1") && reason.isEmpty()) throw fail("请填写审批失败原因");
        long now = System.currentTimeMillis();
        a.status = to;
        a.authOperator = r.user.realName;
        a.authTime = now;
        a.authFailReason = to.equals("1") ? "" : reason;
        a.rejectEditable = to.equals("9") ? "1" : "0";
        a.audits.add(m("auditUserName", r.user.realName, "auditResult", to.equals("1") ? "1" : "0", "auditTime", fmt(now),
                "auditFailReason", a.authFailReason, "auditType", "初审"));
        notify(a.creatorId, "用印申请审批结果", "您的用印申请(" + a.id + ")" + (to.equals("1") ? "已通过审批" : to.equals("9")
                ? "被驳回，可修改后重新提交" : "审批未通过") + (reason.isEmpty() ? "" : "：" + reason));
        return m("sealApplyId", a.id, "status", a.status);
    }

    private Object sealRecords(Req r) {
        Apply a = apply(r.g(1));
        return rows(r, liveRecords(a).stream().map(this::recordRow).collect(Collectors.toList()));
    }

    /** Pass ("6") or fail ("7") of a stamped application; a fail is ILLEGAL (作废) or RESHOOT of chosen records. */
    private Object reviewCheck(Req r) {
        auditor(r.user);
        Apply a = apply(r.s("sealApplyId"));
        refresh(a);
        if (!a.status.equals("5") && !a.status.equals("8")) throw fail("该申请不在待复审状态");
        String to = r.s("status");
        if (!"6".equals(to) && !"7".equals(to)) throw fail("复审结果错误");
        String type = or(r.s("reviewResultType"), "");
        String reason = or(r.s("reviewFailReason"), "");
        List<String> ids = new ArrayList<>();
        for (String s : nz(r.s("sealRecordIds")).split(",")) if (!s.isBlank()) ids.add(s.trim());
        List<Record> live = liveRecords(a);
        for (String id : ids)
            if (live.stream().noneMatch(x -> x.id.equals(id))) throw fail("用印记录不属于该申请: " + id);
        long now = System.currentTimeMillis();
        a.reviewOperator = r.user.realName;
        a.reviewTime = now;
        a.latestReviewRecordId = String.valueOf(++nextId);
        a.reshootRecordIds = new ArrayList<>();
        if (to.equals("6")) {
            a.reviewResultType = "";
            a.reviewFailReason = "";
            a.picCount = 0;
        } else {
            if (reason.isEmpty()) throw fail("请输入审核失败原因");
            if (!type.equals("ILLEGAL") && !type.equals("RESHOOT")) throw fail("复审失败类型错误");
            if (type.equals("RESHOOT") && ids.isEmpty()) throw fail("从用印记录中至少选择一张需要补拍的图片");
            a.reviewResultType = type;
            a.reviewFailReason = reason;
            a.reviewFailedResultHasReadFlag = "0";
            for (Record rec : live) {
                if (type.equals("RESHOOT") && ids.contains(rec.id)) {
                    rec.status = "4";
                    a.reshootRecordIds.add(rec.id);
                } else if (type.equals("ILLEGAL") && (ids.isEmpty() || ids.contains(rec.id))) rec.status = "3";
            }
            a.picCount = a.reshootRecordIds.size();
        }
        a.status = to;
        a.audits.add(m("auditUserName", r.user.realName, "auditResult", to.equals("6") ? "1" : "0", "auditTime", fmt(now),
                "auditFailReason", a.reviewFailReason, "auditType", "复审"));
        notify(a.creatorId, "用印复审结果", "您的用印申请(" + a.id + ")" + (to.equals("6") ? "复审通过"
                : type.equals("RESHOOT") ? "复审未通过，请补拍" + a.picCount + "张照片" : "复审未通过：非法用印"));
        return m("sealApplyId", a.id, "status", a.status, "latestReviewRecordId", a.latestReviewRecordId);
    }

    // ------------------------------------------------------------------ device

    private Map<String, Object> keys(Device d) {
        return m("firstMKey", d.firstMKey, "secondMKey", d.secondMKey, "firstWKey", d.firstWKey, "secondWKey", d.secondWKey);
    }

    /** Binds the tenant's device to the Bluetooth MAC the phone found: equipStatus leaves "-1". */
    private Object bindMac(Req r) {
        String mac = r.s("blueToothMac");
        if (mac == null) throw fail("缺少蓝牙地址");
        String sn = r.s("equipSn");
        Device d = sn != null ? device(sn) : userDevice(r);
        if (!r.user.companyCode.equals(d.companyCode)) throw fail("设备不属于本单位");
        if (r.user.userType.equals("EQUIP_COMMON_USER") || r.user.userType.equals("EQUIP_AUDITOR")) throw fail("无权绑定设备");
        d.blueToothMac = mac.toUpperCase(Locale.ROOT);
        d.equipStatus = "1";
        return deviceInfo(d);
    }

    private Map<String, Object> deviceInfo(Device d) {
        return m("sn", d.sn, "embededSn", d.embeddedSn, "embenedSn", d.embeddedSn, "equipStatus", d.equipStatus,
                "equipType", d.equipType, "blueToothMac", d.blueToothMac, "sealName", d.sealName,
                "firmwareVersion", d.firmwareVersion, "orgName", d.orgName, "companyCode", d.companyCode,
                "deleteFlag", d.deleteFlag);
    }

    private Map<String, Object> managedDevice(Device d) {
        return m("sn", d.sn, "embedSn", d.embeddedSn, "ascSn", d.embeddedSn, "equipStatus", d.equipStatus,
                "sealName", d.sealName, "orgName", d.orgName, "deleteFlag", d.deleteFlag, "equipType", d.equipType,
                "blueToothMac", d.blueToothMac);
    }

    private Object sealChangeApply(Req r) {
        String name = r.s("newSealName"), reason = r.s("reason");
        if (name == null) throw fail("新印章名称不能为空");
        if (reason == null) throw fail("换章原因不能为空");
        if (!is(r.user.userType, "EQUIP_ADMIN", "EQUIP_OPERATOR")) throw fail("无权申请换章");
        Device d = userDevice(r);
        SealChange c = new SealChange();
        c.id = String.valueOf(++nextId);
        c.creatorId = r.user.id;
        c.companyCode = r.user.companyCode;
        c.oldSealName = d.sealName;
        c.newSealName = name;
        c.reason = reason;
        c.created = System.currentTimeMillis();
        c.status = "0";
        if (seed.sealChangeAutoApprove) {
            c.status = "1";
            c.auditDate = c.created;
            c.auditReason = "同意";
        }
        sealChanges.add(c);
        return m("replaceSealApplyId", c.id, "status", c.status);
    }

    private Map<String, Object> sealChangeRow(SealChange c) {
        User u = user(c.creatorId);
        return m("replaceSealApplyId", c.id, "applicantUserName", u == null ? "" : u.realName,
                "applicantUserAvatar", u == null ? "" : abs(u.avatar), "createdDate", c.created,
                "oldSealName", c.oldSealName, "newSealName", c.newSealName, "reason", c.reason, "isValid", c.isValid,
                "status", c.status, "auditDate", c.auditDate == 0 ? "" : String.valueOf(c.auditDate),
                "auditReason", c.auditReason, "stampCode", c.stampCode);
    }

    /**
     * What the device did with an approved change: result "1" (with the device's stampCode) ends it (3) and
     * voids the applications of the old seal; "0" leaves it approved to try again.
     */
    private Object sealChangeResult(Req r) {
        String id = r.s("replaceSealApplyId");
        SealChange c = sealChanges.stream().filter(x -> x.id.equals(id)).findFirst().orElseThrow(() -> fail("换章申请不存在"));
        if (!c.status.equals("1")) throw fail("该换章申请不可执行");
        if ("1".equals(r.s("result"))) {
            c.status = "3";
            c.stampCode = or(r.s("stampCode"), "");
            Device d = userDevice(r);
            d.sealName = c.newSealName;
            for (Apply a : applies) {
                refresh(a);
                if (a.deviceSn.equals(d.sn) && is(a.status, "0", "1", "9")) a.isValid = "1";
            }
        }
        return m("replaceSealApplyId", c.id, "status", c.status);
    }

    // ------------------------------------------------------------------ application views

    /** Lazy expiry: an application past its window moves 0→3, 1→4 or 5, 9→10. */
    private void refresh(Apply a) {
        if (System.currentTimeMillis() <= a.end) return;
        switch (a.status) {
            case "0" -> a.status = "3";
            case "1" -> a.status = reported(a).isEmpty() ? "4" : "5";
            case "9" -> a.status = "10";
            default -> {
            }
        }
    }

    private boolean stampable(User u, Apply a) {
        refresh(a);
        return tenantOf(u, a) && a.status.equals("1") && a.isValid.equals("0")
                && (!u.userType.equals("EQUIP_COMMON_USER") || a.creatorId.equals(u.id));
    }

    private void usable(User u, Apply a) {
        refresh(a);
        if (!tenantOf(u, a)) throw fail("申请不存在");
        if (u.userType.equals("EQUIP_COMMON_USER") && !a.creatorId.equals(u.id)) throw fail("无权使用该申请");
        if (!a.isValid.equals("0")) throw fail("印章已更换，申请已失效");
        if (!a.status.equals("1")) throw fail("该申请不在可用印状态");
        long now = System.currentTimeMillis();
        if (a.applyType.equals("TIME_LIMIT") && now < a.start) throw fail("未到用印时间");
    }

    private List<Record> liveRecords(Apply a) {
        return records.stream().filter(x -> x.applyId.equals(a.id) && !x.rolledBack).collect(Collectors.toList());
    }

    /** Stampings that happened: reported ones, and every authorisation of a TIME_LIMIT application (that screen reports none). */
    private List<Record> reported(Apply a) {
        return liveRecords(a).stream().filter(x -> !x.status.equals("0") || a.applyType.equals("TIME_LIMIT"))
                .collect(Collectors.toList());
    }

    private String buttonShow(Apply a, User viewer) {
        if (!nz(a.curTaster).isEmpty() && !a.curTaster.equals(viewer.id)) return "-1";
        return a.status.equals("0") ? "0" : is(a.status, "5", "8") ? "1" : "-1";
    }

    private String creatorName(Apply a) {
        User u = user(a.creatorId);
        return u == null ? "" : u.realName;
    }

    private String creatorType(Apply a) {
        User u = user(a.creatorId);
        return u == null ? "" : u.userType;
    }

    private Device deviceOf(Apply a) {
        return seed.devices.stream().filter(d -> d.sn.equals(a.deviceSn)).findFirst().orElse(new Device());
    }

    private static final String[] AUDIT_STATUS = {"审核中", "使用中", "审核失败", "未审核过期", "审核成功后过期", "用章完成",
            "复审成功", "复审失败", "补拍完成驳回过期", "驳回", "驳回过期"};

    private String docPics(Apply a) {
        return a.docPics.stream().map(p -> p.url).collect(Collectors.joining(","));
    }

    /** "url|第N次用印,..." of the records the re-check asked to photograph again. */
    private List<String[]> reshootPics(Apply a) {
        List<Record> live = liveRecords(a);
        List<String[]> out = new ArrayList<>();
        for (String id : a.reshootRecordIds) {
            int n = 0;
            for (int i = 0; i < live.size(); i++) if (live.get(i).id.equals(id)) n = i + 1;
            Record rec = record(id);
            out.add(new String[]{rec.picUrl, "第" + n + "次用印"});
        }
        return out;
    }

    /** DetailBean (applicant's detail, stamp detail, review-failed detail, reshoot screen). */
    private Map<String, Object> detail(Apply a) {
        refresh(a);
        Device d = deviceOf(a);
        return m("sealApplyId", a.id, "isValid", a.isValid, "applicantUserName", a.applicantUserName,
                "applicantUserAvatar", a.avatar, "sealReg", a.sealName, "applyOperator", creatorName(a),
                "applyType", a.applyType, "applyDate", a.applyDate, "applyTimes", a.applyTimes, "remainTimes", a.remainTimes,
                "applyStartTimeReal", fmt(a.start), "applyEndTimeReal", fmt(a.end), "applyReasonType", a.reasonTypeName,
                "applyReason", a.applyReason, "applyCreatorTypeFlag", creatorType(a), "embedEquipOutFlag", a.embedEquipOutFlag,
                "embenedSn", nz(d.embeddedSn), "sealEquipBlueToothMac", nz(d.blueToothMac), "sealPic", "", "docPics", docPics(a),
                "status", a.status, "authTimeReal", fmt(a.authTime), "authFailReason", a.authFailReason,
                "expireTimeReal", is(a.status, "3", "4", "10") ? fmt(a.end) : "", "reviewcreatetimeReal", fmt(a.reviewTime),
                "reviewResultType", a.reviewResultType, "reviewFailReason", a.reviewFailReason,
                "latestReviewRecordId", a.latestReviewRecordId, "reshootRecordIds", String.join(",", a.reshootRecordIds),
                "pics", reshootPics(a).stream().map(p -> p[0] + "|" + p[1]).collect(Collectors.joining(",")),
                "phone", a.phone, "sealName", a.sealName, "createdDate", a.created,
                "reviewFailedResultHasReadFlag", a.reviewFailedResultHasReadFlag,
                "sealApplyAuditRecordList", a.audits,
                "operatorSealTimes", reported(a).stream().map(x -> m("operatorName", name(x.operatorId),
                        "sealTime", fmt(x.resultTime > 0 ? x.resultTime : x.authTime), "location", x.locationName)).collect(Collectors.toList()));
    }

    /** HistoryListBean.RowsBean (history, review-failed list). */
    private Map<String, Object> historyRow(Apply a) {
        return m("sealApplyId", a.id, "applicantUserName", a.applicantUserName, "applicantUserAvatar", a.avatar,
                "createdDate", a.created, "applyType", a.applyType, "applyTimes", a.applyTimes, "remainTimes", a.remainTimes,
                "applyStartTimeReal", fmt(a.start), "applyEndTimeReal", fmt(a.end), "applyReasonType", a.reasonTypeName,
                "applyReason", a.applyReason, "sealName", a.sealName, "status", a.status, "isValid", a.isValid,
                "rejectEditable", a.rejectEditable, "reviewResultType", a.reviewResultType,
                "reviewFailReason", a.reviewFailReason, "reviewcreatetimeReal", fmt(a.reviewTime),
                "reviewFailedResultHasReadFlag", a.reviewFailedResultHasReadFlag);
    }

    /** StampListBean.RowsEntity (approved list and its search). */
    private Map<String, Object> stampRow(Apply a) {
        Device d = deviceOf(a);
        return m("sealApplyId", a.id, "applicantUserName", a.applicantUserName, "applicantUserAvatar", a.avatar,
                "applyDate", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(a.created),
                "createdDate", a.created, "applyReasonType", a.reasonTypeName, "applyReason", a.applyReason,
                "applyType", a.applyType, "applyTimes", a.applyTimes, "remainTimes", a.remainTimes,
                "applyStartTimeReal", fmt(a.start), "applyEndTimeReal", fmt(a.end), "embenedSn", nz(d.embeddedSn),
                "sealEquipBlueToothMac", nz(d.blueToothMac), "sealName", a.sealName, "status", a.status);
    }

    /** AuditorSealBean (auditor's list and search): display texts such as "04月01日" and "2次". */
    private Map<String, Object> auditorRow(Apply a, User viewer) {
        refresh(a);
        SimpleDateFormat md = new SimpleDateFormat("MM月dd日", Locale.CHINA);
        boolean count = a.applyType.equals("COUNT_LIMIT");
        return m("sealApplyId", a.id, "applicantUserName", a.applicantUserName, "applicantUserAvatar", a.avatar,
                "applyDate", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(a.created),
                "status", a.status, "statusInfo", AUDIT_STATUS[Integer.parseInt(a.status)], "applyType", a.applyType,
                "isValid", a.isValid, "isValidInfo", a.isValid.equals("0") ? "正常" : "换章失效",
                "isButtonShow", buttonShow(a, viewer), "curTaster", nz(a.curTaster),
                "curUserIsCurTaster", nz(a.curTaster).isEmpty() || a.curTaster.equals(viewer.id),
                "sealName", a.sealName, "applyStartTime", md.format(a.start), "applyEndTime", md.format(a.end),
                "applyTimes", count ? a.applyTimes + "次" : "", "remainTimes", count ? a.remainTimes + "次" : "",
                "applyReasonType", a.reasonTypeName, "createdDate", a.created);
    }

    /** AuditorReviewDetailBean (auditor's detail). */
    private Map<String, Object> auditorDetail(Apply a, User viewer) {
        refresh(a);
        User taster = nz(a.curTaster).isEmpty() ? null : user(a.curTaster);
        List<String[]> reshoot = reshootPics(a);
        return m("sealApplyId", a.id, "applicantUserName", a.applicantUserName, "applicantUserAvatar", a.avatar,
                "docPicsCount", a.docPics.size(), "applyDate", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(a.created),
                "phone", a.phone, "applyOperator", creatorName(a), "applyType", a.applyType,
                "embedEquipOutFlag", a.embedEquipOutFlag, "sealName", a.sealName, "sealOrg", nz(deviceOf(a).orgName),
                "applyStartTimeReal", fmt(a.start), "applyEndTimeReal", fmt(a.end), "remainTimes", a.remainTimes,
                "applyTimes", a.applyTimes, "sealRecordCount", reported(a).size(), "status", a.status, "isValid", a.isValid,
                "applyReason", a.applyReason, "applyReasonType", a.reasonTypeName, "authOperator", a.authOperator,
                "authTimeReal", fmt(a.authTime), "authFailReason", a.authFailReason, "reviewOperator", a.reviewOperator,
                "reviewResultType", a.reviewResultType, "reviewFailReason", a.reviewFailReason,
                "reviewcreatetimeReal", fmt(a.reviewTime), "picCount", a.picCount,
                "reviewFailedResultHasReadFlag", a.reviewFailedResultHasReadFlag,
                "reviewFailPics", reshoot.stream().map(p -> p[1]).collect(Collectors.toList()),
                "reviewFailPicsPath", reshoot.stream().map(p -> p[0]).filter(s -> !s.isEmpty()).collect(Collectors.toList()),
                "docPicList", a.docPics.stream().map(p -> p.url).collect(Collectors.toList()), "remark", "",
                "isButtonShow", buttonShow(a, viewer), "curTaster", nz(a.curTaster),
                "curTasterName", taster == null ? "" : taster.realName, "sealApplyAuditRecordList", a.audits);
    }

    /** ApplyRejectedBean: the raw values the form sends again (count "2", day "yyyy-MM-dd", times "yyyy-MM-dd HH:mm"). */
    private Map<String, Object> rejectDetail(Apply a) {
        SimpleDateFormat hm = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        return m("sealApplyId", a.id, "sealRegId", nz(a.sealRegId), "sealName", a.sealName,
                "embedEquipOutFlag", a.embedEquipOutFlag, "applyType", a.applyType, "applyDate", a.applyDate,
                "applyTimes", a.applyType.equals("COUNT_LIMIT") ? String.valueOf(a.applyTimes) : "",
                "applyStartTime", hm.format(a.start), "applyEndTime", hm.format(a.end), "phone", a.phone,
                "applyReason", a.applyReason, "applyReasonTypeId", a.reasonTypeId, "applyReasonTypeName", a.reasonTypeName,
                "authOperator", a.authOperator, "authTimeReal", fmt(a.authTime), "authFailReason", a.authFailReason,
                "editDeadline", new SimpleDateFormat("HH:mm", Locale.CHINA).format(a.end), "applicantUserAvatar", a.avatar,
                "applicantUserName", a.applicantUserName, "applyCreatorTypeFlag", creatorType(a), "status", a.status,
                "applyDocPicList", a.docPics.stream().map(p -> m("applyDocPicId", p.id, "path", p.url)).collect(Collectors.toList()));
    }

    /** AuditorSealRecordsBean (seal records of an application); latitude -200 = no location. */
    private Map<String, Object> recordRow(Record x) {
        return m("sealRecordId", x.id, "sealApplyId", x.applyId, "operator", name(x.operatorId), "longtitude", x.longitude,
                "latitude", x.latitude, "locationName", x.locationName, "status", x.status, "sealDocPic", x.picId,
                "result", x.status.equals("0") ? "授权" : "用章", "authTime", fmt(x.authTime),
                "resultUploadTime", fmt(x.resultTime), "picUploadTime", fmt(x.picTime), "docmentPicId", x.picId,
                "isChecked", false, "sealRecordsPicPath", x.picUrl);
    }

    /** A paged list of applications (newest first), filtered by the search fields in the body or the query when search. */
    private Object list(Req r, Predicate<Apply> visible, java.util.function.Function<Apply, Map<String, Object>> row, boolean search) {
        List<Apply> out = new ArrayList<>();
        for (int i = applies.size() - 1; i >= 0; i--) {
            Apply a = applies.get(i);
            refresh(a);
            if (tenantOf(r.user, a) && visible.test(a) && (!search || matches(r, a))) out.add(a);
        }
        return rows(r, out.stream().map(row).collect(Collectors.toList()));
    }

    private boolean matches(Req r, Apply a) {
        for (Map.Entry<String, String> e : r.fields().entrySet()) {
            String k = e.getKey(), v = e.getValue();
            if (v == null || v.isBlank() || is(k, "page", "size")) continue;
            boolean ok = switch (k) {
                case "applicantUserName" -> a.applicantUserName.contains(v) || creatorName(a).contains(v);
                case "sealName" -> a.sealName.contains(v);
                case "status" -> List.of(v.split(",")).contains(a.status);
                case "isValid" -> a.isValid.equals(v);
                case "applyReasonType" -> a.reasonTypeId.equals(v) || a.reasonTypeName.contains(v);
                case "applyType" -> a.applyType.equals(v);
                case "applyTimeStart" -> a.created >= parseTime(v);
                case "applyTimeEnd" -> a.created <= endOf(v);
                case "authTimeStart" -> a.authTime > 0 && a.authTime >= parseTime(v);
                case "authTimeEnd" -> a.authTime > 0 && a.authTime <= endOf(v);
                case "reviewTimeStart" -> a.reviewTime > 0 && a.reviewTime >= parseTime(v);
                case "reviewTimeEnd" -> a.reviewTime > 0 && a.reviewTime <= endOf(v);
                default -> String.join(" ", a.id, a.applicantUserName, creatorName(a), a.phone, a.sealName,
                        a.reasonTypeName, a.applyReason).contains(v);
            };
            if (!ok) return false;
        }
        return true;
    }

    // ------------------------------------------------------------------ lookups

    private Tenant tenant(String code) {
        return seed.tenants.stream().filter(t -> t.companyCode.equals(code)).findFirst().orElseThrow(() -> fail("租户号不存在"));
    }

    private List<Device> tenantDevices(String code) {
        return seed.devices.stream().filter(d -> code.equals(d.companyCode) && "0".equals(d.deleteFlag)).collect(Collectors.toList());
    }

    private Device deviceBySn(String sn) {
        return seed.devices.stream().filter(d -> d.sn.equals(sn) || d.embeddedSn.equals(sn)).findFirst().orElse(null);
    }

    private Device device(String sn) {
        Device d = sn == null ? null : deviceBySn(sn);
        if (d == null) throw fail("设备未注册");
        return d;
    }

    /** The device named by the equipSN header, else the first device of the user's tenant. */
    private Device userDevice(Req r) {
        Device d = headerDevice(r);
        if (r.user != null && !r.user.companyCode.equals(d.companyCode)) {
            d = tenantDevices(r.user.companyCode).stream().findFirst().orElseThrow(() -> fail("本单位没有设备"));
        }
        return d;
    }

    private Device headerDevice(Req r) {
        String sn = r.header("equipSN");
        Device d = sn == null ? null : deviceBySn(sn);
        if (d != null) return d;
        String code = r.user != null ? r.user.companyCode : seed.tenants.get(0).companyCode;
        return tenantDevices(code).stream().findFirst().orElseThrow(() -> fail("设备未注册"));
    }

    private Apply findApply(String id) {
        return applies.stream().filter(a -> a.id.equals(id)).findFirst().orElse(null);
    }

    private Apply apply(String id) {
        Apply a = findApply(id);
        if (a == null) throw fail("申请不存在");
        return a;
    }

    private Record record(String id) {
        return records.stream().filter(x -> x.id.equals(id)).findFirst().orElseThrow(() -> fail("没有找到用印记录"));
    }

    private User user(String id) {
        return id == null ? null : seed.users.stream().filter(u -> u.id.equals(id)).findFirst().orElse(null);
    }

    private User tenantUser(Req r, String id) {
        User u = user(id);
        if (u == null || u.deleted || !u.companyCode.equals(r.user.companyCode)) throw fail("用户不存在");
        return u;
    }

    private String name(String userId) {
        User u = user(userId);
        return u == null ? "" : u.realName;
    }

    private boolean tenantOf(User u, Apply a) {
        return a.companyCode.equals(u.companyCode);
    }

    private void admin(User u) {
        if (!u.userType.equals("EQUIP_ADMIN")) throw fail("没有用户管理权限");
    }

    private void auditor(User u) {
        if (!is(u.userType, "EQUIP_AUDITOR", "EQUIP_ADMIN")) throw fail("没有审核权限");
    }

    // ------------------------------------------------------------------ files

    private Object file(String name) {
        Raw raw = files.get(name);
        if (raw != null) return raw;
        if (name.startsWith("seal_firm_")) return new Raw(firmwareBytes(name.substring(10, name.length() - 4)), "application/octet-stream");
        if (name.startsWith("app-")) return new Raw(firmwareBytes(name), "application/vnd.android.package-archive");
        if (name.startsWith("appImage")) return new Raw(png(0x1E88E5), "image/png");
        throw new Fail("404", "文件不存在");
    }

    private String store(byte[] bytes, String original) {
        String ext = original.contains(".") ? original.substring(original.lastIndexOf('.')) : ".jpg";
        String name = "u" + (++nextId) + ext.toLowerCase(Locale.ROOT);
        files.put(name, new Raw(bytes, ext.equalsIgnoreCase(".png") ? "image/png" : "image/jpeg"));
        return base + "/files/" + name;
    }

    /** The firmware file: deterministic bytes from the version, so its MD5 is stable. */
    static byte[] firmwareBytes(String version) {
        byte[] head = ("SEALFW" + version + "\n").getBytes(StandardCharsets.US_ASCII);
        byte[] out = new byte[4096];
        System.arraycopy(head, 0, out, 0, Math.min(head.length, out.length));
        int x = version.hashCode();
        for (int i = head.length; i < out.length; i++) {
            x = x * 1103515245 + 12345;
            out[i] = (byte) (x >>> 16);
        }
        return out;
    }

    private static byte[] png(int rgb) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ HTTP

    private void listen() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pool = Executors.newCachedThreadPool(run -> {
            Thread t = new Thread(run, "server-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        // The dispatcher thread takes its daemon flag from the thread that starts it.
        Thread starter = new Thread(http::start, "server-stand-in-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        System.out.println("[server stand-in] listening on " + base);
    }

    private void exchange(HttpExchange ex) throws IOException {
        try (ex) {
            Req r = new Req(ex);
            Object out;
            String code = "200", msg = "成功";
            try {
                synchronized (this) {
                    out = dispatch(r);
                }
            } catch (Fail f) {
                out = null;
                code = f.code;
                msg = f.getMessage();
            } catch (Exception e) {
                out = null;
                code = "500";
                msg = "服务器错误: " + e;
                e.printStackTrace();
            }
            System.out.println("[server stand-in] " + r.method + " " + r.path + " -> " + code + (code.equals("200") ? "" : " " + msg));
            if (out instanceof Raw raw) {
                ex.getResponseHeaders().set("Content-Type", raw.type);
                ex.sendResponseHeaders(200, firmwareWithoutLength && r.path.startsWith("/firmware/") ? 0 : raw.bytes.length);
                ex.getResponseBody().write(raw.bytes);
                return;
            }
            if (r.path.startsWith("/files/") || r.path.startsWith("/firmware/") || r.path.startsWith("/app/")) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            Map<String, Object> env = m("returnCode", code, "returnMsg", msg, "returnData", out == null ? m() : out);
            byte[] bytes = GSON.toJson(env).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    private Object dispatch(Req r) throws Exception {
        for (Route route : routes) {
            Matcher mt = route.pattern.matcher(r.path);
            if (!mt.matches()) continue;
            r.matcher = mt;
            String token = r.header("Authorization");
            String userId = token == null ? null : tokens.get(token);
            r.user = userId == null ? null : user(userId);
            if (r.user != null && r.user.deleted) r.user = null;
            if (route.access == Access.TOKEN && r.user == null) {
                throw new Fail("401", token == null ? "请先登录" : "登录已失效，请重新登录");
            }
            return route.handler.handle(r);
        }
        throw new Fail("404", "接口不存在: " + r.path);
    }

    private static final class Part {
        String name, filename;
        byte[] bytes;
    }

    /** One request: path, query, JSON body (or multipart parts / raw bytes), headers, the token's user. */
    private static final class Req {
        final String method, path, contentType;
        final Map<String, String> query = new LinkedHashMap<>();
        final byte[] raw;
        final List<Part> parts = new ArrayList<>();
        final com.sun.net.httpserver.Headers headers;
        JsonObject body;
        Matcher matcher;
        User user;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            path = ex.getRequestURI().getRawPath();
            headers = ex.getRequestHeaders();
            contentType = nz(headers.getFirst("Content-Type"));
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String kv : q.split("&")) {
                    if (kv.isEmpty()) continue;
                    int i = kv.indexOf('=');
                    String k = dec(i < 0 ? kv : kv.substring(0, i)), v = i < 0 ? "" : dec(kv.substring(i + 1));
                    query.put(k, v);
                }
            }
            raw = ex.getRequestBody().readAllBytes();
            if (contentType.startsWith("multipart/")) parseMultipart();
            else if (raw.length > 0) {
                try {
                    JsonElement e = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
                    if (e.isJsonObject()) body = e.getAsJsonObject();
                } catch (RuntimeException ignored) {
                    // not JSON: an image or text body
                }
            }
        }

        String g(int i) {
            return dec(matcher.group(i));
        }

        String header(String name) {
            String v = headers.getFirst(name);
            return v == null || v.isEmpty() ? null : v;
        }

        /** First non-blank value of these keys, from the JSON body, then the query. */
        String s(String... keys) {
            for (String k : keys) {
                if (body != null && body.has(k) && !body.get(k).isJsonNull()) {
                    JsonElement e = body.get(k);
                    String v = e.isJsonPrimitive() ? e.getAsString() : e.toString();
                    if (!v.isBlank() && !v.equals("null")) return v.trim();
                }
                String v = query.get(k);
                if (v != null && !v.isBlank() && !v.equals("null")) return v.trim();
            }
            return null;
        }

        /** Every field sent, body over query. */
        Map<String, String> fields() {
            Map<String, String> out = new LinkedHashMap<>(query);
            if (body != null) for (String k : body.keySet()) {
                JsonElement e = body.get(k);
                out.put(k, e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString());
            }
            out.remove("reqIdentifer");
            return out;
        }

        private void parseMultipart() {
            Matcher mb = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
            if (!mb.find()) return;
            byte[] delim = ("--" + mb.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(raw, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') break;
                start += 2; // CRLF after the delimiter
                int next = indexOf(raw, delim, start);
                if (next < 0) break;
                int headEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd < 0 || headEnd > next) break;
                String head = new String(raw, start, headEnd - start, StandardCharsets.UTF_8);
                Part p = new Part();
                Matcher mn = Pattern.compile("(?:^|[;\\s])name=\"?([^\";\\r\\n]*)\"?").matcher(head);
                if (mn.find()) p.name = mn.group(1).trim();
                Matcher mf = Pattern.compile("filename=\"?([^\";\\r\\n]*)\"?").matcher(head);
                if (mf.find()) p.filename = mf.group(1).trim();
                int dataEnd = next - 2; // CRLF before the next delimiter
                p.bytes = java.util.Arrays.copyOfRange(raw, headEnd + 4, Math.max(headEnd + 4, dataEnd));
                parts.add(p);
                pos = next;
            }
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
                return i;
            }
            return -1;
        }

        private static String dec(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }
    }

    // ------------------------------------------------------------------ small helpers

    private Object rows(Req r, List<?> all) {
        int page = Math.max(0, parseInt(r.s("page"), 0));
        int size = parseInt(r.s("size"), PAGE);
        if (size <= 0) size = PAGE;
        int from = Math.min(all.size(), page * size), to = Math.min(all.size(), from + size);
        return m("rows", new ArrayList<>(all.subList(from, to)), "total", all.size());
    }

    private static <T> List<T> reversed(List<T> list) {
        List<T> out = new ArrayList<>(list);
        Collections.reverse(out);
        return out;
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) out.put((String) kv[i], kv[i + 1]);
        return out;
    }

    private String abs(String url) {
        return url == null || url.isEmpty() ? "" : url.startsWith("/") ? base + url : url;
    }

    private static Fail fail(String msg) {
        return new Fail("500", msg);
    }

    private static boolean is(String v, String... options) {
        for (String o : options) if (o.equals(v)) return true;
        return false;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String or(String s, String dflt) {
        return s == null ? dflt : s;
    }

    private static int parseInt(String s, int dflt) {
        try {
            return s == null ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static double parseDouble(String s) {
        try {
            return s == null ? -200 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return -200;
        }
    }

    private static String fmt(long ms) {
        return ms <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(ms);
    }

    private static String day(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(ms);
    }

    private static long dayStart(long ms) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(day(ms)).getTime();
        } catch (ParseException e) {
            return ms;
        }
    }

    /** Epoch ms from "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" or digits; -1 when unreadable. */
    static long parseTime(String s) {
        if (s == null) return -1;
        s = s.trim();
        if (s.matches("\\d{10,}")) return Long.parseLong(s);
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            if (s.length() != f.length()) continue;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(f, Locale.CHINA);
                sdf.setLenient(false);
                return sdf.parse(s).getTime();
            } catch (ParseException ignored) {
                // next format
            }
        }
        return -1;
    }

    /** The end of a filter bound: a bare day means the whole day. */
    private static long endOf(String s) {
        long t = parseTime(s);
        if (t < 0) return Long.MAX_VALUE;
        return s.trim().length() == 10 ? t + 86_400_000L - 1 : t;
    }

    /** Compares "1.2.0"-like or hex "02000001"-like versions part by part; blank is older than anything. */
    static int compareVersions(String a, String b) {
        if (b.isEmpty()) return a.isEmpty() ? 0 : 1;
        if (a.matches("[0-9a-fA-F]{8}") && b.matches("[0-9a-fA-F]{8}")) return Long.compare(Long.parseLong(a, 16), Long.parseLong(b, 16));
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? parseInt(x[i], 0) : 0, i < y.length ? parseInt(y[i], 0) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", x & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
