/*
 * Robolectric tests of an applicant's work from sign-in: the seal list with paging and a
 * review-failed filter, new and edited applications, the history and approved-list details,
 * reshoot uploads, the local album and the upload queue. The server starts once for the class, and
 * a device MAC is registered with the admin token. Before each test the database singleton and the
 * album helper are reset and fresh user and auditor tokens are taken. Other people's steps (new
 * applications, audits, stamping) are made by calling the server API directly; the user's steps go
 * through the screens, and results are checked on screen and through the detail call. Uploads run
 * UploadImageService by hand from the intent the app started, and a step ends when the local queue
 * is empty.
 */
package com.lorverex.smartSealForPhone;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.localalbum.common.LocalImageHelper;
import com.google.gson.JsonObject;
import com.lorverex.smartSealForPhone.activity.ApplySealActivity;
import com.lorverex.smartSealForPhone.activity.HistoryDetailsActivity;
import com.lorverex.smartSealForPhone.activity.ReviewDetailsActivity;
import com.lorverex.smartSealForPhone.activity.StampDetailActivity;
import com.lorverex.smartSealForPhone.constants.SPConstants;
import com.lorverex.smartSealForPhone.db.DbControl;
import com.lorverex.smartSealForPhone.service.UploadImageService;
import com.lorverex.smartSealForPhone.utils.SPUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import in.srain.cube.views.ptr.PtrFrameLayout;
import stubs.host.Host;

import static com.lorverex.smartSealForPhone.JobSteps.call;
import static com.lorverex.smartSealForPhone.JobSteps.picture;
import static com.lorverex.smartSealForPhone.JobSteps.stored;
import static com.lorverex.smartSealForPhone.JobSteps.toast;
import static com.lorverex.smartSealForPhone.JobSteps.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Applicant jobs from the app's start: applications, history, approved list, reshoot, album and the upload queue. */
@RunWith(RobolectricTestRunner.class)
public class ApplicantJobsTest {
    /**
     * Tokens used by the static server helpers; they are taken again before each test.
     */
    private static String user, auditor;

    @BeforeClass
    public static void server() {
        Host.startServer();
        // 管理员已连接过设备，操作员登录后直接进入首页
        call(token("admin", "admin123"), "/api/v1/equip/portable/blueTooth/mac", "blueToothMac", "5C:F8:21:00:00:01");
    }

    @Before
    public void reset() throws Exception {
        // The singleton field is cleared by reflection, closing any open instance first, so
        // getInstance opens a new database for each test.
        Field db = DbControl.class.getDeclaredField("dbControl");
        db.setAccessible(true);
        if (db.get(null) != null) DbControl.getInstance().close();
        db.set(null, null);
        LocalImageHelper.getInstance().release();
        LocalImageHelper.getInstance().setTotalSize(0); // 新进程的状态
        Robolectric.setupContentProvider(JobSteps.Media.class, "media");
        user = token("user", "user123");
        auditor = token("auditor", "auditor123");
    }

    @Test
    public void sealManageTabPagesHistoryAndOpensEachEntry() {
        // Twenty-one plus one new applications make at least 22 rows, more than one page of 20.
        for (int i = 0; i < 21; i++) newApply("分页" + i, 1);
        String rejected = newApply("被驳回", 1);
        // The auditor returns this one with status 9, and the list then offers it for editing.
        firstCheck(rejected, "9");
        Activity main = Host.signIn("demo", "user", "user123");
        RecyclerView rv = main.findViewById(R.id.rv_seal_manage);
        // The total comes from the server, which is shared by the whole class, so it can include
        // applications from earlier tests.
        int total = call(user, "/api/v1/sealApply/history?page=0").get("total").getAsInt();
        assertTrue(Host.waitUntil(() -> rv.getAdapter().getItemCount() >= 20));
        rv.scrollToPosition(19);
        // Scrolling to row 19 loads the second page, giving at most 40 rows; with only these 22
        // applications it would be 22.
        assertTrue(Host.waitUntil(() -> rv.getAdapter().getItemCount() == Math.min(total, 40)));
        rv.scrollToPosition(0);
        // Row 0 is the rejected application, the most recent one, and tapping the row opens its
        // history details.
        assertEquals(rejected, opened(main, row(rv, 0), HistoryDetailsActivity.class).getStringExtra("sealApplyId"));
        // For a rejected row the state label acts as a button that opens the form for that
        // application.
        TextView edit = row(rv, 0).findViewById(R.id.tv_history_list_state);
        assertEquals("编辑提交", edit.getText().toString());
        assertEquals(rejected, opened(main, edit, ApplySealActivity.class).getStringExtra("sealApplyId"));

        String failed = reshootAsked(newApply("复审失败", 1));
        tap(main, R.id.tv_seal_manage_review_failed);
        // rowId taps the first row and reads the id it opens, which shows that the filter has
        // loaded.
        assertTrue(Host.waitUntil(() -> rv.getAdapter().getItemCount() > 0 && failed.equals(rowId(main, rv))));
        // The extra defaults to true here, so a missing extra would also fail the check.
        assertFalse(opened(main, row(rv, 0), ReviewDetailsActivity.class).getBooleanExtra("state", true));
    }

    @Test
    public void newApplicationShowsInHistoryWithItsPicturesOnTheServer() {
        Activity main = Host.signIn("demo", "user", "user123");
        FragmentActivity form = Host.follow(tap(main, R.id.tv_seal_manage_apply));
        type(form, R.id.et_apply_seal_stamp_num, "2");
        // An offset of 0 days picks today's date.
        pick(form, R.id.tv_apply_seal_stamp_time, 0);
        // Count and date pass, so the first missing field reported is the seal type.
        assertEquals("请选择用印类型！", submitToast(form));
        choose(form, R.id.ll_apply_seal_choose_seal_type, R.id.list_apply_seal_choose, 0);
        choose(form, R.id.ll_apply_seal_reason, R.id.list_apply_seal_choose, 0);
        type(form, R.id.et_apply_seal_reason, "新申请");
        album(form, R.id.isv_picture, 0, 1);
        // The last strip row is the add tile, so row 1 is the second picture and its viewer shows
        // 2 of 2.
        assertTrue(Host.texts(Host.follow(clicked(row(form.findViewById(R.id.isv_picture), 1)))).contains("查看图片（2/2）"));
        String id = submit(form);
        JsonObject d = detail(id);
        // The new application has status 0 and the first entry of each chosen list.
        assertEquals("0 公章 合同签署 新申请", get(d, "status") + " " + get(d, "sealReg") + " " + get(d, "applyReasonType") + " " + get(d, "applyReason"));
        // Compared as a set because the two uploads may finish in either order.
        assertEquals(Set.of("40x30", "80x60"), Set.of(picSize(d, "docPics", 0), picSize(d, "docPics", 1)));
        RecyclerView rv = main.findViewById(R.id.rv_seal_manage);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // 稍后下拉刷新
        ((PtrFrameLayout) main.findViewById(R.id.ptr_seal_manage)).autoRefresh();
        // A manual pull-to-refresh brings the new application to the top of the list.
        assertTrue(Host.waitUntil(() -> rv.getAdapter().getItemCount() > 0 && id.equals(rowId(main, rv))));
    }

    @Test
    public void operatorAppliesInTimeModeWithACameraPhotoPastTheFormChecks() throws Exception {
        Activity main = Host.signIn("demo", "operator", "operator123");
        FragmentActivity form = Host.follow(tap(main, R.id.tv_seal_manage_apply));
        // Checks run in a fixed order and each submit reports only the first problem: name, phone
        // presence, phone format, count, count at most 50, time, and in time mode the start and
        // end.
        assertEquals("请填入申请人姓名", submitToast(form));
        type(form, R.id.et_apply_seal_name, "李雷");
        assertEquals("请填入手机号", submitToast(form));
        type(form, R.id.et_apply_seal_phone, "123");
        assertEquals("请输入正确的手机号", submitToast(form));
        type(form, R.id.et_apply_seal_phone, "13912345678");
        assertEquals("请填入用印次数", submitToast(form));
        type(form, R.id.et_apply_seal_stamp_num, "51");
        assertEquals("用印次数不能大于50", submitToast(form));
        type(form, R.id.et_apply_seal_stamp_num, "2");
        assertEquals("请选择用印时间", submitToast(form));
        // Time-limit mode needs a start and an end date in place of a single date.
        tap(form, R.id.tv_apply_seal_seal_mode_limit_time);
        assertEquals("请选择用印起始时间", submitToast(form));
        // The start is tomorrow and the end the day after.
        pick(form, R.id.tv_apply_seal_stamp_start_time, 1);
        assertEquals("请选择用印结束时间", submitToast(form));
        pick(form, R.id.tv_apply_seal_stamp_end_time, 2);
        assertEquals("请选择文件图片！", submitToast(form));
        tap(form, R.id.iv_apply_seal_add_user_pic);
        // The camera choice starts an intent whose EXTRA_OUTPUT URI names the file the photo must
        // be written to.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
        Intent camera = shadowOf(form).getNextStartedActivity();
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // substring(10) drops the first ten characters of the URI path to get a path under
        // external storage, where picture 1 is copied as the taken photo.
        java.nio.file.Files.copy(picture(1).toPath(), new File(Environment.getExternalStorageDirectory(), shot.getPath().substring(10)).toPath());
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        ImageView photo = form.findViewById(R.id.iv_apply_seal_add_user_pic);
        // The camera photo, 40 px wide, becomes the applicant's picture.
        assertEquals(40, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        tap(form, R.id.iv_apply_seal_add_user_pic);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_gallery).performClick();
        // A gallery pick of media item 2 replaces it with the 80 px wide picture.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/2")));
        assertEquals(80, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        //图库里已不存在的图片:头像不变
        tap(form, R.id.iv_apply_seal_add_user_pic);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_gallery).performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/9")));
        assertEquals(80, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        // Document pictures are still missing, so they are added before the reason check is
        // reached.
        album(form, R.id.isv_picture, 1);
        assertEquals("请选择用印理由！", submitToast(form));
        choose(form, R.id.ll_apply_seal_reason, R.id.list_apply_seal_choose, 1);
        JsonObject d = detail(submit(form));
        assertEquals("TIME_LIMIT李雷证明材料", get(d, "applyType") + get(d, "applicantUserName") + get(d, "applyReasonType"));
        // The stored avatar is the gallery picture, the last one accepted.
        assertEquals("80x60", picSize(d, "applicantUserAvatar", 0));
        // A new form is filled with the applicant's name and phone from the last submission.
        Activity again = Host.follow(tap(main, R.id.tv_seal_manage_apply));
        assertEquals("李雷", ((EditText) again.findViewById(R.id.et_apply_seal_name)).getText().toString());
        assertEquals("13912345678", ((EditText) again.findViewById(R.id.et_apply_seal_phone)).getText().toString());
    }

    @Test
    public void rejectedApplicationIsEditedAndSubmittedAgain() {
        // Two uses are requested and two pictures are uploaded through the queue before the
        // auditor returns it.
        String id = newApply("待修改", 2);
        queueUpload(id, 1, 2);
        firstCheck(id, "9");
        Activity main = Host.signIn("demo", "user", "user123");
        RecyclerView rv = main.findViewById(R.id.rv_seal_manage);
        assertTrue(Host.waitUntil(() -> rv.getAdapter().getItemCount() > 0 && id.equals(rowId(main, rv))));
        FragmentActivity form = Host.follow(tap(row(rv, 0), R.id.tv_history_list_state));
        EditText reason = form.findViewById(R.id.et_apply_seal_reason);
        assertTrue(Host.waitUntil(() -> "待修改".equals(reason.getText().toString())));
        assertEquals("2", ((EditText) form.findViewById(R.id.et_apply_seal_stamp_num)).getText().toString());
        RecyclerView strip = form.findViewById(R.id.isv_picture);
        // Two pictures plus the add tile.
        assertEquals(3, strip.getAdapter().getItemCount());
        // A long press and the positive button delete the picture on the server as well as in the
        // strip.
        row(strip, 0).performLongClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitUntil(() -> get(detail(id), "docPics").split(",").length == 1));
        assertTrue(Host.waitUntil(() -> strip.getAdapter().getItemCount() == 2));
        reason.setText("已修改");
        album(form, R.id.isv_picture, 0);
        // Resubmitting keeps the same id instead of making a new application.
        assertEquals(id, submit(form));
        assertEquals("80x60", picSize(detail(id), "docPics", 1));
        // The edited application goes back to status 0, like a new one.
        assertEquals("0", Host.server.applicationStatus(id));
        assertEquals("已修改", get(detail(id), "applyReason"));
    }

    @Test
    public void historyDetailShowsRecordsAndAvatar() {
        String id = newApply("用章完成", 1);
        // Approved with status 1 and stamped once, so the detail has audit and stamping records.
        firstCheck(id, "1");
        stamp(id);
        Activity main = Host.signIn("demo", "user", "user123");
        RecyclerView rv = main.findViewById(R.id.rv_seal_manage);
        assertTrue(Host.waitUntil(() -> rv.getAdapter().getItemCount() > 0));
        Activity detail = Host.follow(clicked(row(rv, 0)));
        assertTrue(Host.waitUntil(() -> Host.texts(detail).contains("用章完成")));
        // Each tapped section opens its own screen: approvals, stamping users, and the pictures.
        assertTrue(Host.texts(Host.follow(tap(detail, R.id.tv_history_detail_approval_history))).contains("审批人：赵六"));
        assertTrue(Host.texts(Host.follow(tap(detail, R.id.tv_history_detail_title_user_and_time))).contains("用印人：张三"));
        assertTrue(Host.texts(Host.follow(tap(detail, R.id.user_scroll_view))).contains("查看图片（1/1）"));
    }

    @Test
    public void approvedListPagesSearchesOpensDetailAndEndsEarly() {
        // Twenty-one approved applications, each for three uses; newest is the last one created.
        for (int i = 0; i < 21; i++) firstCheck(newApply("已批准" + i, 3), "1");
        String newest = last();
        Activity main = Host.signIn("demo", "user", "user123");
        Activity list = Host.follow(tap(main, R.id.tv_seal_manage_stamp_list));
        RecyclerView rv = list.findViewById(R.id.rv_stamp_list);
        int total = call(user, "/api/v1/sealApply/checkedList?page=0").get("total").getAsInt();
        assertTrue(Host.waitUntil(() -> rv.getAdapter().getItemCount() >= 20));
        rv.scrollToPosition(19);
        // The second page brings the list to the server's total.
        assertTrue(Host.waitUntil(() -> rv.getAdapter().getItemCount() == total));
        rv.scrollToPosition(0);
        Activity detail = Host.follow(clicked(row(rv, 0)));
        assertEquals(newest, detail.getIntent().getStringExtra("sealApplyId"));
        assertTrue(Host.waitUntil(() -> Host.texts(detail).contains("已批准20")));

        // The stop button and its confirmation set the server status to 4, and the list reloads
        // its first page without that row.
        tap(row(rv, 0), R.id.tv_stamp_list_stop);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_dialog_ok).performClick();
        assertTrue(Host.waitUntil(() -> "4".equals(Host.server.applicationStatus(newest))));
        assertTrue(Host.waitUntil(() -> rv.getAdapter().getItemCount() == Math.min(20, total - 1)));

        // An empty search is refused locally with a toast.
        assertEquals("请输入搜索的关键字！", toastAfter(list, R.id.tv_stamp_list_search));
        type(list, R.id.et_stamp_list_search_info, "已批准13");
        // The results list belongs to the same list screen that tap returns.
        RecyclerView found = tap(list, R.id.tv_stamp_list_search).findViewById(R.id.rv_stamp_search);
        assertTrue(Host.waitUntil(() -> found.getAdapter().getItemCount() == 1));
        assertTrue(Host.follow(clicked(row(found, 0))) instanceof StampDetailActivity);
    }

    @Test
    public void reviewFailedDetailAndReshootUpload() {
        String id = reshootAsked(newApply("补拍", 1));
        Activity main = Host.signIn("demo", "user", "user123");
        RecyclerView rv = tap(main, R.id.tv_seal_manage_review_failed).findViewById(R.id.rv_seal_manage);
        assertTrue(Host.waitUntil(() -> rv.getAdapter().getItemCount() > 0 && id.equals(rowId(main, rv))));
        Activity details = Host.follow(clicked(row(rv, 0)));
        assertTrue(Host.waitUntil(() -> Host.texts(details).contains("照片不清晰")));
        // Opening the details marks the review-failed result as read on the server.
        assertEquals("1", get(detail(id), "reviewFailedResultHasReadFlag"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.tv_review_detail_start_upload).getVisibility());
        Activity upload = Host.follow(tap(details, R.id.tv_review_detail_start_upload));
        TextView num = upload.findViewById(R.id.tv_review_upload_num);
        // One stamping record needs a new photo.
        assertTrue(Host.waitUntil(() -> "1".equals(num.getText().toString())));
        assertEquals("第1次用印", ((TextView) row(upload.findViewById(R.id.url_sv_review_upload_failed), 0)
                .findViewById(R.id.tv_image_name)).getText().toString());
        RecyclerView strip = upload.findViewById(R.id.isv_review_upload_pics);
        assertEquals(View.VISIBLE, row(strip, 0).findViewById(R.id.iv_image_preview).getVisibility());
        assertEquals("请上传 1 张图片！", toastAfter(upload, R.id.tv_review_upload_submit));
        // Picking two pictures when one is allowed shows a toast and keeps one, so the strip holds
        // one picture and the add tile.
        album(upload, R.id.isv_review_upload_pics, 0, 1);
        assertEquals("最多只能选择1张图片", toast());
        assertEquals(2, strip.getAdapter().getItemCount());
        tap(upload, R.id.tv_review_upload_submit);
        upload(upload);
        // After the reshoot upload the application is at status 8 and its record at status 5 with
        // the new picture.
        assertEquals("8", Host.server.applicationStatus(id));
        JsonObject record = call(auditor, "/api/v1/sealCheck/sealRecords/" + id).getAsJsonArray("rows").get(0).getAsJsonObject();
        assertEquals("5 80x60", get(record, "status") + " " + picSize(record, "sealRecordsPicPath", 0));
    }

    @Test
    public void uploadQueueDeletesOnlyTheRowsTheServerTook() {
        String id = newApply("队列", 1);
        // A row for task 999999, which is not a real application, is queued first, so the server
        // refuses it and it must remain.
        DbControl.getInstance().insertData("1", "999999", "1", "0", picture(2).getPath());
        queueUpload(id, 1);
        assertEquals(1, get(detail(id), "docPics").split(",").length);
        // The one row left is that refused one.
        assertEquals("999999", DbControl.getInstance().selectAll().get(0).getTaskId());
    }

    @Test
    public void highQualitySwitchSetsTheUploadedSize() {
        String id = newApply("画质", 1);
        queueUpload(id, 3);
        // With high quality off, the same picture is stored at 853x480 instead of 1280x720.
        SPUtil.setBoolean(SPConstants.HQ_UPLOAD, false);
        queueUpload(id, 3);
        JsonObject d = detail(id);
        assertEquals("1280x720 853x480", picSize(d, "docPics", 0) + " " + picSize(d, "docPics", 1));
    }

    // ------------------------------------------------------------------ the user's steps

    private String submit(Activity form) {
        // Submits, confirms and waits for the upload, then returns the newest id on the server.
        tap(form, R.id.tv_apply_seal_submit);
        upload(form);
        return last();
    }

    private void upload(Activity screen) {
        // The confirmation dialog appears only after the submit reply, so the test waits for its
        // button.
        assertTrue(Host.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_dialog_ok) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_dialog_ok).performClick();
        // The screen closes as soon as the user confirms, before the pictures are uploaded.
        assertTrue(screen.isFinishing());
        runUploadService();
        // The upload is done once the local queue is empty.
        assertTrue(Host.waitUntil(() -> DbControl.getInstance().selectAll().isEmpty()));
    }

    /** Pictures queued on the phone for an application; the service uploads them until only refused rows stay. */
    private void queueUpload(String id, int... pics) {
        SPUtil.setString("ip_address", "demo");
        for (int p : pics) DbControl.getInstance().insertData("1", id, "1", "0", picture(p).getPath());
        // Rows already queued before this call are counted as the ones expected to stay; with one
        // foreign row and one picture the count is 1.
        int refused = DbControl.getInstance().selectAll().size() - pics.length;
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), UploadImageService.class));
        runUploadService();
        assertTrue(Host.waitUntil(() -> DbControl.getInstance().selectAll().size() == refused));
    }

    private void runUploadService() {
        // Robolectric records started services but does not run them, so the recorded intent is
        // taken and the service is built and started by hand.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UploadImageService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(UploadImageService.class, started).create().startCommand(0, 1);
    }

    private void album(Activity screen, int stripId, int... picks) {
        RecyclerView strip = screen.findViewById(stripId);
        // The last strip row is the add tile, which opens the album.
        Activity album = Host.follow(clicked(row(strip, strip.getAdapter().getItemCount() - 1)));
        RecyclerView rv = album.findViewById(R.id.rv_local_album);
        for (int p : picks) row(rv, p).performClick();
        // Confirming returns the picked pictures to the screen that opened the album.
        Host.returnResult(tap(album, R.id.tv_local_album_confirm), screen);
    }

    private void choose(Activity form, int rowId, int listId, int index) {
        Activity chooser = Host.follow(tap(form, rowId));
        ListView lv = chooser.findViewById(listId);
        assertTrue(Host.waitUntil(() -> lv.getAdapter().getCount() > index));
        // The view is passed as null, and the position is also used as the row id.
        lv.performItemClick(null, index, index);
        Host.returnResult(chooser, form);
    }

    private void pick(FragmentActivity form, int viewId, int days) {
        // The date dialog is the last fragment added by the tap.
        List<Fragment> dialogs = ((FragmentActivity) tap(form, viewId)).getSupportFragmentManager().getFragments();
        View root = dialogs.get(dialogs.size() - 1).getView();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        find(root, DatePicker.class, null).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The confirm button is found by its text, as it has no id used here.
        find(root, TextView.class, "确定").performClick();
        Host.idle();
    }

    private String submitToast(Activity form) { return toastAfter(form, R.id.tv_apply_seal_submit); }

    private String toastAfter(Activity screen, int viewId) {
        // Clearing earlier toasts means only a toast from this tap can be read.
        ShadowToast.reset();
        tap(screen, viewId);
        return toast();
    }

    private static <T extends View> T find(View v, Class<T> type, String text) {
        // A depth-first search that returns the first match; a text filter is only checked on
        // TextViews, so it must be used with that type.
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    private static void type(Activity a, int id, String text) { ((EditText) a.findViewById(id)).setText(text); }
    private static Activity tap(Activity a, int id) { return clicked(a.findViewById(id)); }
    private static Activity tap(View row, int id) { return clicked(row.findViewById(id)); }

    private static Activity clicked(View v) {
        v.performClick();
        Host.idle();
        // Returns the activity hosting the view, so a tap can be chained with follow.
        return (Activity) v.getContext();
    }

    private static Intent opened(Activity from, View v, Class<?> type) {
        clicked(v);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static View row(RecyclerView rv, int pos) {
        // Idling lets the list lay out its rows first; a row that is not laid out gives no holder
        // and the call fails.
        Host.idle();
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String rowId(Activity main, RecyclerView rv) {
        // Tapping consumes the started intent, so callers cannot follow it afterwards.
        clicked(row(rv, 0));
        return shadowOf(main).getNextStartedActivity().getStringExtra("sealApplyId");
    }

    // ------------------------------------------------------------------ other people's steps, through the server

    private static String last() {
        // The last id is the newest application on the server.
        List<String> ids = Host.server.applicationIds();
        return ids.get(ids.size() - 1);
    }

    private static JsonObject detail(String id) { return call(user, "/api/v1/sealApply/detail/" + id); }
    private static String get(JsonObject o, String key) { return o.get(key).getAsString(); }

    /** The stored size of the i-th picture whose addresses the field lists. */
    private static String picSize(JsonObject o, String key, int i) { return stored(get(o, key).split(",")[i]); }

    private static String newApply(String reason, int times) {
        // A count-limited application for today with fixed seal and reason ids, made by the plain
        // user; the server's new id is returned.
        return call(user, "/api/v1/seal/apply", "applyType", "COUNT_LIMIT", "applicantUserName", "张三", "phone", "13800000001",
                "applyTimes", String.valueOf(times), "applyDate", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()),
                "sealRegId", "1", "applyReasonTypeId", "1", "applyReason", reason).get("sealApplyId").getAsString();
    }

    private static void firstCheck(String id, String status) {
        // A fail reason is sent with every status, and it only matters when the application is
        // returned.
        call(auditor, "/api/v1/sealCheck/firstCheck", "sealApplyId", id, "status", status, "authFailReason", "请补充材料");
    }

    private static String stamp(String id) {
        // Asking for authority opens one stamping record, and reporting its result completes it;
        // its id is returned.
        String record = get(call(user, "/api/v1/sealApply/getAuthority", "sealApplyId", id), "sealRecordId");
        call(user, "/api/v1/sealApply/authority/result/report", "sealRecordId", record);
        return record;
    }

    /** Approved, stamped once, then re-checked as failed asking for that stamp's photo again. */
    private static String reshootAsked(String id) {
        firstCheck(id, "1");
        // Asks again for the photo of the one record just stamped.
        call(auditor, "/api/v1/sealCheck/reviewCheck", "sealApplyId", id, "status", "7", "reviewResultType", "RESHOOT",
                "reviewFailReason", "照片不清晰", "sealRecordIds", stamp(id));
        return id;
    }
}
