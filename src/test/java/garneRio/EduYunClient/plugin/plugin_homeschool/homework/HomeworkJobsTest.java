/*
 * Drives the homework screens end to end under Robolectric, against a stub server that is started
 * before each test and stopped after it, so changes one test makes to the server's tables never
 * reach the next. Each test logs in through AppHost, opens the module or a pushed intent, and
 * walks the screens with the Screens helpers. It then checks the server's homework_list table,
 * where homework() finds a row by title and receipt() finds a child's receipt in the seeded
 * homework. Several tests change a stored row before logging in, so the app loads that state.
 * Screen results are passed back by hand through returnResult, using Robolectric's receiveResult.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.HomeworkAssignActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.HomeworkDetailActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.LookResultNoNotationActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.NeedSubmitLookResultActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.SubmitResultActivity;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.plugin.plugin_notice.PublishSelectClassActivity;
import garneRio.EduYunClient.push.PushInfoEntity;
import host.AppHost;
import server.StubServer;

import static host.Screens.await;
import static host.Screens.awaitFinish;
import static host.Screens.confirm;
import static host.Screens.find;
import static host.Screens.longPress;
import static host.Screens.openModule;
import static host.Screens.pass;
import static host.Screens.tap;
import static host.Screens.tapInDialog;
import static host.Screens.tapRight;
import static host.Screens.tapRow;
import static host.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Homework from the home screen's homework module: a teacher assigns it, a student submits it. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkJobsTest {
    /**
     * Recreated for every test; its store holds the tables that the app reads and that the
     * assertions inspect afterwards.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() throws Exception {
        AppHost.stop(server);
    }

    /**
     * Logs in, taps the home tile labelled 家庭作业 and takes the next screen (limit 3000). The
     * assertion message prints the actual screen, or "null" if none opened.
     */
    private static HomeworkActivity homeworkModule(String phone, String password) throws Exception {
        Activity home = AppHost.home(phone, password);
        Activity list = AppHost.next(openModule(home, "家庭作业"), 3000);
        assertTrue(String.valueOf(list), list instanceof HomeworkActivity);
        return (HomeworkActivity) list;
    }

    /**
     * Scans the homework_list table in order and returns the stored object itself, or null when no
     * title matches. Tests call addProperty on the result to change what the app loads later.
     */
    private JsonObject homework(String title) {
        for (JsonElement h : server.store().table("homework_list"))
            if (title.equals(h.getAsJsonObject().get("title").getAsString()))
                return h.getAsJsonObject();
        return null;
    }

    /** Hands the result {@code done} set back to the screen that started it. */
    private static void returnResult(Activity from, Activity done) {
        ShadowActivity shadow = Shadows.shadowOf(done);
        // The finished screen's own intent is passed as the request, so the shadow can match it to
        // the request that `from` started.
        Shadows.shadowOf(from).receiveResult(done.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void teacherAssignsHomeworkToAClass() throws Exception {
        // Awaiting the seeded title ensures the list has loaded before the publish button is
        // tapped.
        HomeworkActivity list = homeworkModule("13800000001", "teacher123");
        await(list, "语文第五单元练习");

        tap(list.findViewById(R.id.iv_publish));
        HomeworkAssignActivity assign = (HomeworkAssignActivity) AppHost.next(list, 3000);
        ((EditText) assign.findViewById(R.id.homework_Title)).setText("数学口算练习");
        ((EditText) assign.findViewById(R.id.homework_Context)).setText("完成口算本第3页。");
        tap(assign.findViewById(R.id.homework_ChoseClass));
        PublishSelectClassActivity classes = (PublishSelectClassActivity) AppHost.next(assign, 3000);
        // Gives the class list time to load before select-all is tapped.
        pass(500);
        tap(classes.findViewById(R.id.publish_select_class_all));
        tapRight(classes);
        awaitFinish(classes);
        // Relayed only after the picker has finished, so its result code and intent are final.
        returnResult(assign, classes);
        tapRight(assign);
        awaitFinish(assign);

        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = homework("数学口算练习");
        assertNotNull(sent);
        // The saved row must list class 2001 among its class ids and hold a receipt for child
        // 30001, the same child that receipt() looks up in other tests.
        assertTrue(sent.toString(), sent.get("class_ids").toString().contains("2001"));
        assertTrue(sent.toString(), sent.get("receipts").toString().contains("30001"));
    }

    @Test
    public void teacherRetitlesAScheduledHomeworkAndItKeepsItsPublishTime() throws Exception {
        // the homework is set to go out in three days, so its sender may still change it
        String later = LocalDateTime.now().plusDays(3).withNano(0).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // The time is formatted as yyyy-MM-dd HH:mm:ss, the same text the form displays, so both
        // equality checks compare plain strings. It is stored before login so the list and the
        // detail load the changed row.
        homework("语文第五单元练习").addProperty("publish_date", later);
        HomeworkActivity list = homeworkModule("13800000001", "teacher123");
        tap(await(list, "语文第五单元练习"));
        Activity detail = AppHost.next(list, 3000);
        await(detail, "雪地里的小画家");
        // The test requires the modify control to become visible for a homework that is still
        // scheduled in the future.
        assertTrue(waitFor(3000, () -> detail.findViewById(R.id.tv_modification).isShown()));
        tap(detail.findViewById(R.id.tv_modification));
        HomeworkAssignActivity assign = (HomeworkAssignActivity) AppHost.next(detail, 3000);
        // The form must prefill the stored time rather than the current time; the final assertion
        // checks that saving keeps it.
        assertEquals(later, ((TextView) assign.findViewById(R.id.homework_ChoseTime_Tx)).getText().toString());
        ((EditText) assign.findViewById(R.id.homework_Title)).setText("语文第五单元复习");
        tapRight(assign);
        awaitFinish(assign);

        JsonObject sent = homework("语文第五单元复习");
        assertNotNull(sent);
        assertEquals(later, sent.get("publish_date").getAsString());
    }

    @Test
    public void studentReadsHomeworkAndSubmitsAnAnswer() throws Exception {
        // The student account opens the same seeded homework that the teacher tests use.
        HomeworkActivity list = homeworkModule("13700000001", "student123");

        tap(await(list, "语文第五单元练习"));
        Activity detail = AppHost.next(list, 3000);
        assertTrue(String.valueOf(detail), detail instanceof HomeworkDetailActivity);
        await(detail, "雪地里的小画家");
        tap(detail.findViewById(R.id.button_submit));
        Activity submit = AppHost.next(detail, 3000);
        assertTrue(String.valueOf(submit), submit instanceof SubmitResultActivity);
        // the form first loads the saved draft into the text box, then the student types
        assertTrue(waitFor(5000, () -> ReflectionHelpers.getField(submit, "mEntity") != null));
        ((EditText) submit.findViewById(R.id.et_content)).setText("练习册做完了。");
        // a photo of the workbook from the album: the picker lists the phone's pictures, which this host has
        // none of, so it answers with one written here
        GridView pictures = submit.findViewById(R.id.homework_Gridview);
        // Taps the last grid cell, which raises the dialog offering the album option.
        tapRow(pictures, pictures.getCount() - 1);
        assertTrue(tapInDialog(submit.getString(R.string.select_from_the_album)));
        // Robolectric records the picker's start instead of running it, so the test answers that
        // request itself.
        Intent picker = Shadows.shadowOf(submit).getNextStartedActivity();
        assertEquals(PictureSelectActivity.class.getName(), picker.getComponent().getClassName());
        File photo = new File(submit.getCacheDir(), "workbook.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40×30 bitmap compressed to JPEG at quality 90 gives the upload a real image file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<PhotoBean> picked = new ArrayList<>();
        picked.add(new PhotoBean(photo.getAbsolutePath()));
        // Hands back the picked list under the picker's extra key with RESULT_OK, in the form the
        // form expects from the picker.
        Shadows.shadowOf(submit).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(PictureSelectActivity.INPUT_PICTURE_SELECT_EXTRA, picked));
        tap(submit.findViewById(R.id.fl_title_right_complete));
        // Accepts the confirmation dialog that the submit tap raises.
        confirm();
        // The longer limit of 8000 covers both the upload and the submit round trip.
        Activity mine = AppHost.next(submit, 8000);

        assertNotNull("no screen after submitting; toast " + ShadowToast.getTextOfLatestToast(), mine);
        // Child 30001's receipt must now be marked submitted and hold the typed text.
        JsonObject receipt = receipt(30001);
        assertEquals(1, receipt.get("submitted").getAsInt());
        assertEquals("练习册做完了。", receipt.get("content").getAsString());
        // the photo went to the object store's homework folder, where the submission shows it from
        String sent = receipt.get("mes_pic").getAsString();
        // The saved URL must start with the object-store base taken from the server.oss system
        // property, followed by the homework folder path.
        assertTrue(sent, sent.startsWith(System.getProperty("server.oss") + "upload_homework/1001/student/oss-"));
        // Fetching the URL must answer 200, which shows the file actually reached the store.
        assertEquals(sent, 200, ((HttpURLConnection) new URL(sent).openConnection()).getResponseCode());
    }

    /**
     * Walks the receipts of the seeded homework and returns the stored receipt for that child id,
     * or null if there is none.
     */
    private JsonObject receipt(long child) {
        for (JsonElement r : homework("语文第五单元练习").getAsJsonArray("receipts"))
            if (r.getAsJsonObject().get("uid_child").getAsLong() == child)
                return r.getAsJsonObject();
        return null;
    }

    @Test
    public void teacherRemindsANonSubmitterAndMarksASubmission() throws Exception {
        // 张小明 has not submitted and has been reminded four times: one more is the last the class's results allow
        receipt(30001).addProperty("cou", 4);
        // The counter is set before login, so the results screen reads 4.
        HomeworkActivity list = homeworkModule("13800000001", "teacher123");
        tap(await(list, "语文第五单元练习"));
        Activity detail = AppHost.next(list, 3000);
        await(detail, "雪地里的小画家");
        tap(detail.findViewById(R.id.iv_tongji));
        Activity results = AppHost.next(detail, 3000);
        assertTrue(String.valueOf(results), results instanceof NeedSubmitLookResultActivity);

        // The remind control is found in the same row as the student's name, by going up to the
        // name's parent view.
        TextView remind = (TextView) ((View) await(results, "张小明").getParent()).findViewById(R.id.iv_remind);
        // With a count of 4, the control shows the finish-remind label.
        assertEquals(results.getString(R.string.str_remind_finish), remind.getText().toString());
        tap(remind);
        assertTrue(waitFor(5000, () -> results.getString(R.string.tips_remind_success).equals(ShadowToast.getTextOfLatestToast())));
        // The server's counter must rise from 4 to 5.
        assertEquals(5, receipt(30001).get("cou").getAsInt());
        // The name and row are looked up again from the decor view instead of reusing `remind`,
        // and the label must change to the reminded text.
        assertTrue(waitFor(3000, () -> results.getString(R.string.str_reminded).equals(
                ((TextView) ((View) find(results.getWindow().getDecorView(), "张小明").getParent()).findViewById(R.id.iv_remind)).getText().toString())));

        TextView student = await(results, "刘小红");
        // For a student who has submitted, the same row control opens the marking screen instead.
        tap(((View) student.getParent()).findViewById(R.id.iv_remind));
        Activity marking = AppHost.next(results, 3000);
        assertTrue(String.valueOf(marking), marking instanceof LookResultNoNotationActivity);
        await(marking, "练习册已完成");
        tap(marking.findViewById(R.id.edit_postil_content));
        // The comment dialog is the most recently shown one; the test fills in its text and
        // confirms it directly.
        Dialog comment = ShadowDialog.getLatestDialog();
        ((EditText) comment.findViewById(R.id.et_content)).setText("背诵很流利");
        comment.findViewById(R.id.dialog_confirm).performClick();
        tap(marking.findViewById(R.id.button_postil));
        confirm();
        AppHost.next(marking, 3000);

        // Marking must set marked to 1 on child 30002's receipt.
        assertEquals(receipt(30002).toString(), 1, receipt(30002).get("marked").getAsInt());
    }

    @Test
    public void teacherDeletesHomeworkFromTheListByLongPress() throws Exception {
        HomeworkActivity list = homeworkModule("13800000001", "teacher123");
        TextView title = await(list, "语文第五单元练习");

        // Climbs from the title through its ancestors to the first long-clickable view, so the
        // title must sit inside one.
        View row = title;
        while (!row.isLongClickable())
            row = (View) row.getParent();
        row.performLongClick();
        confirm();
        assertTrue(waitFor(8000, () -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));

        // Deleting records 10001 in the row's deleted field; the row itself stays in the table.
        assertTrue(String.valueOf(homework("语文第五单元练习").get("deleted")).contains("10001"));
        // The title must be gone from the list on screen.
        assertNull(find(list.getWindow().getDecorView(), "语文第五单元练习"));
    }

    @Test
    public void aLongPressBackedOutOfLeavesThatHomeworkOutOfTheNextDelete() throws Exception {
        // A second homework is cloned with a new mes_send_id and title and an empty receipts
        // array. It is added before login so the list shows both homeworks.
        JsonObject other = homework("语文第五单元练习").deepCopy();
        other.addProperty("mes_send_id", 3);
        other.addProperty("title", "数学口算练习");
        other.add("receipts", new JsonArray());
        server.store().table("homework_list").add(other);
        HomeworkActivity list = homeworkModule("13800000001", "teacher123");

        // the teacher long-presses one homework but backs out of deleting it, then deletes the other
        longPress(await(list, "语文第五单元练习"));
        // Lets the delete dialog appear before its cancel button is clicked.
        pass(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        longPress(await(list, "数学口算练习"));
        confirm();
        assertTrue(waitFor(8000, () -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));

        assertTrue(String.valueOf(homework("数学口算练习").get("deleted")).contains("10001"));
        // The cancelled press must not carry over into the later delete, so only the second row
        // may gain a deleted field.
        assertNull(homework("语文第五单元练习").get("deleted"));
    }

    @Test
    public void teacherOpensTheResultsOfAHomeworkFromItsPush() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        // the push of 张小明's receipt (mr_id 1) to the teacher who sent the homework
        Activity detail = AppHost.start(new Intent(home, HomeworkDetailActivity.class).putExtra("IntentData",
                new PushInfoEntity(new String[]{"3", "1", "1001", "10001", "0", "4", "1", "2001"})));
        await(detail, "雪地里的小画家");
        tap(detail.findViewById(R.id.iv_tongji));
        Activity results = AppHost.next(detail, 3000);
        assertTrue(String.valueOf(results), results instanceof NeedSubmitLookResultActivity);
        await(results, "张小明");
    }
}
