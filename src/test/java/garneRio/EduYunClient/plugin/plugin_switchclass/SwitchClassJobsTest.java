package garneRio.EduYunClient.plugin.plugin_switchclass;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_switchclass.change_class_teacher.SubjectAndClassRoomListActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.change_class_teacher.TipsaySwitchingClassActivity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;
import host.AppHost;
import server.StubServer;

import static host.Screens.await;
import static host.Screens.awaitFinish;
import static host.Screens.find;
import static host.Screens.pass;
import static host.Screens.tap;
import static host.Screens.tapRight;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Lesson changes from the home screen's substitute-teaching module: a teacher applies for a substitute. */
@RunWith(RobolectricTestRunner.class)
public class SwitchClassJobsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets {@code picker} finish and hands its result back to {@code form}. */
    private static void picked(Activity form, Activity picker) throws InterruptedException {
        awaitFinish(picker);
        ShadowActivity shadow = Shadows.shadowOf(picker);
        Shadows.shadowOf(form).receiveResult(picker.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        pass(300);
    }

    @Test
    public void teacherAppliesForASubstituteAndAnotherTeacherApprovesIt() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        SkipActivityUtil.startModule(home, BaseData.getInstance(home).getIdentity().user_type, SkipActivityUtil.SWITCH_CLASS);
        SwitchClassHomeActivity list = (SwitchClassHomeActivity) AppHost.next(home, 3000);
        tapRight(list);
        Activity kinds = AppHost.next(list, 3000);
        tap(kinds.findViewById(R.id.layout_teacher_change_class));
        TipsaySwitchingClassActivity form = (TipsaySwitchingClassActivity) AppHost.next(kinds, 3000);
        pass(1000);

        tap(form.findViewById(R.id.layout_startdata));
        Activity date = AppHost.next(form, 3000);
        View wheel = date.findViewById(R.id.loopView);
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        tap(date.findViewById(R.id.btn_confirm));
        picked(form, date);
        tap(form.findViewById(R.id.layout_former_classroom));
        Activity former = AppHost.next(form, 3000);
        tap(await(former, "王老师"));
        picked(form, former);
        tap(form.findViewById(R.id.layout_former_course));
        SubjectAndClassRoomListActivity lessons = (SubjectAndClassRoomListActivity) AppHost.next(form, 3000);
        tap(await(lessons, "音乐"));
        pass(300);
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "多功能教室"));
        tapRight(lessons);
        picked(form, lessons);
        tap(form.findViewById(R.id.layout_tipsay_teacher));
        Activity substitute = AppHost.next(form, 3000);
        tap(await(substitute, "李老师"));
        picked(form, substitute);
        ((EditText) form.findViewById(R.id.tv_tipsay_remark)).setText("外出培训");
        tapRight(form);
        awaitFinish(form);

        assertEquals("toast " + ShadowToast.getTextOfLatestToast(), 1, server.store().table("lesson_changes").size());
        await(list, "王老师");

        // 李老师 logs in on this phone and approves the application from their pending list
        tap(home.findViewById(R.id.user_center));
        pass(1000);
        tap(home.findViewById(R.id.setting));
        Activity settings = AppHost.next(home, 3000);
        tap(settings.findViewById(R.id.setting_exit_button));
        pass(300);
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), settings.getString(R.string.exit_login)));
        Activity reviewerHome = AppHost.logIn(AppHost.next(settings, 3000), "13800000002", "teacher123");
        SkipActivityUtil.startModule(reviewerHome, BaseData.getInstance(reviewerHome).getIdentity().user_type,
                SkipActivityUtil.SWITCH_CLASS);
        Activity pending = AppHost.next(reviewerHome, 3000);
        View row = await(pending, "王老师");
        while (!(row.getParent() instanceof AdapterView))
            row = (View) row.getParent();
        AdapterView<?> rows = (AdapterView<?>) row.getParent();
        rows.performItemClick(row, rows.getPositionForView(row), 0);
        Activity detail = AppHost.next(pending, 3000);
        await(detail, "外出培训");
        ((EditText) detail.findViewById(R.id.eidt_switchingclass_examine)).setText("同意");
        tap(detail.findViewById(R.id.switchclass_detail_agree));
        JsonObject change = server.store().table("lesson_changes").get(0).getAsJsonObject();
        for (int i = 0; i < 30 && change.get("status").getAsInt() == 0; i++)
            pass(100);

        assertEquals("toast " + ShadowToast.getTextOfLatestToast(), 1, change.get("status").getAsInt());
        assertEquals(10002, change.get("audit_uid").getAsLong());
    }
}
