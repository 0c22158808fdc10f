package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.Screens;
import garneRio.EduYunClient.util.SkipActivityUtil;
import host.AppHost;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Goods requests (plugin_gaoxinshixiao), from the home module APPLY_FOR_STH. */
@RunWith(RobolectricTestRunner.class)
public class ApplyForSthJobsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void teacherRequestsGoodsAndTheRequestReachesTheServer() throws Exception {
        Activity home = AppHost.home("13800000001", "teacher123");
        AppHost.next(home, 1000);
        SkipActivityUtil.startModule(home, 4, SkipActivityUtil.APPLY_FOR_STH);
        Activity hub = AppHost.next(home, 2000);
        assertTrue(String.valueOf(hub), hub instanceof ApplyForSthHomeActivity);
        Screens.pause();
        hub.findViewById(R.id.btn_wupinshenling).performClick();
        Activity form = AppHost.next(hub, 2000);
        assertTrue(String.valueOf(form), form instanceof ItemCollectionApplyActivity);

        ((EditText) form.findViewById(R.id.eidt_item_apply)).setText("粉笔两盒");
        ((EditText) form.findViewById(R.id.eidt_address)).setText("一年级办公室");
        ((EditText) form.findViewById(R.id.eidt_name)).setText("王老师");
        ((EditText) form.findViewById(R.id.eidt_phonenumber)).setText("13800000001");
        ((EditText) form.findViewById(R.id.edit_reason)).setText("上课用");
        ((ItemCollectionApplyActivity) form).onClickRight();

        assertTrue(Screens.waitFor(3000, form::isFinishing));
        assertEquals("申请已提交", ShadowToast.getTextOfLatestToast());
        JsonObject apply = server.store().table("oa_item_applies").get(0).getAsJsonObject();
        assertEquals("粉笔两盒", apply.get("item_name").getAsString());
    }
}
