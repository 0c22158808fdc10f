/*
 * Robolectric tests drive the 申请事项 module end to end, checking both what its screens show and what
 * reaches the StubServer's store tables. A new server is started before each test and stopped
 * after it. Each test logs in through AppHost and opens the hub. It then follows the screens one
 * by one with AppHost.next, asserting each screen's class before it touches any view. Phone
 * 13800000001 acts as a plain teacher and 13800000002 as the account that gets the audit entry.
 * The auditor tests read rows they never create (投影仪灯泡 as id 1, 白板笔 as id 2), and they expect
 * status 1 after a pass, 2 after a refusal and 3 after a cancel.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.WorkAttendanceActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.fragment.ApplyForSthFragment;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.goodsrepair.GoodsRepairHomeActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.goodsrepair.GoodsRepairMineActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.goodsrepair.GoodsRepairRequestActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.goodsrepair.GoodsRepairValuationActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.goodsrepair.RepairsListActivity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.WheelBottomDiaLog;
import host.AppHost;
import host.Screens;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Goods requests and goods repair (plugin_gaoxinshixiao), from its module 申请事项 in 全部. */
@RunWith(RobolectricTestRunner.class)
public class ApplyForSthJobsTest {
    /**
     * Tests read its store after UI actions to see what the app sent, and some keep polling a row
     * object they read earlier.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
        // the list screens' shared row pool lives as long as a list screen; a new start of the app has none
        ApplyForSthFragment.recyclerPool = null;
    }

    @After
    public void stopServer() throws Exception {
        // JUnit runs this after every test, including a failing one, so no server outlives the
        // test that started it.
        AppHost.stop(server);
    }

    /**
     * Defaults to the plain teacher account, which has no audit entry on the hub.
     */
    private static Activity hub() throws Exception {
        return hub("13800000001");
    }

    /**
     * Both accounts share the password teacher123; only the phone number picks the role.
     */
    private static Activity hub(String phone) throws Exception {
        Activity home = AppHost.home(phone, "teacher123");
        Activity hub = AppHost.next(Screens.openModule(home, "申请事项"), 2000);
        // String.valueOf is used as the message so a failure names the screen that actually
        // opened, or prints null if none did.
        assertTrue(String.valueOf(hub), hub instanceof ApplyForSthHomeActivity);
        return hub;
    }

    @Test
    public void teacherRequestsGoodsAndTheRequestReachesTheServer() throws Exception {
        Activity hub = hub();
        Screens.tapView(hub, R.id.btn_wupinshenling);
        Activity form = AppHost.next(hub, 2000);
        assertTrue(String.valueOf(form), form instanceof ItemCollectionApplyActivity);

        ((EditText) form.findViewById(R.id.eidt_item_apply)).setText("粉笔两盒");
        ((EditText) form.findViewById(R.id.eidt_address)).setText("一年级办公室");
        ((EditText) form.findViewById(R.id.eidt_name)).setText("王老师");
        ((EditText) form.findViewById(R.id.eidt_phonenumber)).setText("13800000001");
        ((EditText) form.findViewById(R.id.edit_reason)).setText("上课用");
        ((ItemCollectionApplyActivity) form).onClickRight();

        // The form finishes itself on a successful submit; the toast and the table are checked
        // only after that.
        Screens.awaitFinish(form);
        assertEquals("申请已提交", ShadowToast.getTextOfLatestToast());
        JsonArray applies = server.store().table("oa_item_applies");
        // The new request is taken as the table's last row, so this relies on the server appending
        // each submission.
        JsonObject apply = applies.get(applies.size() - 1).getAsJsonObject();
        assertEquals("粉笔两盒", apply.get("item_name").getAsString());

        // the request is in my records, and I take it back
        Screens.comeBack(hub);
        // The hub is back in front, so its records button can be tapped.
        Screens.tapView(hub, R.id.btn_shenlingjilu);
        Activity records = AppHost.next(hub, 2000);
        assertTrue(String.valueOf(records), records instanceof ApplyForSthListActivity);
        // The list loads asynchronously, so the row is awaited before it is tapped.
        Screens.await(records, "粉笔两盒");
        Screens.tap(records, "粉笔两盒");
        Activity detail = AppHost.next(records, 2000);
        assertTrue(String.valueOf(detail), detail instanceof ApplyDetailActivity);
        Screens.await(detail, "上课用");
        Screens.tapView(detail, R.id.btn_cancle);
        // tapInDialog returns whether it found and tapped the yes button, so a missing confirm
        // dialog fails here.
        assertTrue(Screens.tapInDialog(detail.getString(R.string.str_char_yes)));
        // The same JsonObject read above is polled, so the cancel is seen only if the store
        // updates that row in place; 3 is the status the test expects after a cancel.
        assertTrue(Screens.waitFor(3000, () -> apply.get("status").getAsInt() == 3));
    }

    @Test
    public void teacherReachesGoodsRepairFromTheRequestsHub() throws Exception {
        Activity hub = hub();
        // The repair entry is tapped by its label text, not by a view id.
        Screens.tap(hub, hub.getString(R.string.str_apply_sth_repair));
        Activity repair = AppHost.next(hub, 2000);
        assertTrue(String.valueOf(repair), repair instanceof GoodsRepairHomeActivity);

        Screens.tap(repair, repair.getString(R.string.str_modify_apply));
        Activity request = AppHost.next(repair, 2000);
        assertTrue(String.valueOf(request), request instanceof GoodsRepairRequestActivity);
        // the code goes no further: its goods picker has nothing to pick and its next step sends nothing
        Screens.tapView(request, R.id.rapir_choose_goods);
        // The latest dialog is taken as the picker that the tap on rapir_choose_goods just opened.
        Dialog goods = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(goods), goods instanceof WheelBottomDiaLog && goods.isShowing());
        // Dismissed so the title button tap below reaches the activity and not the dialog.
        goods.dismiss();
        Screens.tapRight((BaseTitleActivity) request);
        // Gives any submit time to run; if the form were still unfinished after a send,
        // isFinishing would stay false regardless, so this only shows that nothing closed it.
        Screens.pass(500);
        assertFalse(request.isFinishing());

        // Returns to the repair home to reach the personal records entry.
        Screens.comeBack(repair);
        Screens.tap(repair, repair.getString(R.string.str_my_modify));
        Activity mine = AppHost.next(repair, 2000);
        assertTrue(String.valueOf(mine), mine instanceof GoodsRepairMineActivity);
        // my repairs count nothing; the ratings I received list none
        Screens.await(mine, mine.getString(R.string.receive_count_appraise, 0));
        Screens.tapView(mine, R.id.goods_repair_mine_pingjia);
        Activity ratings = AppHost.next(mine, 2000);
        assertTrue(String.valueOf(ratings), ratings instanceof GoodsRepairValuationActivity);
        // Counts the adapter's items instead of searching for text, since an empty list shows no
        // text to find.
        assertEquals(0, ((RecyclerView) ratings.findViewById(R.id.goods_repair_valuation_recycler)).getAdapter().getItemCount());
        // the request list is for those who audit requests; this teacher doesn't
        assertFalse(Screens.shows(repair, repair.getString(R.string.str_apply_modify_list)));
    }

    @Test
    public void clockingInWaitsForALocationFix() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        Activity clock = AppHost.next(Screens.openModule(home, "上下班打卡"), 2000);
        assertTrue(String.valueOf(clock), clock instanceof WorkAttendanceActivity);
        // the map's stand-in never gets a fix, so nothing is sent
        Screens.tapView(clock, R.id.work_att_btn);
        // Either tip is accepted, because which one appears depends on whether location lookup is
        // still running when the button is tapped.
        String said = ShadowToast.getTextOfLatestToast();
        assertTrue(said, clock.getString(R.string.tips_is_location_ing).equals(said)
                || clock.getString(R.string.tips_not_location_refresh).equals(said));
        // No clock-in row proves the tap sent nothing to the server.
        assertEquals(0, server.store().table("oa_clock_ins").size());
    }

    @Test
    public void theAuditorSeesThePendingRequestsAndTheRepairList() throws Exception {
        Activity hub = hub("13800000002");
        // the audit entry shows for the one who audits requests
        assertTrue(Screens.waitFor(3000, () -> hub.findViewById(R.id.btn_shenlingshenhe).isShown()));
        // Tapped only after the wait above, since the button becomes visible late.
        Screens.tapView(hub, R.id.btn_shenlingshenhe);
        Activity pending = AppHost.next(hub, 2000);
        assertTrue(String.valueOf(pending), pending instanceof ApplyForSthListActivity);
        // 投影仪灯泡 is an existing pending request that this test never creates.
        Screens.await(pending, "投影仪灯泡");

        Screens.comeBack(hub);
        Screens.tap(hub, hub.getString(R.string.str_apply_sth_repair));
        Activity repair = AppHost.next(hub, 2000);
        Screens.tap(repair, repair.getString(R.string.str_apply_modify_list));
        // Only the audit account sees this entry; the teacher test asserts it is absent.
        assertTrue(AppHost.next(repair, 2000) instanceof RepairsListActivity);
    }

    @Test
    public void theRepairListsTabsEachNameTheirOwnStatus() throws Exception {
        Activity hub = hub("13800000002");
        assertTrue(Screens.waitFor(3000, () -> hub.findViewById(R.id.btn_shenlingshenhe).isShown()));
        Screens.tap(hub, hub.getString(R.string.str_apply_sth_repair));
        Activity repair = AppHost.next(hub, 2000);
        Screens.tap(repair, repair.getString(R.string.str_apply_modify_list));
        Activity list = AppHost.next(repair, 2000);
        assertTrue(String.valueOf(list), list instanceof RepairsListActivity);
        // all, waiting for audit, being handled, waiting for acceptance
        assertEquals(1, Screens.shown(list.getWindow().getDecorView(), list.getString(R.string.str_to_be_audited)).size());
        // Screens.texts is the failure message, so a miss prints everything the screen shows.
        assertTrue(Screens.texts(list), Screens.shows(list, list.getString(R.string.str_being_handle)));
        assertTrue(Screens.shows(list, list.getString(R.string.str_being_check_and_accept)));
    }

    @Test
    public void theAuditorPassesOneRequestAndRefusesAnotherOnlyWithAReason() throws Exception {
        Activity hub = hub("13800000002");
        assertTrue(Screens.waitFor(3000, () -> hub.findViewById(R.id.btn_shenlingshenhe).isShown()));
        Screens.tapView(hub, R.id.btn_shenlingshenhe);
        Activity pending = AppHost.next(hub, 2000);
        Screens.await(pending, "投影仪灯泡");

        // This request is id 1 in the store; the audit dialog's agree and confirm pass it.
        Dialog audit = openAudit(pending, "投影仪灯泡");
        Screens.tap(audit.findViewById(R.id.apply_for_examine_agree));
        Screens.tap(audit.findViewById(R.id.apply_for_examine_confirm));
        JsonObject bulb = server.store().find("oa_item_applies", "id", 1);
        // Polled because the update is sent asynchronously after confirm.
        assertTrue(Screens.waitFor(3000, () -> bulb.get("status").getAsInt() == 1));

        // the one left waiting is refused from the waiting tab, and a refusal needs its reason
        Screens.tap(pending, pending.getString(R.string.str_to_be_audited));
        // The tab reloads its rows, so the second request is awaited before openAudit searches for
        // it.
        Screens.await(pending, "白板笔");
        audit = openAudit(pending, "白板笔");
        Screens.tap(audit.findViewById(R.id.apply_for_examine_disagree));
        Screens.tap(audit.findViewById(R.id.apply_for_examine_confirm));
        // With disagree chosen and the reason field empty, confirm only shows this toast.
        assertEquals(pending.getString(R.string.tips_hint_input_audited_remark), ShadowToast.getTextOfLatestToast());
        JsonObject pens = server.store().find("oa_item_applies", "id", 2);
        // The status is still 0, which shows the refusal without a reason never reached the
        // server.
        assertEquals(0, pens.get("status").getAsInt());
        ((EditText) audit.findViewById(R.id.apply_for_examine_reason)).setText("库存充足");
        Screens.tap(audit.findViewById(R.id.apply_for_examine_confirm));
        // The same dialog is reused: after the reason is filled in, a second confirm sends status
        // 2 together with the remark.
        assertTrue(Screens.waitFor(3000, () -> pens.get("status").getAsInt() == 2));
        assertEquals("库存充足", pens.get("audit_remark").getAsString());

        // a handled request offers neither audit nor cancel any more
        Screens.tap(pending, pending.getString(R.string.str_has_audited));
        // 已通过 is a status label that the test expects on handled rows in this tab.
        Screens.await(pending, "已通过");
        // once the lists have reloaded
        assertTrue(Screens.texts(pending), Screens.waitFor(3000, () -> {
            String shown = Screens.texts(pending);
            return !shown.contains("[" + pending.getString(R.string.str_audit) + "]")
                    && !shown.contains("[" + pending.getString(R.string.str_cancel) + "]");
        }));
    }

    /** Taps the audit button of the request row that shows {@code item}; returns the audit dialog. */
    private static Dialog openAudit(Activity list, String item) {
        // Starts at the view showing the item text and walks up its parents until one holds
        // apply_for_sth_item_cancel, which is taken as the row; on this audit list, that button
        // opens the audit dialog.
        View row = Screens.find(list.getWindow().getDecorView(), item);
        while (row.findViewById(R.id.apply_for_sth_item_cancel) == null)
            row = (View) row.getParent();
        Screens.tap(row.findViewById(R.id.apply_for_sth_item_cancel));
        // The audit dialog is taken as the latest dialog shown after the tap.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }
}
