package garneRio.EduYunClient.plugin.plugin_homeschool.leave;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.util.SkipActivityUtil;
import host.AppHost;
import server.StubServer;

import static garneRio.EduYunClient.plugin.plugin_homeschool.Screens.await;
import static garneRio.EduYunClient.plugin.plugin_homeschool.Screens.awaitFinish;
import static garneRio.EduYunClient.plugin.plugin_homeschool.Screens.confirm;
import static garneRio.EduYunClient.plugin.plugin_homeschool.Screens.find;
import static garneRio.EduYunClient.plugin.plugin_homeschool.Screens.pass;
import static garneRio.EduYunClient.plugin.plugin_homeschool.Screens.tap;
import static garneRio.EduYunClient.plugin.plugin_homeschool.Screens.tapRight;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Student leave from the home screen's leave module: a parent asks for it, the class teacher approves it. */
@RunWith(RobolectricTestRunner.class)
public class LeaveJobsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static LeaveStudentActicity leaveModule(String phone, String password) throws Exception {
        Activity home = AppHost.home(phone, password);
        SkipActivityUtil.startModule(home, BaseData.getInstance(home).getIdentity().user_type, SkipActivityUtil.LEAVES);
        Activity list = AppHost.next(home, 3000);
        assertTrue(String.valueOf(list), list instanceof LeaveStudentActicity);
        return (LeaveStudentActicity) list;
    }

    private JsonObject leave(String remark) {
        for (JsonElement l : server.store().table("leave_list"))
            if (remark.equals(l.getAsJsonObject().get("remark").getAsString()))
                return l.getAsJsonObject();
        return null;
    }

    @Test
    public void parentAsksForLeaveForTheirChild() throws Exception {
        LeaveStudentActicity list = leaveModule("13900000001", "parent123");
        pass(1000);

        tap(list.findViewById(R.id.bottom_button));
        AddRequestActivity add = (AddRequestActivity) AppHost.next(list, 3000);
        assertTrue(((TextView) add.findViewById(R.id.choose_person)).getText().length() > 0);
        // the date-time picker writes the chosen times into these fields in this form
        ((TextView) add.findViewById(R.id.choose_start_time)).setText("2026-12-21 08:00");
        ((TextView) add.findViewById(R.id.choose_end_time)).setText("2026-12-21 12:00");
        ((EditText) add.findViewById(R.id.writ_reson)).setText("上午看牙医");
        tapRight(add);
        awaitFinish(add);

        JsonObject asked = leave("上午看牙医");
        assertNotNull("toast " + ShadowToast.getTextOfLatestToast(), asked);
        assertEquals(30001, asked.get("uid_leave").getAsLong());
        assertEquals(20001, asked.get("uid_create").getAsLong());
        assertEquals(0, asked.get("status").getAsInt());
    }

    @Test
    public void teacherApprovesAPendingLeave() throws Exception {
        LeaveStudentActicity list = leaveModule("13800000001", "teacher123");

        tap(await(list, "发烧去医院复查"));
        Activity detail = AppHost.next(list, 3000);
        assertTrue(String.valueOf(detail), detail instanceof LeaveExamainActivity);
        await(detail, "发烧去医院复查");
        tap(detail.findViewById(R.id.examain_yes));
        for (int i = 0; i < 30 && leave("发烧去医院复查").get("status").getAsInt() == 0; i++)
            pass(100);

        assertEquals(1, leave("发烧去医院复查").get("status").getAsInt());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void parentRevokesTheirPendingLeaveFromTheList() throws Exception {
        LeaveStudentActicity list = leaveModule("13900000001", "parent123");
        TextView row = await(list, "发烧去医院复查");

        ((View) row.getParent()).performLongClick();
        confirm();
        for (int i = 0; i < 30 && leave("发烧去医院复查") != null; i++)
            pass(100);

        assertNull(leave("发烧去医院复查"));
        assertEquals("已撤销", ShadowToast.getTextOfLatestToast());
        assertNull(find(list.getWindow().getDecorView(), "发烧去医院复查"));
    }
}
