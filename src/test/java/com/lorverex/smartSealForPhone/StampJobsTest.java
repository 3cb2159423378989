/*
 * Runs the applicant's stamping flows end to end: the approved list and detail, the count-limited
 * and time-limited stamping screens, alarms, photo upload and refusals. One server serves the
 * whole class, so each test uses its own applicant names, and reset clears local state and binds
 * SN before each test. Applications are created and passed through the server by approved, then
 * the app signs in as the applicant and opens the approved list. The tests build the stamping
 * screen from the intent the list or detail started. Results are read from the SealDevice's
 * counters and commands and from the server's status, remaining uses, alarms and records.
 */
package com.lorverex.smartSealForPhone;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.example.localalbum.common.LocalImageHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.lorverex.smartSealForPhone.activity.StampActivity;
import com.lorverex.smartSealForPhone.activity.StampDetailActivity;
import com.lorverex.smartSealForPhone.activity.StampTimeLimitActivity;
import com.lorverex.smartSealForPhone.constants.GlobalData;
import com.lorverex.smartSealForPhone.db.DbControl;
import com.lorverex.smartSealForPhone.fragment.StampCountLimitFragment;
import com.lorverex.smartSealForPhone.service.BluetoothLeService;
import com.lorverex.smartSealForPhone.service.UploadImageService;
import com.lorverex.smartSealForPhone.utils.MD5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.test.platform.app.InstrumentationRegistry;
import in.srain.cube.views.ptr.PtrFrameLayout;
import stubs.device.SealDevice;
import stubs.host.Host;

import static com.lorverex.smartSealForPhone.JobSteps.call;
import static com.lorverex.smartSealForPhone.JobSteps.stored;
import static com.lorverex.smartSealForPhone.JobSteps.toast;
import static com.lorverex.smartSealForPhone.JobSteps.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stamping from the applicant's start: approved list and detail, both stamping screens with the seal stand-in, alarms, photos, warnings. */
@RunWith(RobolectricTestRunner.class)
public class StampJobsTest {
    /**
     * The serial the server binds; it differs from the device's own serial, which the first test
     * checks on the screen.
     */
    private static final String SN = "SS2024000001";
    /**
     * Set by each test or by countScreen, and read by the stamp helper.
     */
    private SealDevice device;

    @BeforeClass
    public static void server() {
        // Started once per class, unlike DeviceJobsTest, so applications from earlier tests stay
        // on the server.
        Host.startServer();
    }

    @Before
    public void reset() throws Exception {
        // Nulls the private static dbControl field by reflection, dropping the instance held from
        // the previous test.
        Field db = DbControl.class.getDeclaredField("dbControl");
        db.setAccessible(true);
        db.set(null, null);
        LocalImageHelper.getInstance().release();
        // "0" lets stamping go ahead; noFixOrAFailedSelfCheckSendsNothing sets "1" to make it
        // refuse.
        GlobalData.selfCheckStatus = "0";
        // Rebinds every time because a test unbinds the serial.
        Host.server.bindDevice(SN);
    }

    @After
    public void unlink() {
        BluetoothLeService.disconnect();
        Host.idle();
    }

    @Test
    public void stampButtonAsksTheServerThenOpensTheScreenOfTheKind() {
        // times 2 makes a count-limited application and 0 a time-limited one.
        String count = approved("路由限次", 2);
        approved("路由限时", 0);
        device = SealDevice.fromSeed().install();
        // Unbound, the first tap must give the not-bound toast and start nothing.
        Host.server.unbindDevice(SN);
        Activity list = list();
        tapRow(list, "路由限次", R.id.tv_stamp_list_stamp);
        assertTrue(Host.waitUntil(() -> "设备未绑定，请先连接设备".equals(toast())));
        assertNull(shadowOf(list).peekNextStartedActivity());
        Host.server.bindDevice(SN);
        tapRow(list, "路由限时", R.id.tv_stamp_list_stamp);
        Intent time = started(list, StampTimeLimitActivity.class);
        // The time-limited screen gets the application's end time as an extra.
        assertNotNull(time.getStringExtra("sealApplyEndTime"));

        //设备状态的回复到达前列表已刷新,新申请排在最前:打开的仍是所点的那条
        approved("路由新增", 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((PtrFrameLayout) list.findViewById(R.id.ptr_stamp_list)).autoRefresh();
        sleep();
        // The row is found by name, not position, so the shift does not change which application
        // is tapped.
        row(list.findViewById(R.id.rv_stamp_list), "路由限次").findViewById(R.id.tv_stamp_list_stamp).performClick();
        sleep();
        // The started screen must carry the tapped application's id, not the one now first in the
        // list.
        assertEquals(count, started(list, StampActivity.class).getStringExtra("sealApplyId"));

        // id 0 clicks the row itself, which opens the detail.
        tapRow(list, "路由限次", 0);
        Activity detail = Host.follow(list);
        assertTrue(detail instanceof StampDetailActivity);
        View start = detail.findViewById(R.id.tv_stamp_detail_start_stamp);
        assertTrue(Host.waitUntil(() -> start.isShown() && Host.texts(detail).contains("路由限次")));
        start.performClick();
        StampActivity s = Robolectric.buildActivity(StampActivity.class, started(detail, StampActivity.class)).setup().get();
        // A count-limited application must put StampCountLimitFragment in the base container.
        assertTrue(s.getSupportFragmentManager().findFragmentById(R.id.rl_stamp_base) instanceof StampCountLimitFragment);
        assertEquals("5C:F8:21:00:00:01 SEAL00000000001", s.macAddress + " " + s.sn);
        connected(s);
    }

    @Test
    public void timeLimitedConnectsStampsKeepsAnAnomalyStopsAndUploadsItOnLeaving() {
        String id = approved("限时用印", 0);
        // The device reports 3 as its stamp result, which later comes back as the alarm's message.
        device = SealDevice.fromSeed().install().setStampResult(3);
        Activity list = list();
        tapRow(list, "限时用印", R.id.tv_stamp_list_stamp);
        ActivityController<StampTimeLimitActivity> c = Robolectric.buildActivity(StampTimeLimitActivity.class,
                started(list, StampTimeLimitActivity.class)).setup();
        StampTimeLimitActivity s = c.get();
        assertTrue(Host.waitUntil(() -> "正在连接蓝牙".equals(progress())));
        connected(s);
        // A location fix is needed before a tap stamps; without one the app refuses (see
        // noFixOrAFailedSelfCheckSendsNothing).
        fix();
        tap(s);
        assertTrue(Host.waitUntil(() -> device.getStampCount() == 1 && "用印异常".equals(toast())));
        // The anomaly is kept as one local warning row.
        assertEquals(1, DbControl.getInstance().selectWarningData().size());
        View stop = s.findViewById(R.id.iv_stamp_stop_stamp);
        assertEquals(View.VISIBLE, stop.getVisibility());
        stop.performClick();
        ok();
        assertTrue(Host.waitUntil(s::isFinishing));
        // Stopping leaves the application in status "5" on the server.
        assertEquals("5", Host.server.applicationStatus(id));
        // Destroying the screen sends the kept warning, after which the local warning table must
        // empty.
        c.destroy();
        assertTrue(Host.waitUntil(() -> DbControl.getInstance().selectWarningData().isEmpty()));
        Map<String, Object> warn = last(Host.server.alarms());
        // The last alarm must name the application and carry the device's result 3.
        assertEquals("equipAlarm " + id + " 3", warn.get("kind") + " " + warn.get("processId") + " " + warn.get("alarmMsg"));
    }

    @Test
    public void timeLimitedSaysSoWhenTheSealIsNotFoundAndSendsNothing() {
        approved("找不到印章", 0);
        // The MAC and serial differ from the seed's, so the screen never finds the seal it looks
        // for.
        device = new SealDevice("5C:F8:21:00:00:09", "SEAL00000000009").install();
        Activity list = list();
        tapRow(list, "找不到印章", R.id.tv_stamp_list_stamp);
        StampTimeLimitActivity s = Robolectric.buildActivity(StampTimeLimitActivity.class,
                started(list, StampTimeLimitActivity.class)).setup().get();
        assertTrue(Host.waitUntil(() -> "正在连接蓝牙".equals(progress())));
        // Advances the main looper 16 seconds so the connection attempt gives up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals("连接设备失败", toast());
        assertFalse(s.mProcessDialog.isShowing());
        tap(s);
        assertEquals("蓝牙未连接，请先连接蓝牙", dialogText(R.id.tv_select_dialog_msg));
        // Nothing at all may have been sent to the device.
        assertTrue(device.getCommands().isEmpty());
    }

    @Test
    public void countLimitedCountsDownToZeroThenQueuesAPhotoPerStamp() {
        String id = approved("限次用完", 2);
        StampActivity s = countScreen("限次用完");
        TextView times = s.findViewById(R.id.tv_stamp_times_times);
        // The count starts at the two uses applied for.
        assertEquals("可申请授权: 2 次", times.getText().toString());
        fix();
        stamp(s, "可申请授权: 1 次");
        assertEquals("盖章结果已上报", toast());
        stamp(s, "可申请授权: 0 次");
        // After the last use the stop button is hidden.
        assertEquals(View.GONE, s.findViewById(R.id.iv_stamp_stop_stamp).getVisibility());
        // Exit leads to the photo step.
        tap(s, R.id.tv_stamp_times_exit);

        // Registers Media under the "media" authority, so the album's queries return pictures 2
        // and 1.
        Robolectric.setupContentProvider(JobSteps.Media.class, "media");
        RecyclerView strip = s.findViewById(R.id.isv_stamp_upload);
        // Taps the strip's last item, which must open the album.
        strip.findViewHolderForAdapterPosition(strip.getAdapter().getItemCount() - 1).itemView.performClick();
        Activity album = Host.follow(s);
        RecyclerView rv = album.findViewById(R.id.rv_local_album);
        // Selects the album's first two entries, one per stamp.
        for (int i = 0; i < 2; i++) rv.findViewHolderForAdapterPosition(i).itemView.performClick();
        tap(album, R.id.tv_local_album_confirm);
        Host.returnResult(album, s);
        tap(s, R.id.tv_stamp_upload_picture);
        ok();
        assertTrue(s.isFinishing());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric does not run a started service, so UploadImageService is built from the
        // recorded intent and its start command run by hand.
        Robolectric.buildService(UploadImageService.class, service).create().startCommand(0, 1);
        // The local upload queue must empty.
        assertTrue(Host.waitUntil(() -> DbControl.getInstance().selectAll().isEmpty()));

        // The auditor reads the records: two, one per stamp, each in status "2".
        JsonArray records = call(token("auditor", "auditor123"), "/api/v1/sealCheck/sealRecords/" + id).getAsJsonArray("rows");
        assertEquals(2, records.size());
        Set<String> photos = new HashSet<>();
        for (JsonElement r : records) {
            assertEquals("2", r.getAsJsonObject().get("status").getAsString());
            photos.add(stored(r.getAsJsonObject().get("sealRecordsPicPath").getAsString()));
        }
        // The stored sizes must be 40x30 and 80x60, pictures 1 and 2, one on each record.
        assertEquals(Set.of("40x30", "80x60"), photos);
        assertEquals("5", Host.server.applicationStatus(id));
    }

    @Test
    public void unlockErrorRollsBackAndEarlierStampsStillGetTheirPhotoStep() {
        // Three uses, so after one stamp the count shows 2.
        String id = approved("回滚用印", 3);
        StampActivity s = countScreen("回滚用印");
        fix();
        stamp(s, "可申请授权: 2 次");
        // to the photo step and back: the rebuilt screen handles each reply once
        tap(s, R.id.tv_stamp_times_exit);
        // The photo step is shown, and back returns to the stamping view.
        assertNotNull(s.findViewById(R.id.tv_stamp_upload_picture));
        s.onBackPressed();
        Host.idle();
        // Makes the device report an unlock error for the next tap.
        device.setOpenStatus(1);
        tap(s);
        TextView times = s.findViewById(R.id.tv_stamp_times_times);
        // The error must restore the count, so it still reads 2.
        assertTrue(Host.waitUntil(() -> "开锁错误".equals(toast()) && "可申请授权: 2 次".equals(times.getText().toString())));
        // The server's remaining uses are rolled back to 2 as well.
        assertEquals(2, Host.server.remainTimes(id));
        // 0x07 went out twice: once for the good stamp and once for the failed one.
        assertEquals(2, Collections.frequency(device.getCommandCodes(), 0x07));

        // the application ends elsewhere: the refused authority keeps the photo step of the first stamp
        call(token("user", "user123"), "/api/v1/seal/suspend", "sealApplyId", id);
        // With the application ended, the tap must be refused with the not-usable toast.
        tap(s);
        assertTrue(Host.waitUntil(() -> "该申请不在可用印状态".equals(toast())));
        // A full back key press must not leave the screen while the first stamp's photo step is
        // pending.
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.idle();
        assertFalse(s.isFinishing());
        // Only the break button and its confirmation finish the screen.
        tap(s, R.id.tv_stamp_break);
        ok();
        assertTrue(s.isFinishing());
    }

    @Test
    public void alarmIsSentThenClearedAndTheStampGoesOn() {
        String id = approved("告警用印", 2);
        // Ten minutes ago, rounded down to a whole second, so the check below can compare getTime
        // exactly.
        Date start = new Date(System.currentTimeMillis() / 1000 * 1000 - 600000);
        StampActivity s = countScreen("告警用印");
        // The alarm spans five minutes, 300000 ms from start.
        device.setAlarm(start, new Date(start.getTime() + 300000));
        fix();
        stamp(s, "可申请授权: 1 次");
        // The alarm is cleared, the stamp still goes through and one use remains on the server.
        assertFalse(device.hasAlarm());
        assertEquals(1, device.getStampCount());
        Map<String, Object> alarm = last(Host.server.alarms());
        // The last alarm must carry the device's serial and the alarm's exact start.
        assertEquals("equipAlarmOvertime SEAL00000000001 " + start.getTime(),
                alarm.get("kind") + " " + alarm.get("ascSn") + " " + alarm.get("alarmTimeStart"));
        assertEquals(1, Host.server.remainTimes(id));
    }

    @Test
    public void noFixOrAFailedSelfCheckSendsNothing() {
        String id = approved("无定位", 2);
        StampActivity s = countScreen("无定位");
        // Without a fix the tap must give the location-failed toast.
        tap(s);
        assertTrue(Host.waitUntil(() -> "获取定位信息失败\n请重新操作或重启章务通".equals(toast())));
        fix();
        // With a fix but self-check status "1", the tap must give the device-fault toast.
        GlobalData.selfCheckStatus = "1";
        tap(s);
        assertEquals("设备异常，请联系管理员", toast());
        // Neither refusal used anything: two uses remain and 0x07 was never sent.
        assertEquals(2, Host.server.remainTimes(id));
        assertFalse(device.getCommandCodes().contains(0x07));
    }

    // ------------------------------------------------------------------ the applicant's steps

    private static Activity list() {
        // Signs in as the applicant, then opens the approved list from the main screen.
        Activity main = Host.signIn("demo", "user", "user123");
        Activity list = Host.follow(tap(main, R.id.tv_seal_manage_stamp_list));
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);//hidden under the list, as on a phone
        return list;
    }

    /** Taps a view of the approved list's row with this applicant's name (id 0: the row). */
    private static void tapRow(Activity list, String name, int id) {
        RecyclerView rv = list.findViewById(R.id.rv_stamp_list);
        // Waits until the row is bound, then looks it up again, since the lambda cannot hand the
        // view back.
        assertTrue(Host.waitUntil(() -> row(rv, name) != null));
        View row = row(rv, name);
        (id == 0 ? row : row.findViewById(id)).performClick();
    }

    private static View row(RecyclerView rv, String name) {
        // Only rows attached to the RecyclerView are searched, so a row scrolled out of view gives
        // null.
        for (int i = 0; i < rv.getChildCount(); i++)
            if (name.equals(((TextView) rv.getChildAt(i).findViewById(R.id.tv_stamp_list_name)).getText().toString()))
                return rv.getChildAt(i);
        return null;
    }

    private static Intent started(Activity from, Class<?> type) {
        // Waits for a start and consumes it, so the next call needs a new start.
        assertTrue(Host.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The count-limited screen of this row, connected to the seed's seal. */
    private StampActivity countScreen(String name) {
        device = SealDevice.fromSeed().install();
        Activity list = list();
        tapRow(list, name, R.id.tv_stamp_list_stamp);
        StampActivity s = Robolectric.buildActivity(StampActivity.class, started(list, StampActivity.class)).setup().get();
        connected(s);
        return s;
    }

    /** Progress shown until the handshake is done. */
    private static void connected(Activity s) {
        // Connected means the app's flag is set and the latest dialog, the connecting progress, is
        // hidden; this throws if no dialog was ever shown.
        assertTrue(Host.waitUntil(() -> GlobalData.isConnect && !ShadowDialog.getLatestDialog().isShowing()));
    }

    private static void tap(Activity s) {
        tap(s, R.id.iv_stamp_times_stamp);
    }

    private static Activity tap(Activity a, int id) {
        a.findViewById(id).performClick();
        Host.idle();
        return a;
    }

    /** One tap that stamps: the count on the screen after the result. */
    private void stamp(Activity s, String times) {
        // The device's count before the tap, so the wait can require exactly one more stamp.
        int n = device.getStampCount();
        tap(s);
        TextView tv = s.findViewById(R.id.tv_stamp_times_times);
        // All three must hold together: one more stamp, the expected count text and the reported
        // toast.
        assertTrue(Host.waitUntil(() -> device.getStampCount() == n + 1 && times.equals(tv.getText().toString())
                && "盖章结果已上报".equals(toast())));
    }

    private static void fix() {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(30.5);
        l.setLongitude(114.3);
        // The fix is stamped with the current time so it is not stale.
        l.setTime(System.currentTimeMillis());
        // The location is fed through the shadow LocationManager, and idling delivers it to
        // listeners.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        Host.idle();
    }

    private static void ok() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_dialog_ok).performClick();
        Host.idle();
    }

    private static String dialogText(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Throws a NullPointerException when no dialog has been shown or it lacks this view.
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static String progress() {
        Dialog d = ShadowDialog.getLatestDialog();
        // null while no dialog is showing.
        return d != null && d.isShowing() ? dialogText(R.id.tv_process_dialog_title) : null;
    }

    /** Lets the server's replies arrive on the main looper's queue, not yet handled. */
    private static void sleep() {
        try {
            // A real wait: replies from the server's thread are queued on the main looper but not
            // run until something idles it.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static <T> T last(List<T> list) {
        // Throws an IndexOutOfBoundsException on an empty list.
        return list.get(list.size() - 1);
    }

    // ------------------------------------------------------------------ the applicant's and auditor's other steps, through the server

    /** An application made by the applicant and passed by the auditor; times 0: time-limited, from an hour ago to in an hour. */
    private static String approved(String name, int times) {
        long now = System.currentTimeMillis();
        // times above 0 gives COUNT_LIMIT, otherwise TIME_LIMIT; the real window runs from now −
        // 3600000 to now + 3600000, one hour each side.
        String id = call(token("user", "user123"), "/api/v1/seal/apply", "applyType", times > 0 ? "COUNT_LIMIT" : "TIME_LIMIT",
                "applicantUserName", name, "phone", "13800000001", "applyTimes", String.valueOf(times), "applyDate", String.valueOf(now),
                "applyStartTimeReal", String.valueOf(now - 3600000), "applyEndTimeReal", String.valueOf(now + 3600000),
                "sealRegId", "1", "applyReasonTypeId", "1", "applyReason", "合同盖章").get("sealApplyId").getAsString();
        // The auditor's first check with status "1" passes the application, so it shows in the
        // applicant's approved list.
        call(token("auditor", "auditor123"), "/api/v1/sealCheck/firstCheck", "sealApplyId", id, "status", "1");
        return id;
    }
}
