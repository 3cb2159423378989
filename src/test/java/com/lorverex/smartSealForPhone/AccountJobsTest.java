/*
 * End-to-end Robolectric tests of the account screens against a test server obtained from freshApp
 * before each test. They cover the tenant code, the update dialog, login checks and routing by
 * role, the first-login password change, the remembered password, the help and register links, the
 * main tabs, the person centre, user management and settings. Each test reaches its screens
 * through openLogin, which enters the demo tenant code before any login, and tabs, which signs in
 * and builds MainTabsActivity from the intent the login screen started. The Host helpers launch
 * activities, follow the next started screen, wait for asynchronous work and hand results back.
 * Assertions read toasts, view text, saved preferences and started intents.
 */
package com.lorverex.smartSealForPhone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.activity.AuditorMainActivity;
import com.lorverex.smartSealForPhone.activity.BluetoothListActivity;
import com.lorverex.smartSealForPhone.activity.InstructionActivity;
import com.lorverex.smartSealForPhone.activity.LoginActivity;
import com.lorverex.smartSealForPhone.activity.MainTabsActivity;
import com.lorverex.smartSealForPhone.activity.ModifySelfPassActivity;
import com.lorverex.smartSealForPhone.activity.PhoneNumberCheckActivity;
import com.lorverex.smartSealForPhone.activity.RegisterActivity;
import com.lorverex.smartSealForPhone.activity.ResetUserPasswordActivity;
import com.lorverex.smartSealForPhone.activity.SetServerIpActivity;
import com.lorverex.smartSealForPhone.activity.UserDetailActivity;
import com.lorverex.smartSealForPhone.activity.UserProtocolActivity;
import com.lorverex.smartSealForPhone.constants.GlobalData;
import com.lorverex.smartSealForPhone.fragment.PersonCenterFragment;
import com.lorverex.smartSealForPhone.fragment.SettingFragment;
import com.lorverex.smartSealForPhone.fragment.UserManageFragment;
import com.lorverex.smartSealForPhone.service.BluetoothLeService;
import com.lorverex.smartSealForPhone.utils.SPUtil;
import com.lorverex.smartSealForPhone.view.MainTabsViewPager;
import com.lorverex.smartSealForPhone.view.VersionDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubs.host.Host;
import stubs.server.SealServer;

import static com.lorverex.smartSealForPhone.JobSteps.stoppedService;
import static com.lorverex.smartSealForPhone.JobSteps.toast;
import static com.lorverex.smartSealForPhone.JobSteps.freshApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs: tenant code, app update, login and routing, links, main tabs, person, users and settings tabs. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Field ids in the order fill types the values: old password, new password, repeat.
     */
    private static final int[] PASS = {R.id.set_pass_old, R.id.set_pass_new, R.id.set_pass_repeat};
    /**
     * New password and its repeat, in the order fill types them.
     */
    private static final int[] RESET = {R.id.reset_user_pass, R.id.reset_user_passR};
    /**
     * Server for the current test, used to change its data (latest version, bound device) and to
     * read back values such as its URL and the last phone code sent.
     */
    private SealServer server;

    @Before
    public void setUp() {
        server = freshApp();
    }

    @Test
    public void tenantCode() {
        // Permissions are granted before the launch so the login screen goes straight on to the
        // tenant step.
        Host.grantPermissions();
        LoginActivity login = Host.launch(LoginActivity.class);
        Activity tenant = Host.follow(login);
        assertTrue(tenant instanceof SetServerIpActivity);
        // An empty code is refused with a toast and the tenant screen stays open for another try.
        tenant.findViewById(R.id.tv_set_server_sure).performClick();
        assertEquals("租户号不能为空", toast());
        assertFalse(tenant.isFinishing());

        // An unknown code is rejected only after the server answers, hence the wait on the toast.
        enterTenant(login, tenant, "nope");
        assertTrue(Host.waitUntil(() -> "租户号不存在".equals(toast())));
        // After the failure the login screen asks again, so a new tenant screen is followed.
        tenant = Host.follow(login);
        assertTrue(tenant instanceof SetServerIpActivity);
        enterTenant(login, tenant, "demo");
        // A known code makes the login screen load and show that tenant's title.
        assertTrue(Host.waitUntil(() -> "示例单位用印管理".equals(text(login.findViewById(R.id.login_tv_title)))));
        // The login image is kept at a local path ending in /files/appImageLogin.png.
        assertTrue(GlobalData.appImageLogin.endsWith("/files/appImageLogin.png"));

        login.findViewById(R.id.login_tv_editip).performClick();
        // The edit link on the login screen reopens the tenant screen.
        assertEquals(SetServerIpActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appUpdateDialog() {
        // The server now reports 1.1.0 against the app's 1.0.0, so the login screen shows the
        // update dialog.
        server.setLatestAppVersion("1.1.0");
        openLogin();
        VersionDialog dialog = versionDialog();
        assertEquals("当前版本：1.0.0", text(dialog.findViewById(R.id.tv_version_dialog_current)));
        assertEquals("最新版本：1.1.0", text(dialog.findViewById(R.id.tv_version_dialog_new)));
        assertEquals("1.修复已知问题", text(dialog.findViewById(R.id.tv_version_dialog_content)));
        // Cancel only closes the dialog; the next launch asks again.
        dialog.findViewById(R.id.tv_version_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());

        //再次启动,点立即更新:打开下载地址
        LoginActivity login = Host.launch(LoginActivity.class);
        dialog = versionDialog();
        dialog.findViewById(R.id.tv_version_dialog_update).performClick();
        // Update starts an ACTION_VIEW intent whose URL is built from the server address and the
        // new version, then closes the dialog.
        Intent open = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(server.url() + "/app/app-1.1.0.apk", open.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loginErrors() {
        LoginActivity login = openLogin();
        // The username is checked before the password, and both checks happen locally with an
        // immediate toast.
        logIn(login, "", "user123");
        assertEquals("请输入用户名", toast());
        logIn(login, "user", "");
        assertEquals("请输入密码", toast());
        logIn(login, "user", "wrong1");
        // A wrong password is only known after the server replies, so the test waits for the
        // toast.
        assertTrue(Host.waitUntil(() -> "用户名或密码错误".equals(toast())));
        // No failed attempt may start another screen.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginRoutesByRole() {
        // Each assertRoute runs a fresh openLogin and login, so the routes do not depend on one
        // another.
        assertRoute(MainTabsActivity.class, "user", "user123");
        assertEquals("1", SPUtil.getString("user_id"));
        // With no device bound, an operator is sent to the Bluetooth device list.
        assertRoute(BluetoothListActivity.class, "operator", "operator123");
        assertRoute(AuditorMainActivity.class, "auditor", "auditor123");
        // Once a device is bound on the server, the same operator goes to the main tabs.
        server.bindDevice("SS2024000001");
        assertRoute(MainTabsActivity.class, "operator", "operator123");
    }

    @Test
    public void firstLoginChangesPasswordThenContinues() {
        LoginActivity login = openLogin();
        logIn(login, "newuser", "newuser123");
        // started waits until login has launched its next screen, and follow then opens it.
        Activity modify = Host.follow(started(login));
        assertTrue(modify instanceof ModifySelfPassActivity);
        assertTrue(Host.texts(modify).contains("初次登陆,请修改密码"));
        // New and repeat passwords differ, so a local toast appears and nothing is sent.
        fill(modify, R.id.set_pass_sure, PASS, "newuser123", "newuser456", "newuser457");
        assertEquals("两次输入的密码不一致", toast());
        fill(modify, R.id.set_pass_sure, PASS, "newuser123", "newuser456", "newuser456");
        assertTrue(Host.waitUntil(modify::isFinishing));
        // Handing the result back to login makes it continue to the main tabs, as on a normal
        // login.
        Host.returnResult(modify, login);
        assertEquals(MainTabsActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        //新密码生效,不再要求修改
        assertRoute(MainTabsActivity.class, "newuser", "newuser456");
    }

    @Test
    public void rememberPassword() {
        LoginActivity login = openLogin();
        // Remember is switched on before logging in, so the credentials are saved on success.
        login.findViewById(R.id.login_iv_remember).performClick();
        logIn(login, "user", "user123");
        // Waiting for the next screen makes sure the login, and the saving with it, has finished.
        started(login);
        //密码只以密文保存
        assertFalse(SPUtil.getString("user_psw").isEmpty() || SPUtil.getString("user_psw").contains("user123"));
        // A new launch fills the username and the decrypted password and shows remember as
        // selected.
        LoginActivity again = Host.launch(LoginActivity.class);
        assertEquals("user", text(again.findViewById(R.id.login_et_username)));
        assertEquals("user123", text(again.findViewById(R.id.login_et_psw)));
        assertTrue(again.findViewById(R.id.login_iv_remember).isSelected());
    }

    @Test
    public void helpAndRegisterLinks() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.iv_use_helper).performClick();
        Activity help = Host.follow(login);
        assertTrue(help instanceof InstructionActivity);
        // The instructions page loads a bundled asset rather than a server page.
        assertEquals("file:///android_asset/instruction.html",
                shadowOf((WebView) help.findViewById(R.id.wv_instruction)).getLastLoadedUrl());

        login.findViewById(R.id.regist_textview).performClick();
        Activity register = Host.follow(login);
        assertTrue(register instanceof RegisterActivity);
        // The register screen shows the tenant code entered earlier in openLogin.
        assertTrue(Host.texts(register).contains("租户号：demo"));
        ((EditText) register.findViewById(R.id.et_register_sn)).setText("SS2024000002");
        register.findViewById(R.id.tv_register_sure).performClick();
        assertTrue(Host.waitUntil(() -> "设备注册成功".equals(text(register.findViewById(R.id.tv_register_result)))));
        // Registering the same serial a second time is refused by the server.
        register.findViewById(R.id.tv_register_sure).performClick();
        assertTrue(Host.waitUntil(() -> "设备已被注册".equals(text(register.findViewById(R.id.tv_register_result)))));
    }

    @Test
    public void mainTabs() {
        MainTabsActivity tabs = tabs("user", "user123").get();
        MainTabsViewPager pager = tabs.findViewById(R.id.vp_main_container);
        // A plain user gets three pages.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, tabs.findViewById(R.id.tabs_guide1).getVisibility());
        assertEquals(View.GONE, tabs.findViewById(R.id.tabs_guide3).getVisibility());
        View badge = tabs.findViewById(R.id.bl_tabs_guide4);
        // The badge appears asynchronously and is detected by looking for red pixels.
        assertTrue(Host.waitUntil(() -> redDot(badge)));
        tabs.findViewById(R.id.tabs_guide2).performClick();
        assertEquals(1, pager.getCurrentItem());
        // With guide1 and guide3 hidden, the visible tabs 0, 2 and 4 map to pages 0, 1 and 2, and
        // opening the last one clears the dot.
        tabs.findViewById(R.id.tabs_guide4).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertFalse(redDot(badge));
        tabs.findViewById(R.id.tabs_guide0).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void personCenter() {
        MainTabsActivity tabs = tabs("user", "user123").get();
        View page = fragment(tabs, PersonCenterFragment.class).getView();
        String shown = Host.texts(tabs);
        // Each expected profile value is also the failure message, so a failure names the missing
        // one.
        for (String s : new String[]{"张三", "user", "普通用户", "办公室", "13800000001"}) assertTrue(s, shown.contains(s));

        page.findViewById(R.id.ll_person_center_phone).performClick();
        Activity check = Host.follow(tabs);
        assertTrue(check instanceof PhoneNumberCheckActivity);
        ((EditText) check.findViewById(R.id.et_check_phone_phoneNum)).setText("13900000009");
        check.findViewById(R.id.tv_check_phone_getCode).performClick();
        // The server keeps the last code it sent, and the test reads it back in place of an SMS.
        assertTrue(Host.waitUntil(() -> server.lastPhoneCode() != null));
        ((EditText) check.findViewById(R.id.et_check_phone_checkCode)).setText(server.lastPhoneCode());
        check.findViewById(R.id.tv_check_phone_confirm).performClick();
        assertTrue(Host.waitUntil(check::isFinishing));
        // The result returned to the tabs updates both the page and the saved PHONE preference.
        Host.returnResult(check, tabs);
        assertEquals("13900000009", text(page.findViewById(R.id.tv_person_center_phone)));
        assertEquals("13900000009", SPUtil.getString("PHONE"));

        page.findViewById(R.id.ll_person_center_modify_pass).performClick();
        Activity modify = Host.follow(tabs);
        assertTrue(Host.texts(modify).contains("修改密码"));
        // Changing the password here signs the user out: the tabs finish, user_id is cleared and
        // the login screen is started.
        fill(modify, R.id.set_pass_sure, PASS, "user123", "user456", "user456");
        assertTrue(Host.waitUntil(modify::isFinishing));
        assertTrue(tabs.isFinishing());
        assertEquals("", SPUtil.getString("user_id"));
        assertTrue(Host.follow(modify) instanceof LoginActivity);
        // Only the new password now leads to the main tabs.
        assertRoute(MainTabsActivity.class, "user", "user456");
    }

    @Test
    public void userManage() {
        // With a device bound, an admin gets five pages, including the user list on page 3.
        server.bindDevice("SS2024000001");
        ActivityController<MainTabsActivity> controller = tabs("admin", "admin123");
        MainTabsActivity tabs = controller.get();
        MainTabsViewPager pager = tabs.findViewById(R.id.vp_main_container);
        assertEquals(5, pager.getAdapter().getCount());
        tabs.findViewById(R.id.tabs_guide3).performClick();
        assertEquals(3, pager.getCurrentItem());
        RecyclerView list = fragment(tabs, UserManageFragment.class).getView().findViewById(R.id.rv_user_manage);
        // The list loads asynchronously and must end with five users.
        assertTrue(Host.waitUntil(() -> list.getAdapter().getItemCount() == 5));
        assertTrue(Host.texts(tabs).contains("李四"));

        // Position 1 is the operator's row, whose fields are checked on the detail screen.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity detail = Host.follow(tabs);
        assertTrue(detail instanceof UserDetailActivity);
        String shown = Host.texts(detail);
        for (String s : new String[]{"operator", "李四", "13800000002", "行政部"}) assertTrue(s, shown.contains(s));

        detail.findViewById(R.id.user_info_reset).performClick();
        Activity reset = Host.follow(detail);
        assertTrue(reset instanceof ResetUserPasswordActivity);
        // An empty repeat is refused before any mismatch check.
        fill(reset, R.id.reset_user_sure, RESET, "abc123", "");
        assertEquals("请输入密码", toast());
        fill(reset, R.id.reset_user_sure, RESET, "abc123", "abc124");
        assertEquals("两次密码输入不一致", toast());
        fill(reset, R.id.reset_user_sure, RESET, "abc123", "abc123");
        assertTrue(Host.waitUntil(reset::isFinishing));
        assertEquals("重置密码成功", toast());

        // Delete asks first in an AlertDialog, and only the positive button sends the request.
        detail.findViewById(R.id.user_info_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitUntil(detail::isFinishing));
        assertEquals("删除用户成功", toast());
        //用户在详情页停留片刻(下拉刷新的最短显示时间已过),回到列表时刷新
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Pausing and resuming the tabs triggers the reload that drops the deleted user.
        controller.pause().resume();
        assertTrue(Host.waitUntil(() -> list.getAdapter().getItemCount() == 4));
        assertFalse(Host.texts(tabs).contains("李四"));
    }

    @Test
    public void settings() {
        MainTabsActivity tabs = tabs("user", "user123").get();
        tabs.findViewById(R.id.tabs_guide4).performClick();
        View page = fragment(tabs, SettingFragment.class).getView();
        page.findViewById(R.id.ll_setting_user_protocol).performClick();
        Activity protocol = Host.follow(tabs);
        assertTrue(protocol instanceof UserProtocolActivity);
        // The protocol page loads a bundled asset.
        assertEquals("file:///android_asset/wintec_user_protocol.html",
                shadowOf((WebView) protocol.findViewById(R.id.tv_user_protocol_webview)).getLastLoadedUrl());

        // The preference is unset on a fresh app, so the default true is read.
        assertTrue(SPUtil.getBoolean("highQualityUpload", true));
        page.findViewById(R.id.sw_setting_high_quality).performClick();
        assertFalse(SPUtil.getBoolean("highQualityUpload", true));

        // The connection flag is set by hand so that its reset by logout can be seen.
        GlobalData.isConnect = true;
        // Logout finishes every open screen, including the protocol one, clears the flag and
        // token, stops the Bluetooth service and opens login.
        page.findViewById(R.id.tv_setting_logout).performClick();
        assertTrue(tabs.isFinishing());
        assertTrue(protocol.isFinishing());
        assertFalse(GlobalData.isConnect);
        assertEquals(BluetoothLeService.class.getName(), stoppedService());
        assertTrue(Host.follow(tabs) instanceof LoginActivity);
        assertEquals("", SPUtil.getString("token"));
        // Logout does not reset the upload quality choice.
        assertFalse(SPUtil.getBoolean("highQualityUpload", true));
    }

    // ------------------------------------------------------------------ helpers

    /** The launcher with the tenant code demo entered when asked; returns the login screen once its title shows. */
    private static LoginActivity openLogin() {
        Host.grantPermissions();
        LoginActivity login = Host.launch(LoginActivity.class);
        Activity tenant = Host.follow(login);
        // A null screen skips the tenant step, which happens on later calls in a test that already
        // entered the code.
        if (tenant != null) enterTenant(login, tenant, "demo");
        // A non-empty title marks the tenant data as loaded, so login can be used.
        assertTrue(Host.waitUntil(() -> text(login.findViewById(R.id.login_tv_title)).length() > 0));
        return login;
    }

    private static void enterTenant(LoginActivity login, Activity tenant, String code) {
        fill(tenant, R.id.tv_set_server_sure, new int[]{R.id.et_set_server_ip}, code);
        // Passes the tenant screen's result back to login, which then reacts to the entered code.
        Host.returnResult(tenant, login);
    }

    private static void logIn(LoginActivity login, String user, String password) {
        fill(login, R.id.btn_login, new int[]{R.id.login_et_username, R.id.login_et_psw}, user, password);
    }

    /** Types the values into the fields, in order, and taps the button. */
    private static void fill(Activity a, int button, int[] fields, String... values) {
        // Fields and values pair by index; there must be at least as many values as fields, and
        // any extra values are ignored.
        for (int i = 0; i < fields.length; i++) ((EditText) a.findViewById(fields[i])).setText(values[i]);
        a.findViewById(button).performClick();
    }

    /** Waits for the screen the activity starts next and leaves it to be followed. */
    private static Activity started(Activity from) {
        // peek leaves the intent queued, so the caller can still read it with
        // getNextStartedActivity or follow it; the activity is returned for chaining.
        assertTrue(Host.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
        return from;
    }

    private static void assertRoute(Class<?> screen, String user, String password) {
        LoginActivity login = openLogin();
        logIn(login, user, password);
        assertEquals(screen.getName(), shadowOf(started(login)).getNextStartedActivity().getComponent().getClassName());
    }

    /** Signs in and opens the main tabs, keeping the controller to pause and resume it. */
    private static ActivityController<MainTabsActivity> tabs(String user, String password) {
        LoginActivity login = openLogin();
        logIn(login, user, password);
        Intent next = shadowOf(started(login)).getNextStartedActivity();
        assertEquals(MainTabsActivity.class.getName(), next.getComponent().getClassName());
        // setup runs create, start and resume; the controller is kept so that userManage can pause
        // and resume the screen.
        ActivityController<MainTabsActivity> controller = Robolectric.buildActivity(MainTabsActivity.class, next).setup();
        // Runs the work posted while the tabs were set up, before the tests read them.
        Host.idle();
        return controller;
    }

    private static VersionDialog versionDialog() {
        // Requires both the dialog type and that it is showing, because the update dialog appears
        // only after the version reply.
        assertTrue(Host.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof VersionDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        return (VersionDialog) ShadowDialog.getLatestDialog();
    }

    private static <T extends Fragment> T fragment(MainTabsActivity tabs, Class<T> type) {
        // Searches the fragments added to the activity's manager and fails the test with an
        // AssertionError when none matches.
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Whether the tab shows its red dot, as drawn on the screen. */
    private static boolean redDot(View tab) {
        // The view must already be laid out, since createBitmap throws on a zero width or height.
        Bitmap shown = Bitmap.createBitmap(tab.getWidth(), tab.getHeight(), Bitmap.Config.ARGB_8888);
        tab.draw(new Canvas(shown));
        int red = ContextCompat.getColor(tab.getContext(), R.color.red);
        // Only an exact match with the red color counts, so anti-aliased edge pixels are ignored,
        // but any fully red pixel inside the dot is enough.
        for (int x = 0; x < shown.getWidth(); x++)
            for (int y = 0; y < shown.getHeight(); y++) if (shown.getPixel(x, y) == red) return true;
        return false;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

}
