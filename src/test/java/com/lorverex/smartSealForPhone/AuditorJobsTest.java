/*
 * Drives the auditor's screens under Robolectric against a local test server, seeding each case by
 * posting straight to the server's API as the applicant or the auditor, then signing in through
 * the app and checking what the screens show. apply posts a count-limited application and returns
 * its id; stamped builds on it with a passed first check and two stamp reports; uploadDocPic adds
 * a picture through post. Most cases reach an application through openDetail, which keeps the
 * detail's controller so backTo can pause and resume it after a check screen finishes and wait for
 * the new status. Nothing here clears seeded data between cases, so assertions look for the rows a
 * case just made, or for changes relative to a count read earlier.
 */
package com.lorverex.smartSealForPhone;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.localalbum.ui.PagerView;
import com.example.localalbum.ui.UrlImageScrollView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorverex.smartSealForPhone.activity.AuditorDeviceActivity;
import com.lorverex.smartSealForPhone.activity.AuditorMainActivity;
import com.lorverex.smartSealForPhone.activity.AuditorSealDetailActivity;
import com.lorverex.smartSealForPhone.activity.AuditorSealHistoryActivity;
import com.lorverex.smartSealForPhone.activity.LoginActivity;
import com.lorverex.smartSealForPhone.activity.ModifySelfPassActivity;
import com.lorverex.smartSealForPhone.activity.ReviewDetailsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import androidx.test.platform.app.InstrumentationRegistry;
import stubs.host.Host;

import static com.lorverex.smartSealForPhone.JobSteps.call;
import static com.lorverex.smartSealForPhone.JobSteps.toast;
import static com.lorverex.smartSealForPhone.JobSteps.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The auditor's jobs from the app's start, on applications the seeded applicant made and stamped through the server's API. */
@RunWith(RobolectricTestRunner.class)
public class AuditorJobsTest {

    /**
     * Runs once before any test, so every case and helper that posts to Host.server finds it
     * running.
     */
    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    @Test
    public void homeShowsCountsAuthoritiesAndOpensEachPart() throws IOException {
        // One application still awaits first check and one is already passed and stamped, so both
        // home counters leave zero and the two lists can be told apart by name.
        apply("首页待审");
        stamped("首页待复审");
        Activity home = Host.signIn("demo", "auditor", "auditor123");
        assertTrue(home instanceof AuditorMainActivity);
        TextView first = home.findViewById(R.id.tv_auditor_main_first_count);
        TextView review = home.findViewById(R.id.tv_auditor_main_review_count);
        // The counts load asynchronously, so the test waits; it only requires non-zero values
        // because other cases may have added rows.
        assertTrue(Host.waitUntil(() -> !"0".equals(first.getText().toString()) && !"0".equals(review.getText().toString())));
        assertTrue(Host.texts(home).contains("用印审批\n用印复审\n设备信息"));

        Activity pending = open(home, R.id.ll_auditor_main_first);
        assertEquals("审批", title(pending));
        assertTrue(Host.waitUntil(() -> Host.texts(pending).contains("首页待审")));
        // The stamped application has passed first check, so it must not appear among the pending
        // ones.
        assertFalse(Host.texts(pending).contains("首页待复审"));
        Activity rechecks = open(home, R.id.ll_auditor_main_review);
        assertEquals("复审", title(rechecks));
        assertTrue(Host.waitUntil(() -> Host.texts(rechecks).contains("首页待复审")));

        // Reads the count after it has loaded, then adds one application; resuming home must
        // refetch, so a count of 5 has to become exactly 6.
        int before = Integer.parseInt(first.getText().toString());
        apply("首页新申请");
        // Calls onResume directly on the live activity instead of recreating it, which is what
        // triggers the refetch.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        assertTrue(Host.waitUntil(() -> first.getText().toString().equals(String.valueOf(before + 1))));

        // started only inspects the fired intent; the history screen is not built here.
        assertEquals(AuditorSealHistoryActivity.class.getName(), started(home, R.id.ll_auditor_main_history));
        Activity devices = open(home, R.id.ll_auditor_main_device);
        assertTrue(devices instanceof AuditorDeviceActivity);
        assertTrue(Host.waitUntil(() -> Host.texts(devices).contains("设备编号\nSEAL00000000001")
                && Host.texts(devices).contains("注册状态\n正常")));
        assertEquals(ModifySelfPassActivity.class.getName(), started(home, R.id.ll_auditor_main_modify_pass));
        assertEquals(LoginActivity.class.getName(), started(home, R.id.tv_auditor_main_logout));
    }

    @Test
    public void historyPagesWithRefreshAndLoadMore() throws IOException {
        // Twenty-one applications, one more than the 20 rows the first page is expected to hold,
        // so a second page always exists.
        for (int i = 0; i < 21; i++) apply("分页" + i);
        Activity home = Host.signIn("demo", "auditor", "auditor123");
        Activity history = open(home, R.id.ll_auditor_main_history);
        RecyclerView rv = history.findViewById(R.id.rv_auditor_seal);
        assertTrue(Host.waitUntil(() -> rv.getAdapter().getItemCount() == 20));
        // The newest row comes first, so the last one posted, "分页20", must be on the first page.
        assertTrue(Host.texts(history).contains("分页20"));
        // Scrolling to the last row of the first page should trigger load-more and push the count
        // past 20.
        rv.scrollToPosition(19);
        assertTrue(Host.waitUntil(() -> rv.getAdapter().getItemCount() > 20));
        apply("分页新");
        rv.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the refresh spinner closes
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(history);
        // After the new application and the resume, the list reloads from page one: exactly 20
        // rows again, with the new one among them.
        assertTrue(Host.waitUntil(() -> rv.getAdapter().getItemCount() == 20 && Host.texts(history).contains("分页新")));
    }

    @Test
    public void searchFormFiltersTheResults() throws IOException {
        // Two applications under the same applicant name, and only the second is passed at first
        // check, so a search by name and status can match exactly one.
        apply("查询人");
        String passed = apply("查询人");
        call(token("auditor", "auditor123"), "/api/v1/sealCheck/firstCheck", "sealApplyId", passed, "status", "1");
        Activity home = Host.signIn("demo", "auditor", "auditor123");
        Activity history = open(home, R.id.ll_auditor_main_history);
        Activity search = open(history, R.id.ll_title_bar_right);
        ((EditText) search.findViewById(R.id.et_auditor_search_applicant)).setText("查询人");
        ((Spinner) search.findViewById(R.id.sp_auditor_search_status)).setSelection(2);
        Activity results = open(search, R.id.tv_auditor_search_sure);
        assertEquals("查询结果", title(results));
        RecyclerView rv = results.findViewById(R.id.rv_auditor_seal);
        assertTrue(Host.waitUntil(() -> rv.getAdapter().getItemCount() == 1 && Host.texts(results).contains("查询人")));
        // Spinner index 2 has to select the status of the passed application, which the row shows
        // as "使用中".
        assertTrue(Host.texts(results).contains("使用中"));
        rv.getChildAt(0).performClick();
        // The row's tap must carry the passed application's id as the "sealApplyId" extra.
        assertEquals(passed, shadowOf(results).getNextStartedActivity().getStringExtra("sealApplyId"));
    }

    @Test
    public void detailShowsPicturesApprovalHistoryAndAvatar() throws IOException {
        String id = stamped("详情人");
        // The uploaded file name embeds the id, and the detail must list exactly that one picture.
        uploadDocPic(id);
        ActivityController<AuditorSealDetailActivity> detail = openDetail(id);
        AuditorSealDetailActivity d = detail.get();
        assertTrue(Host.waitUntil(() -> text(d, R.id.tv_auditor_seal_detail_status).equals("用章完成")));
        assertEquals("限次", text(d, R.id.tv_auditor_seal_detail_seal_type));
        // stamped used both of the two stamps applyTimes allowed, so the remaining count is 0, and
        // COUNT_LIMIT shows as "限次".
        assertEquals("0", text(d, R.id.tv_auditor_seal_detail_residue_times));
        assertEquals(1, ((UrlImageScrollView) d.findViewById(R.id.isv_auditor_detail_picture)).getFiles().size());

        Activity records = open(d, R.id.tv_auditor_seal_detail_approval_history);
        // Expects the auditor account's display name "赵六" and a pass result in the first-check
        // record.
        assertTrue(Host.texts(records).contains("审批人：赵六\n审批结果：通过"));
        assertEquals(PagerView.class.getName(), started(d, R.id.riv_auditor_seal_detail_avatar));
    }

    @Test
    public void firstCheckPassShowsInApplicantsApprovedList() throws IOException {
        String id = apply("初审通过人");
        ActivityController<AuditorSealDetailActivity> detail = openDetail(id);
        AuditorSealDetailActivity d = detail.get();
        assertTrue(Host.waitUntil(() -> text(d, R.id.tv_auditor_seal_detail_status).equals("审核中")));
        Activity check = open(d, R.id.tv_auditor_first_instance);
        // No radio is ticked before OK, so the screen's default choice must be the pass.
        check.findViewById(R.id.tv_auditor_first_instance_ok).performClick();
        backTo(detail, check, "使用中");
        assertEquals("初审成功", toast());
        // Once the check is done, the first-check button is hidden.
        assertEquals(View.GONE, d.findViewById(R.id.tv_auditor_first_instance).getVisibility());

        Activity applicant = Host.signIn("demo", "user", "user123");
        Activity approved = open(applicant, R.id.tv_seal_manage_stamp_list);
        // The same application must now appear in the applicant's list of approved applications.
        assertTrue(Host.waitUntil(() -> Host.texts(approved).contains("初审通过人")));
    }

    @Test
    public void firstCheckFailNeedsAReasonAndShowsIt() throws IOException {
        String id = apply("初审失败人");
        ActivityController<AuditorSealDetailActivity> detail = openDetail(id);
        AuditorSealDetailActivity d = detail.get();
        Activity check = open(d, R.id.tv_auditor_first_instance);
        check.findViewById(R.id.rb_auditor_first_instance_lose).performClick();
        check.findViewById(R.id.tv_auditor_first_instance_ok).performClick();
        // Fail without a reason is refused with a toast, and the check screen stays open for a
        // second try.
        assertEquals("请输入审核失败原因", toast());
        ((EditText) check.findViewById(R.id.et_auditor_first_instance_reason)).setText("材料不全");
        check.findViewById(R.id.tv_auditor_first_instance_ok).performClick();
        // Only the submit that carries a reason finishes the screen and moves the status to
        // "审核中"'s failed state "审核失败".
        backTo(detail, check, "审核失败");
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_auditor_seal_detail_first_lose).getVisibility());
        assertEquals("材料不全", text(d, R.id.tv_auditor_seal_detail_first_lose_reason));
    }

    @Test
    public void recheckPassShowsTheResult() throws IOException {
        ActivityController<AuditorSealDetailActivity> detail = openDetail(stamped("复审通过人"));
        AuditorSealDetailActivity d = detail.get();
        Activity review = openReview(d);
        // OK with the default choice submits a pass.
        review.findViewById(R.id.tv_auditor_review_ok).performClick();
        backTo(detail, review, "复审成功");
        assertEquals("复审成功", toast());
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_auditor_review).getVisibility());
        assertEquals("赵六", text(d, R.id.tv_auditor_seal_detail_review_operator));
    }

    @Test
    public void recheckFailAsInvalid() throws IOException {
        ActivityController<AuditorSealDetailActivity> detail = openDetail(stamped("复审作废人"));
        AuditorSealDetailActivity d = detail.get();
        Activity review = openReview(d);
        failWith(review, R.id.rb_auditor_review_invalid, "用印与申请不符");
        backTo(detail, review, "复审失败");
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_auditor_review).getVisibility());
        // The invalid fail type shows on the detail as "非法".
        assertEquals("非法", text(d, R.id.tv_auditor_seal_detail_review_lose_type));
        assertEquals("用印与申请不符", text(d, R.id.tv_auditor_seal_detail_review_lose_reason));
    }

    @Test
    public void recheckReshootOfTickedRecordsShowsInApplicantsReviewFailedList() throws IOException {
        String id = stamped("复审补拍人");
        ActivityController<AuditorSealDetailActivity> detail = openDetail(id);
        AuditorSealDetailActivity d = detail.get();
        Activity review = openReview(d);
        failWith(review, R.id.rb_auditor_review_repic, "照片不清楚");
        // Reshoot with no record ticked is refused: the tips line shows and a toast names the
        // missing choice.
        assertEquals(View.VISIBLE, review.findViewById(R.id.tv_auditor_review_tips).getVisibility());
        assertEquals("从用印记录中至少选择一张需要补拍的图片", toast());
        RecyclerView rv = review.findViewById(R.id.rv_auditor_operator_review);
        // Ticks only the second record, so the reshoot count below must be 1.
        rv.getChildAt(1).findViewById(R.id.ll_review_lose_check).performClick();
        review.findViewById(R.id.tv_auditor_review_ok).performClick();
        backTo(detail, review, "复审失败");
        assertEquals("补拍", text(d, R.id.tv_auditor_seal_detail_review_lose_type));
        assertEquals("1", text(d, R.id.tv_auditor_seal_detail_reshoot_count));

        // the applicant's review-failed list: its newest row is this application and opens the reshoot detail
        Activity applicant = Host.signIn("demo", "user", "user123");
        applicant.findViewById(R.id.tv_seal_manage_review_failed).performClick();
        RecyclerView failed = applicant.findViewById(R.id.rv_seal_manage);
        assertTrue(Host.waitUntil(() -> failed.getAdapter().getItemCount() > 0 && Host.texts(applicant).contains("复审补拍人")));
        // Row 0 is the newest, and the assertion below checks that it is the application this case
        // made.
        failed.getChildAt(0).performClick();
        Intent opened = shadowOf(applicant).getNextStartedActivity();
        assertEquals(ReviewDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getStringExtra("sealApplyId"));
    }

    @Test
    public void sealRecordsReadOnlyWithMapLink() throws IOException {
        AuditorSealDetailActivity d = openDetail(stamped("记录人")).get();
        // The records entry is shown only once the detail has loaded its stamp records.
        assertTrue(Host.waitUntil(() -> d.findViewById(R.id.rl_auditor_seal_record).getVisibility() == View.VISIBLE));
        Activity records = open(d, R.id.rl_auditor_seal_record);
        assertEquals("盖章记录", title(records));
        // Opened from the records entry, the same review screen hides its buttons and is
        // read-only.
        assertEquals(View.GONE, records.findViewById(R.id.ll_auditor_review_button).getVisibility());
        RecyclerView rv = records.findViewById(R.id.rv_auditor_operator_review);
        // Two rows, one for each stamp that stamped reported.
        assertTrue(Host.waitUntil(() -> rv.getChildCount() == 2));
        // This text is shown for the second stamp, which was sent with latitude -200 and an empty
        // location name.
        assertTrue(Host.texts(records).contains("章盾用印地址未上传"));
        View map = rv.getChildAt(0).findViewById(R.id.tv_auditor_review_map);
        map.performClick();
        // Before the map package is installed, a tap only shows a toast.
        assertEquals("您的手机没有安装高德地图", toast());
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // Registers the package with the shadow package manager so the next tap sends the map
        // intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
        map.performClick();
        Intent shown = shadowOf(records).getNextStartedActivity();
        assertTrue(shown.getDataString(), shown.getDataString().startsWith("androidamap://viewMap?"));
        // The first stamp's coordinates, 30.5 and 114.3, have to be carried into the URI.
        assertTrue(shown.getDataString().contains("lat=30.5&lon=114.3"));
    }

    /** Taps a view and starts the activity it asked for. */
    private static Activity open(Activity from, int id) {
        from.findViewById(id).performClick();
        Activity next = Host.follow(from);
        // A tap that starts nothing fails here rather than later with a null activity.
        assertNotNull(next);
        return next;
    }

    /**
     * Returns the class name of the intent the tap fired without building that activity; if the
     * tap starts nothing, getNextStartedActivity gives null and this throws.
     */
    private static String started(Activity from, int id) {
        from.findViewById(id).performClick();
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** From sign-in through history to the newest row (the application just made); keeps the detail's controller. */
    private static ActivityController<AuditorSealDetailActivity> openDetail(String id) {
        // Signs in again on each call, so the detail is always reached from a fresh home screen.
        Activity history = open(Host.signIn("demo", "auditor", "auditor123"), R.id.ll_auditor_main_history);
        RecyclerView rv = history.findViewById(R.id.rv_auditor_seal);
        assertTrue(Host.waitUntil(() -> rv.getChildCount() > 0));
        rv.getChildAt(0).performClick();
        Intent next = shadowOf(history).getNextStartedActivity();
        // Fails if another application sorts first, so callers must call this right after posting
        // the application.
        assertEquals(id, next.getStringExtra("sealApplyId"));
        // The detail is built through a controller instead of open, so backTo can later pause and
        // resume it.
        ActivityController<AuditorSealDetailActivity> c = Robolectric.buildActivity(AuditorSealDetailActivity.class, next).setup();
        // Waits until the name is filled, so callers get a detail that has loaded.
        assertTrue(Host.waitUntil(() -> text(c.get(), R.id.tv_auditor_seal_detail_name).length() > 0));
        return c;
    }

    private static Activity openReview(AuditorSealDetailActivity d) {
        // The review button appears only after the detail has loaded a state that allows a
        // recheck.
        assertTrue(Host.waitUntil(() -> d.findViewById(R.id.tv_auditor_review).getVisibility() == View.VISIBLE));
        Activity review = open(d, R.id.tv_auditor_review);
        assertEquals("用印复审", title(review));
        RecyclerView rv = review.findViewById(R.id.rv_auditor_operator_review);
        // Waits for both stamp records, so callers can address rows 0 and 1.
        assertTrue(Host.waitUntil(() -> rv.getChildCount() == 2));
        return review;
    }

    /** 不通过, the fail type, a reason, 提交. */
    private static void failWith(Activity review, int type, String reason) {
        // The fail choice is picked by position: child 1 of the group.
        android.widget.RadioGroup group = review.findViewById(R.id.rg_auditor_review_type);
        group.getChildAt(1).performClick();
        review.findViewById(type).performClick();
        ((EditText) review.findViewById(R.id.et_auditor_review_reason)).setText(reason);
        // Submits; the caller then waits with backTo or checks the refusal.
        review.findViewById(R.id.tv_auditor_review_ok).performClick();
    }

    /** Waits for the screen on top to finish, goes back to the detail and waits for the status it shows. */
    private static void backTo(ActivityController<AuditorSealDetailActivity> detail, Activity top, String status) {
        // A screen that refused the submit never finishes, so this wait failing means the check
        // was rejected.
        assertTrue(Host.waitUntil(top::isFinishing));
        // Pausing and resuming replays the detail's resume, which is where its status is fetched
        // again.
        detail.pause().resume();
        assertTrue(Host.waitUntil(() -> text(detail.get(), R.id.tv_auditor_seal_detail_status).equals(status)));
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String title(Activity a) {
        return text(a, R.id.tv_title_bar_title);
    }

    /**
     * Sends the body as given under the caller's content type, so the multipart upload can be
     * written by hand.
     */
    private static JsonObject post(String path, String token, String type, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(Host.server.url() + path).openConnection();
        // A null token sends no Authorization header, as the public upload path is called.
        if (token != null) c.setRequestProperty("Authorization", token);
        c.setRequestProperty("Content-Type", type);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws IOException here for error statuses, so only a readable JSON
        // body reaches the check below.
        JsonObject o = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        // Any returnCode other than "200" fails, with the whole response as the message.
        assertEquals(o.toString(), "200", o.get("returnCode").getAsString());
        return o.getAsJsonObject("returnData");
    }

    /** The applicant's count-limited application for today (two stamps), as the apply screen sends it. */
    private static String apply(String name) throws IOException {
        // applyTimes 2 matches the two stamps stamped reports, and applyDate is today in
        // yyyy-MM-dd form.
        return call(token("user", "user123"), "/api/v1/seal/apply", "applyType", "COUNT_LIMIT", "applicantUserName", name,
                "phone", "13800000001", "applyTimes", "2", "applyReasonTypeId", "1", "applyReason", "合同盖章",
                "embedEquipOutFlag", "1", "applyDate", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()))
                .get("sealApplyId").getAsString();
    }

    /** An application the auditor passed and the applicant stamped twice (用章完成); the first stamp has a location. */
    private static String stamped(String name) throws IOException {
        String id = apply(name);
        String user = token("user", "user123");
        // The first check has to pass before the applicant can get stamp authority.
        call(token("auditor", "auditor123"), "/api/v1/sealCheck/firstCheck", "sealApplyId", id, "status", "1");
        for (int i = 0; i < 2; i++) {
            // Each loop gets authority for one stamp, yielding a record id that is then reported;
            // the first stamp sends 30.5/114.3 and "武汉", the second -200 and an empty name.
            String record = call(user, "/api/v1/sealApply/getAuthority", "sealApplyId", id,
                    "latitude", i == 0 ? "30.5" : "-200", "longtitude", "114.3", "locationName", i == 0 ? "武汉" : "")
                    .get("sealRecordId").getAsString();
            call(user, "/api/v1/sealApply/authority/result/report", "sealRecordId", record);
        }
        return id;
    }

    /** One document picture of the application, as the upload service sends it. */
    private static void uploadDocPic(String id) throws IOException {
        // One part named "file" with boundary b0, matching the header; the file name
        // "1_<id>_0_0_0_demo.jpg" is how the picture is linked to the application.
        post("/api/v1/public/file/common/image/upload", null, "multipart/form-data; boundary=b0", "--b0\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"1_" + id + "_0_0_0_demo.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\njpg\r\n--b0--\r\n");
    }
}
