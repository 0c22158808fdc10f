package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_securitymap.MapSelectAddressActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;
import host.AppHost;
import host.Screens;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs of plugin_class, from the home screen's class module. */
@RunWith(RobolectricTestRunner.class)
public class ClassJobsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    private static ClassListActivity classList(String phone, String password) throws Exception {
        Activity home = AppHost.home(phone, password);
        AppHost.next(home, 3000);
        SkipActivityUtil.startModule(home, 4, SkipActivityUtil.CALSS);
        Activity list = AppHost.next(home, 2000);
        assertTrue(String.valueOf(list), list instanceof ClassListActivity);
        return (ClassListActivity) list;
    }

    /** The seeded school class is its head teacher's (the server names 10001 its creator); the parent joined it. */
    @Test
    public void parentSeesTheSeededClassInTheJoinedTab() throws Exception {
        ClassListActivity list = classList("13900000001", "parent123");

        list.findViewById(R.id.radio_create_by_others).performClick();
        assertTrue(Screens.texts(list), Screens.waitFor(2000, () -> Screens.shows(list, "一年级(1)班")));
    }

    /** A new class's card opens; its address is picked on the map and kept; a certified class's stays as it is. */
    @Test
    public void teacherCreatesAClassAndEditsItsAddress() throws Exception {
        ClassListActivity list = classList("13800000001", "teacher123");
        list.onClickRight();
        assertTrue(Screens.tapInDialog(list.getString(R.string.create_new_class)));
        Activity create = AppHost.next(list, 1000);
        assertTrue(String.valueOf(create), create instanceof ClassCreateActivity);

        ((EditText) create.findViewById(R.id.class_create_name)).setText("三年级(2)班");
        create.findViewById(R.id.class_create_comfirm).performClick();
        Activity card = AppHost.next(create, 5000);

        assertTrue(String.valueOf(card), card instanceof ClassSettingNoticeActivity);
        Screens.await(card, "三年级(2)班");
        list.findViewById(R.id.radio_create_by_others).performClick();
        list.findViewById(R.id.radio_create_by_me).performClick();
        assertTrue(Screens.waitFor(3000, () -> Screens.shows(list, "三年级(2)班")));

        Screens.tapRight((ClassSettingNoticeActivity) card);
        Activity edit = AppHost.next(card, 2000);
        assertTrue(String.valueOf(edit), edit instanceof ClassSettingNoticeEditActivity);
        Screens.tapView(edit, R.id.class_setting_notice_edit_address_panel);
        Intent map = Shadows.shadowOf(edit).getNextStartedActivity();
        assertEquals(MapSelectAddressActivity.class.getName(), map.getComponent().getClassName());
        // The map has no tiles here: the picker answers as it does when a person picks a place.
        Shadows.shadowOf(edit).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("address", "人民路18号"));
        long id = card.getIntent().getIntExtra("classId", 0);
        JsonObject stored = server.store().find("classes", "id", id);
        assertTrue(Screens.waitFor(3000, () -> "人民路18号".equals(stored.get("class_addr").getAsString())));

        // once the school has certified the class, the card shown again says so and its address stays
        stored.addProperty("is_validated", 1);
        edit.finish();
        ((ClassSettingNoticeActivity) card).onStart();
        Screens.pass(1000);
        Screens.tapRight((ClassSettingNoticeActivity) card);
        Activity again = AppHost.next(card, 2000);
        Screens.tapView(again, R.id.class_setting_notice_edit_address_panel);
        assertEquals(again.getString(R.string.tips_class_address_can_not_modify), ShadowToast.getTextOfLatestToast());
    }

    /** A parent finds a class by its id, answers as a parent, picks their child and applies to its admin. */
    @Test
    public void parentAppliesToJoinAClassWithTheirChild() throws Exception {
        ClassListActivity list = classList("13900000001", "parent123");
        list.onClickRight();
        assertTrue(Screens.tapInDialog(list.getString(R.string.join_class)));
        Activity search = AppHost.next(list, 1000);
        assertTrue(String.valueOf(search), search instanceof ClassUserEnterSearchActivity);
        EditText target = search.findViewById(R.id.class_search_target);
        target.setText("2999");
        Screens.tapView(search, R.id.class_search_comfirm);
        String gone = search.getString(R.string.tips_no_class_or_dismiss);
        assertTrue(Screens.waitFor(5000, () -> gone.equals(ShadowToast.getTextOfLatestToast())));

        target.setText("2002");
        Screens.tapView(search, R.id.class_search_comfirm);
        Activity result = AppHost.next(search, 3000);
        assertTrue(String.valueOf(result), result instanceof ClassUserEnterSearchResultActivity);
        Screens.await(result, "二年级(1)班");
        Screens.tapView(result, R.id.class_search_result_comfirm);
        Activity identity = AppHost.next(result, 2000);
        assertTrue(String.valueOf(identity), identity instanceof ClassUserEnterIdentityActivity);
        Screens.pass(1000);
        Screens.tapView(identity, R.id.class_user_enter_parent);
        Activity bind = AppHost.next(identity, 2000);
        assertTrue(String.valueOf(bind), bind instanceof ClassUserEnterBindChildActivity);
        ListView children = bind.findViewById(R.id.class_bind_child_child_list);
        int child = Screens.row(children, "小明");
        assertTrue(Screens.texts(bind), child >= 0);

        // no child picked yet
        Screens.tapView(bind, R.id.class_bind_child_comfirm);
        assertEquals(bind.getString(R.string.tips_select_join_class_student), ShadowToast.getTextOfLatestToast());
        Screens.tap(children.getChildAt(child).findViewById(R.id.item_class_bind_child_select_panel));
        Screens.tapView(bind, R.id.class_bind_child_comfirm);
        Activity apply = AppHost.next(bind, 2000);
        assertTrue(String.valueOf(apply), apply instanceof ClassUserEnterApplyActivity);
        ((EditText) apply.findViewById(R.id.class_user_enter_apply_content)).setText("我是张小明的家长");
        Screens.pass(1000);
        Screens.tapView(apply, R.id.class_user_enter_apply_confirm);

        assertTrue(Screens.waitFor(3000, () -> applyTo(2002) != null));
        assertEquals(20001, applyTo(2002).get("from").getAsLong());
        assertEquals("30001", applyTo(2002).get("child_ids").getAsString());
    }

    private JsonObject applyTo(long classId) {
        for (JsonElement e : server.store().table("contact_applies"))
            if (e.getAsJsonObject().get("class_id").getAsLong() == classId)
                return e.getAsJsonObject();
        return null;
    }
}
