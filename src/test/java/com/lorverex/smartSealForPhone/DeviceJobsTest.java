/*
 * Drives the app end to end under Robolectric against the SealServer and SealDevice from the stubs
 * packages, covering connection and handshake, firmware update, binding, the device tab, seal
 * change and exit. setUp gives each test a new server and reset app state, and each test installs
 * a SealDevice and usually signs in through the tabs helper. That helper walks the tenant and
 * login screens and opens MainTabsActivity from the intent the login screen started. Tests then
 * poll with Host.waitUntil for the handshake broadcast, a toast or a dialog message, and check the
 * device's recorded commands and the server's state.
 */
package com.lorverex.smartSealForPhone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.activity.BluetoothListActivity;
import com.lorverex.smartSealForPhone.activity.LoginActivity;
import com.lorverex.smartSealForPhone.activity.MainTabsActivity;
import com.lorverex.smartSealForPhone.activity.SealChangeActivity;
import com.lorverex.smartSealForPhone.activity.SealChangeApplyActivity;
import com.lorverex.smartSealForPhone.activity.SealChangeDetailActivity;
import com.lorverex.smartSealForPhone.activity.SealChangeTipsActivity;
import com.lorverex.smartSealForPhone.activity.StampDetailActivity;
import com.lorverex.smartSealForPhone.constants.GlobalData;
import com.lorverex.smartSealForPhone.service.BluetoothLeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.device.SealDevice;
import stubs.host.Host;
import stubs.server.SealServer;

import static com.lorverex.smartSealForPhone.JobSteps.call;
import static com.lorverex.smartSealForPhone.JobSteps.stoppedService;
import static com.lorverex.smartSealForPhone.JobSteps.toast;
import static com.lorverex.smartSealForPhone.JobSteps.freshApp;
import static com.lorverex.smartSealForPhone.JobSteps.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Device jobs: connect and handshake, firmware update, binding, device tab, seal change, exit. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    private static final String SN = "SEAL00000000001";
    /**
     * FM and SM are loaded onto the device as its first two keys; after a reset-key connection
     * hasKeys expects them still there beside FW and SW.
     */
    private static final String FM = "00112233445566778899aabbccddeeff", SM = "ffeeddccbbaa99887766554433221100";
    /**
     * FW and SW are never handed to the device by the tests, so they can only reach it through the
     * connection under test.
     */
    private static final String FW = "0123456789abcdef0123456789abcdef", SW = "fedcba9876543210fedcba9876543210";
    /**
     * Replaced in every setUp, so no test sees another's server data.
     */
    private SealServer server;

    @Before
    public void setUp() {
        // freshApp also clears static app state (GlobalData.isConnect, SPUtil, open activities),
        // so each test starts as a new install.
        server = freshApp();
    }

    @After
    public void tearDown() {
        // The disconnect is a static call, so a link can outlive the test's activities; idling
        // afterwards lets the queued disconnect work run before the next test.
        BluetoothLeService.disconnect();
        Host.idle();
    }

    @Test
    public void connectV2EndsReady() {
        // With only the seed values the device counts as version 2, unlike the "01000005" firmware
        // set in connectV1IsNotSupported.
        SealDevice device = SealDevice.fromSeed().install();
        tabs("operator", "operator123");
        // waitUntil returns false on timeout, and assertTrue turns that into a failure.
        assertTrue(Host.waitUntil(DeviceJobsTest::ready));
        assertTrue(GlobalData.isConnect);
        assertTrue(device.isTimeSyncedWithWorkKeys());
    }

    @Test
    public void connectV1IsNotSupported() {
        SealDevice device = SealDevice.fromSeed().setFirmwareVersion("01000005").install();
        // The server's latest firmware is set to the device's own version, so no newer firmware is
        // on offer.
        server.setLatestFirmware("01000005", null);
        tabs("operator", "operator123");
        assertTrue(Host.waitUntil(() -> "新版本不支持该固件,请联系管理员发布新固件".equals(toast())));
        Host.idle();
        assertNotNull(device.getDeviceTime());
        // One OR over three conditions: any one of them being true fails the test.
        assertFalse(device.isLinked() || GlobalData.isConnect || ready());
    }

    @Test
    public void connectWithResetKeySetsKeysFirst() {
        SealDevice device = SealDevice.fromSeed().setKeys(FM, SM, "x", "y").install();
        // Flags for this serial: the first two "1" and the third "0", the reverse of the
        // repair-mode test.
        server.setDeviceFlags(SN, "1", "1", "0");
        tabs("admin", "admin123");
        assertTrue(Host.waitUntil(DeviceJobsTest::ready));
        assertTrue(device.hasKeys(FM, SM, FW, SW));
        // Pins the exact order of command codes; the last, 14, is 0x0e, the code the wrong-keys
        // test waits for.
        assertEquals("[2, 1, 1, 14]", device.getCommandCodes().toString());
    }

    @Test
    public void connectInRepairModeAsksForTheShield() {
        SealDevice device = SealDevice.fromSeed().install();
        server.setDeviceFlags(SN, "0", "0", "1");
        tabs("operator", "operator123");
        // dialogText gives "" while no dialog shows, so startsWith stays false until the
        // repair-mode message appears.
        assertTrue(Host.waitUntil(() -> dialogText().startsWith("检测到固件当前处于维修模式")));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_dialog_ok).performClick();
        Host.idle();
        assertFalse(device.isLinked() || ready());
    }

    @Test
    public void connectWithWrongWorkKeysDrops() {
        // No setDeviceFlags call here, so the device keeps the placeholder work keys "x" and "y".
        SealDevice device = SealDevice.fromSeed().setKeys(FM, SM, "x", "y").install();
        tabs("operator", "operator123");
        // Both parts must hold at once: the device got command 0x0e and then the link dropped.
        assertTrue(Host.waitUntil(() -> device.getCommandCodes().contains(0x0e) && !device.isLinked()));
        assertFalse(GlobalData.isConnect || ready());
    }

    @Test
    public void firmwareUpdate() {
        // The device reports the second version only after it receives firmware, which is checked
        // at the end.
        SealDevice device = SealDevice.fromSeed().setFirmwareVersion("02000000").setVersionAfterUpdate("02000001").install();
        MainTabsActivity tabs = tabs("admin", "admin123").get();
        // The new-firmware prompt appears on its own once the admin's tabs connect.
        assertTrue(Host.waitUntil(() -> dialogText().startsWith("检测到新固件")));
        //取消:断开连接
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_dialog_cancel).performClick();
        Host.idle();
        assertFalse(device.isLinked() || GlobalData.isConnect);
        //设备页重新连接,确定:下载、校验、逐包发送
        tabs.findViewById(R.id.tv_device_manage_connect).performClick();
        assertTrue(Host.waitUntil(() -> dialogText().startsWith("检测到新固件")));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_dialog_ok).performClick();
        // Waits through the download, the check and the packet-by-packet send until the success
        // message shows.
        assertTrue(Host.waitUntil(() -> dialogText().equals("固件升级成功，点击确认返回主页")));
        //正在连接设备已关闭
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.tv_process_dialog_title) != null));
        assertEquals(4096, device.getReceivedFirmware().length);
        assertEquals("02000001", device.getFirmwareVersion());
    }

    @Test
    public void firmwareSentWithoutLengthOrWithAnotherMd5Fails() {
        SealDevice device = SealDevice.fromSeed().setFirmwareVersion("02000000").install();
        // The second attempt is expected to fail its file check against this MD5.
        server.setLatestFirmware("02000001", "00000000000000000000000000000000");
        // The first attempt has no length in the download, which must end in the download-failed
        // message.
        server.sendFirmwareLength(false);
        MainTabsActivity tabs = tabs("admin", "admin123").get();
        assertTrue(Host.waitUntil(() -> dialogText().startsWith("检测到新固件")));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_dialog_ok).performClick();
        // The failure message and the dropped link must both appear.
        assertTrue(Host.waitUntil(() -> dialogText().equals("固件下载失败，请联系管理员") && !device.isLinked()));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_dialog_ok).performClick();
        // The length is restored, so the second attempt gets past the download and reaches the
        // checksum check.
        server.sendFirmwareLength(true);
        tabs.findViewById(R.id.tv_device_manage_connect).performClick();
        assertTrue(Host.waitUntil(() -> dialogText().startsWith("检测到新固件")));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_dialog_ok).performClick();
        assertTrue(Host.waitUntil(() -> dialogText().equals("文件校验失败，请重试")));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_dialog_ok).performClick();
        Host.idle();
        assertFalse(device.isLinked());
        // After the check failure the app must have started LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        // Neither attempt may have written any firmware to the device.
        assertNull(device.getReceivedFirmware());
    }

    @Test
    public void bindDevice() {
        SealDevice device = SealDevice.fromSeed().install();
        // Signs in without the tabs helper, so server.bindDevice was never called and the app
        // lands on the Bluetooth list to bind.
        Activity list = Host.signIn("demo", "operator", "operator123");
        assertTrue(list instanceof BluetoothListActivity);
        assertTrue(Host.waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null));
        assertEquals("设备绑定成功", toast());
        // The server's status for this serial is "1" once binding is done.
        assertEquals("1", server.equipStatus(SN));
        assertTrue(device.getCommandCodes().contains(0x04));
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(MainTabsActivity.class.getName(), next.getComponent().getClassName());
        // MainTabsActivity must be told it was opened from login.
        assertTrue(next.getBooleanExtra("fromLogin", false));
    }

    @Test
    public void deviceTab() {
        SealDevice device = SealDevice.fromSeed().install();
        MainTabsActivity tabs = tabs("admin", "admin123").get();
        assertTrue(Host.waitUntil(DeviceJobsTest::ready));
        String shown = Host.texts(tabs);
        // Each string is asserted with itself as the message, so a failure names the missing text.
        for (String s : new String[]{"公章", "SS2024000001", SN, "5C:F8:21:00:00:01", "示例单位", "已连接"})
            assertTrue(s, shown.contains(s));
        // The link is dropped from the device side, and the state label must switch to the
        // not-connected text.
        device.dropLink();
        assertTrue(Host.waitUntil(() -> text(tabs, R.id.tv_device_manage_connect_state).equals("未连接")));
        tabs.findViewById(R.id.tv_device_manage_connect).performClick();
        assertTrue(Host.waitUntil(() -> text(tabs, R.id.tv_device_manage_connect_state).equals("已连接")));
        // The button brings back both the app's flag and the device's link.
        assertTrue(GlobalData.isConnect && device.isLinked());
    }

    @Test
    public void sealChange() {
        SealDevice device = SealDevice.fromSeed().install();
        // The admin applies for two uses before the seal change and the auditor passes it with
        // status "1"; the id is kept to show later that the change voided it.
        String approved = call(token("admin", "admin123"), "/api/v1/seal/apply", "applyType", "COUNT_LIMIT", "applicantUserName", "王五",
                "phone", "13800000003", "applyTimes", "2", "applyDate", String.valueOf(System.currentTimeMillis()), "applyReasonTypeId", "1")
                .get("sealApplyId").getAsString();
        call(token("auditor", "auditor123"), "/api/v1/sealCheck/firstCheck", "sealApplyId", approved, "status", "1");
        ActivityController<MainTabsActivity> tabs = tabs("admin", "admin123");
        assertTrue(Host.waitUntil(DeviceJobsTest::ready));
        tabs.get().findViewById(R.id.ll_device_manage_seal_change).performClick();
        // The tabs are paused and stopped as a phone does for a screen hidden under the new one.
        tabs.pause().stop();
        ActivityController<SealChangeActivity> list = open(SealChangeActivity.class, tabs.get());
        list.get().findViewById(R.id.ll_title_bar_right).performClick();
        // The title bar's right button started the apply screen, which open checks and builds.
        Activity apply = open(SealChangeApplyActivity.class, list.get()).get();
        ((EditText) apply.findViewById(R.id.seal_change_apply_new)).setText("新公章");
        ((EditText) apply.findViewById(R.id.seal_change_apply_reason)).setText("印章磨损");
        apply.findViewById(R.id.seal_change_apply_sure).performClick();
        // A successful submit finishes the apply screen.
        assertTrue(Host.waitUntil(apply::isFinishing));
        //用户填写申请时,列表上次刷新早已结束
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Pausing and resuming the list drives its onResume, after which the new application must
        // be the only row.
        list.pause().resume();
        RecyclerView rows = list.get().findViewById(R.id.rv_seal_change_list);
        assertTrue(Host.waitUntil(() -> rows.getChildCount() == 1));
        rows.getChildAt(0).performClick();
        Activity detail = open(SealChangeDetailActivity.class, list.get()).get();
        // The detail is expected to show the approved status and the new seal's name.
        assertTrue(Host.texts(detail).contains("审核通过"));
        assertTrue(Host.texts(detail).contains("新公章"));
        //设备断开后进入换章提示,由提示页连接
        device.dropLink();
        Host.idle();
        // With the link down, the row's stamp button must start the tips screen instead of
        // stamping.
        rows.getChildAt(0).findViewById(R.id.tv_stamp_list_stamp).performClick();
        assertTrue(Host.waitUntil(() -> shadowOf(list.get()).peekNextStartedActivity() != null));
        Activity tips = open(SealChangeTipsActivity.class, list.get()).get();
        assertTrue(Host.texts(tips).contains("换章步骤"));
        // Waits for the button to carry the start text before tapping it.
        assertTrue(Host.waitUntil(() -> text(tips, R.id.tv_seal_change_tips_start).equals("开始换章")));
        tips.findViewById(R.id.tv_seal_change_tips_start).performClick();
        assertTrue(Host.waitUntil(tips::isFinishing));
        assertEquals("换章成功", toast());
        // Command 0x0c must have reached the device.
        assertTrue(device.getCommandCodes().contains(0x0c));
        SealChangeActivity again = Host.launch(SealChangeActivity.class);
        assertTrue(Host.waitUntil(() -> Host.texts(again).contains("换章结束")));
        //换章前批准的申请已失效:详情里没有用印按钮
        Activity stamp = Host.launch(StampDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StampDetailActivity.class).putExtra("sealApplyId", approved));
        assertTrue(Host.waitUntil(() -> Host.texts(stamp).contains("换章失效")));
        assertEquals(View.GONE, stamp.findViewById(R.id.tv_stamp_detail_start_stamp).getVisibility());
    }

    @Test
    public void exitStopsServiceAndLink() {
        SealDevice device = SealDevice.fromSeed().install();
        MainTabsActivity tabs = tabs("operator", "operator123").get();
        assertTrue(Host.waitUntil(DeviceJobsTest::ready));
        // The first back press only shows the press-again toast; the second finishes the tabs.
        tabs.onBackPressed();
        assertEquals("再按一次退出程序", toast());
        tabs.onBackPressed();
        assertTrue(tabs.isFinishing());
        assertEquals(BluetoothLeService.class.getName(), stoppedService());
        //Android 停止服务时销毁它
        Robolectric.buildService(BluetoothLeService.class).create().destroy();
        Host.idle();
        assertFalse(device.isLinked() || GlobalData.isConnect);
        LoginActivity login = Host.launch(LoginActivity.class);
        // Back on the login screen must stop the service as well.
        login.onBackPressed();
        assertEquals(BluetoothLeService.class.getName(), stoppedService());
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in with the device bound and opens the main tabs (they scan and connect), keeping the controller. */
    private ActivityController<MainTabsActivity> tabs(String user, String password) {
        // The device is bound before login, so the app skips the binding list and goes to the
        // tabs.
        server.bindDevice(SN);
        Host.grantPermissions();
        LoginActivity login = Host.launch(LoginActivity.class);
        // The login screen starts the tenant screen, where "demo" is entered as the company.
        Activity tenant = Host.follow(login);
        ((EditText) tenant.findViewById(R.id.et_set_server_ip)).setText("demo");
        tenant.findViewById(R.id.tv_set_server_sure).performClick();
        // The tenant screen's result is handed back to the login screen as onActivityResult would.
        Host.returnResult(tenant, login);
        // A non-empty title shows the login screen has taken in the tenant before the credentials
        // are typed.
        assertTrue(Host.waitUntil(() -> text(login, R.id.login_tv_title).length() > 0));
        ((EditText) login.findViewById(R.id.login_et_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_et_psw)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(Host.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null));
        // The controller is returned so callers can drive the lifecycle, as sealChange does with
        // pause and stop.
        return open(MainTabsActivity.class, login);
    }

    /** Opens the screen that {@code from} asked for, which must be of this type. */
    private static <T extends Activity> ActivityController<T> open(Class<T> type, Activity from) {
        // getNextStartedActivity consumes the intent, so a second open from the same activity
        // needs a new start.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup runs create, start and resume, then idle lets the screen's first posted work run.
        ActivityController<T> c = Robolectric.buildActivity(type, next).setup();
        Host.idle();
        return c;
    }

    /** BaseActivity sent the handshake-done broadcast. */
    private static boolean ready() {
        // Scans every broadcast recorded so far and consumes none, so once true it stays true for
        // the rest of the test.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if ("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED".equals(i.getAction())) return true;
        return false;
    }

    /** The message of the dialog shown last, "" when none shows. */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog that is hidden, or has no message view, also gives "".
        TextView msg = d == null || !d.isShowing() ? null : d.findViewById(R.id.tv_select_dialog_msg);
        return msg == null ? "" : msg.getText().toString();
    }

    private static String text(Activity a, int id) {
        // Searches the whole window's view tree of the activity.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        // Fails with a ClassCastException if the view is not a TextView, and with a
        // NullPointerException if no view has the id.
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
